package com.calvetro.dbmanager;

import java.util.Comparator;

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

	/** The natural order of two names, as used by {@link #compare}. */
	public static int compareNames(String a, String b) {
		int i = 0;
		int j = 0;
		while (i < a.length() && j < b.length()) {
			char ca = a.charAt(i);
			char cb = b.charAt(j);
			if (isDigit(ca) && isDigit(cb)) {
				// skip leading zeros, then the longer run is the bigger number
				while (i < a.length() - 1 && a.charAt(i) == '0' && isDigit(a.charAt(i + 1))) {
					i++;
				}
				while (j < b.length() - 1 && b.charAt(j) == '0' && isDigit(b.charAt(j + 1))) {
					j++;
				}
				int endA = i;
				int endB = j;
				while (endA < a.length() && isDigit(a.charAt(endA))) {
					endA++;
				}
				while (endB < b.length() && isDigit(b.charAt(endB))) {
					endB++;
				}
				int c = Integer.compare(endA - i, endB - j);
				if (c == 0) {
					c = a.substring(i, endA).compareTo(b.substring(j, endB));
				}
				if (c != 0) {
					return c;
				}
				i = endA;
				j = endB;
			} else {
				if (ca != cb) {
					return Character.compare(ca, cb);
				}
				i++;
				j++;
			}
		}
		int c = Integer.compare(a.length() - i, b.length() - j);
		return c != 0 ? c : a.compareTo(b);
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}
}
