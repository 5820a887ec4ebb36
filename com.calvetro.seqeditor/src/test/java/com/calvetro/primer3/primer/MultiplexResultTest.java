package com.calvetro.primer3.primer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvetro.primer3.OligoType;
import com.calvetro.primer3.P3GlobalSettings;
import com.calvetro.primer3.P3RetVal;
import com.calvetro.primer3.SeqArgs;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules a multiplex set keeps, on hand-made candidate pairs. Primers of A and C alone cannot
 * pair with each other; the one G run is what makes a pair clash.
 */
public class MultiplexResultTest {
	private static final String AC = "ACACACACACACACACACAC";

	private static SeqArgs target(String name) {
		SeqArgs sa = SeqArgs.create_seq_arg();
		sa.setSequenceName(name);
		return sa;
	}

	private static PrimerPair pair(SeqArgs sa, String left, String right, double tm, double penalty) {
		PrimerPair pair = new PrimerPair();
		pair.left = new PrimerRecord(OligoType.OT_LEFT, sa, left);
		pair.right = new PrimerRecord(OligoType.OT_RIGHT, sa, right);
		pair.left.temp = pair.right.temp = tm;
		pair.pair_quality = penalty;
		return pair;
	}

	private static P3RetVal candidates(PrimerPair... pairs) {
		P3RetVal retval = new P3RetVal(P3GlobalSettings.p3_create_global_settings(), pairs[0].left.sa);
		retval.best_pairs.pairs.addAll(Arrays.asList(pairs));
		return retval;
	}

	@Test
	public void complementarityCountsRunsAndEndsOnlyAtA3PrimeEnd() {
		assertArrayEquals(new int[] { 8, 8 }, MultiplexResult.complementarity("GGGGGGGG", "CCCCCCCC"));
		// GGGG pairs with CCCC away from both 3' ends, then at the 3' end of the first oligo
		assertArrayEquals(new int[] { 4, 0 }, MultiplexResult.complementarity("GGGGAAAA", "CCCCAAAA"));
		assertArrayEquals(new int[] { 4, 4 }, MultiplexResult.complementarity("AAAAGGGG", "CCCCAAAA"));
		assertArrayEquals(new int[] { 0, 0 }, MultiplexResult.complementarity(AC, AC));
	}

	@Test
	public void setsSkipClashingPairsAndTmSpreadsAndComeBestFirst() {
		SeqArgs a = target("A"), b = target("B");
		PrimerPair a0 = pair(a, AC, "ACACACACACACACACGGGG", 60, 1), a1 = pair(a, AC, AC, 57, 2);
		PrimerPair b0 = pair(b, "CCCCACACACACACACACAC", AC, 58.5, 1), b1 = pair(b, AC, AC, 62.5, 3);
		// a0+b0: the G run ends a0's right primer and meets b0's C run (end 4 > 3);
		// a1+b1: primer Tm 57 to 62.5 spread more than 5
		MultiplexResult result = new MultiplexResult(new P3RetVal[] { candidates(a0, a1), candidates(b0, b1) }, 5, 5, 8, 3);

		List<MultiplexSet> sets = result.getMultiplexSet();
		assertEquals(2, sets.size());
		assertEquals(Arrays.asList(a1, b0), List.copyOf(sets.get(0).getPairs().values()));
		assertEquals(Arrays.asList(a0, b1), List.copyOf(sets.get(1).getPairs().values()));
		assertEquals(Arrays.asList("A", "B"), List.copyOf(sets.get(0).getPairs().keySet()));
		assertEquals(2, sets.get(1).getNTargets());
		// penalties: 2+1 with no cross pairing; 1+3 plus 0.1 for each C of b1 facing a0's G run
		assertEquals(3, sets.get(0).penalty, 1e-9);
		assertEquals(4.2, sets.get(1).penalty, 1e-9);
		assertSame(a0, result.getRetVals()[0].best_pairs.pairs.get(0));

		assertEquals(1, new MultiplexResult(result.getRetVals(), 1, 5, 8, 3).getMultiplexSet().size());
		assertTrue(new MultiplexResult(result.getRetVals(), 5, 1, 8, 3).getMultiplexSet().isEmpty());
	}
}
