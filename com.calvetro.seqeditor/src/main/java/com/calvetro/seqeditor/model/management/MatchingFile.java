package com.calvetro.seqeditor.model.management;

import java.util.ArrayList;
import java.util.List;

/**
 * A file or directory found by a folder search: its absolute path, the name shown for it and,
 * for a directory, the files found beneath it.
 */
public class MatchingFile {
	private final String source;
	private final String name;
	private final boolean directory;
	private final List<MatchingFile> children = new ArrayList<MatchingFile>();

	public MatchingFile(String source, String name, boolean directory) {
		this.source = source;
		this.name = name;
		this.directory = directory;
	}

	/** The absolute path. */
	public String getSource() {
		return source;
	}

	public String getName() {
		return name;
	}

	public boolean isDirectory() {
		return directory;
	}

	public List<MatchingFile> getChildren() {
		return children;
	}

	/** Appends to the children already added. */
	public void addChildren(List<MatchingFile> files) {
		children.addAll(files);
	}

	/** The absolute path, as shown in progress messages. */
	@Override
	public String toString() {
		return source;
	}
}
