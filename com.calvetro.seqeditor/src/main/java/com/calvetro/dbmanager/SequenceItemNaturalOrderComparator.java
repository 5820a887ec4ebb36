package com.calvetro.dbmanager;

import java.util.Comparator;

import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.utils.SequenceItem;

/**
 * Orders sequence items by name in natural order: runs of digits compare by their numeric value,
 * everything else character by character, so "seq2" comes before "seq10" and "chr1_9" before
 * "chr1_10". Names that only differ in leading zeros fall back to String.compareTo.
 */
public class SequenceItemNaturalOrderComparator implements Comparator<SequenceItem> {

	@Override
	public int compare(SequenceItem o1, SequenceItem o2) {
		return compareNames(o1.getName(), o2.getName());
	}

	/** The natural order of two names, as used by {@link #compare}: the toolkit's own rule. */
	public static int compareNames(String a, String b) {
		return FASTAReader.naturalCompare(a, b);
	}
}
