package com.calvetro.utils;

/**
 * File name parts, for a bare name or a full path.
 */
public final class FilenameUtils {

	private FilenameUtils() {
	}

	/**
	 * The name without its folder and last extension: "/a/b/seq.fa" gives "seq".
	 */
	public static String getBasename(String fileName) {
		return org.apache.commons.io.FilenameUtils.getBaseName(fileName);
	}

	/**
	 * The last extension without the dot: "x.GFF3" gives "GFF3", "/a.b/seq" gives "".
	 */
	public static String getExtension(String fileName) {
		return org.apache.commons.io.FilenameUtils.getExtension(fileName);
	}
}
