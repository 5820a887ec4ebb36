package com.calvetro.utils;

/**
 * A sequence name and its position in a file, as sorted by SequenceItemNaturalOrderComparator.
 */
public class SequenceItem {
	private final int index;
	private final String name;

	public SequenceItem(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}
}
