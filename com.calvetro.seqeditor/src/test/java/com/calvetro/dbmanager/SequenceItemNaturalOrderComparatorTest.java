/*
 * Checks compareNames on a shuffled list of names, and checks that the item comparator orders
 * SequenceItems by their names.
 */
package com.calvetro.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.calvetro.utils.SequenceItem;

public class SequenceItemNaturalOrderComparatorTest {

	@Test
	public void numbersCompareByValueAndTextByCharacter() {
		List<String> names = Arrays.asList("seq10", "chr1_10", "seq2", "chr1_9", "seq", "chr10_1", "seq007", "seq7", "Seq1");
		names.sort(SequenceItemNaturalOrderComparator::compareNames);
		// Capital S sorts before lowercase, a name that is a prefix of another comes first, and
		// seq007 and seq7 both sit between seq2 and seq10.
		assertEquals(Arrays.asList("Seq1", "chr1_9", "chr1_10", "chr10_1", "seq", "seq2", "seq007", "seq7", "seq10"), names);
		assertEquals(0, SequenceItemNaturalOrderComparator.compareNames("a12b", "a12b"));
		// Runs of 20 and 21 digits, too long for a long, still compare by value.
		assertTrue(SequenceItemNaturalOrderComparator.compareNames("a99999999999999999999", "a100000000000000000000") < 0);
	}

	@Test
	public void comparesItemsByName() {
		SequenceItemNaturalOrderComparator comparator = new SequenceItemNaturalOrderComparator();
		assertTrue(comparator.compare(new SequenceItem(0, "chr1_2"), new SequenceItem(0, "chr1_10")) < 0);
		assertTrue(comparator.compare(new SequenceItem(1, "b"), new SequenceItem(0, "a")) > 0);
	}
}
