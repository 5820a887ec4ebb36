/*
 * Reads an annotation file into a model, optionally with progress, and splits single attribute
 * entries.
 */
package com.calvetro.midlelayer;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IAnnotationParser {

	IAnnotationModel read(String fileName, IProgressMonitor monitor) throws IOException;

	IAnnotationModel read(String fileName) throws IOException;

	/**
	 * Splits at whichever of '=' or space comes first. ID=g1 gives [ID, g1], gene_id "g1" gives
	 * [gene_id, g1], and Note=a b gives [Note, a b]. With neither, the key is null and the whole
	 * text is the value. Quotes are stripped only when the value starts right with one.
	 */
	static String[] split(String attribute) {
		int splitIndex = attribute.indexOf("=");
		if (splitIndex == -1)
			splitIndex = attribute.indexOf(" ");
		else if (attribute.indexOf(" ") != -1 && (splitIndex > attribute.indexOf(" ")))
			splitIndex = attribute.indexOf(" ");

		String[] data = new String[2];

		if (splitIndex == -1) {
			data[0] = null;
			data[1] = attribute;
		} else {
			data[0] = attribute.substring(0, splitIndex).trim();
			data[1] = attribute.substring(splitIndex + 1, attribute.length());
			if (data[1].indexOf('"') == 0)
				data[1] = data[1].replaceAll("\"", "").trim();
			data[1] = data[1].trim();
		}
		return data;
	}

}
