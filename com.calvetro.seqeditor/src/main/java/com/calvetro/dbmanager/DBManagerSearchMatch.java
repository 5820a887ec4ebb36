package com.calvetro.dbmanager;

import java.io.File;

/**
 * One line of a per-file report: the file and how many matches (or replacements) it had.
 */
public class DBManagerSearchMatch {
	private final File file;
	private final int count;

	public DBManagerSearchMatch(File file, int count) {
		this.file = file;
		this.count = count;
	}

	public File getFile() {
		return file;
	}

	public int getCount() {
		return count;
	}
}
