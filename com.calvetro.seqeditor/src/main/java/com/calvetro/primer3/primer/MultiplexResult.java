package com.calvetro.primer3.primer;

import com.calvetro.primer3.P3RetVal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The multiplex sets formed from primer3's candidate pairs, one retval per target. A set takes one
 * pair per target such that all its primer Tm lie within the pair Tm difference and, between the
 * primers of different pairs, the complementarity stays within the pair maxima. Complementarity
 * is scored as in primer3's score mode: ungapped antiparallel alignments, +1 per complementary
 * base and -1 per mismatch; "end" alignments run into a 3' end. A beam search over the targets
 * keeps the best partial sets; sets are ordered by penalty, lowest first.
 */
public class MultiplexResult {
	/** Partial sets kept after each target. */
	static final int BEAM_WIDTH = 200;
	/** Weight of the summed cross complementarity (any) in a set's penalty. */
	static final double CROSS_WEIGHT = 0.1;

	private final P3RetVal[] retVals;
	private final List<MultiplexSet> sets = new ArrayList<MultiplexSet>();
	private final double maxDiffTm, maxComplAny, maxComplEnd;
	private final Map<String, int[]> complCache = new HashMap<String, int[]>();

	public MultiplexResult(P3RetVal[] retVals, int maxSets, double maxDiffTm, double maxComplAny, double maxComplEnd) {
		this.retVals = retVals;
		this.maxDiffTm = maxDiffTm;
		this.maxComplAny = maxComplAny;
		this.maxComplEnd = maxComplEnd;

		List<Partial> beam = new ArrayList<Partial>();
		beam.add(new Partial(new ArrayList<PrimerPair>(), 0, Double.MAX_VALUE, -Double.MAX_VALUE));
		for (P3RetVal target : retVals) {
			List<Partial> next = new ArrayList<Partial>();
			for (Partial partial : beam)
				for (PrimerPair pair : target.best_pairs.pairs) {
					Partial extended = partial.plus(pair);
					if (extended != null)
						next.add(extended);
				}
			next.sort(Comparator.comparingDouble(p -> p.penalty));
			beam = next.subList(0, Math.min(BEAM_WIDTH, next.size()));
		}
		for (Partial set : beam.subList(0, Math.min(maxSets, beam.size()))) {
			Map<String, PrimerPair> pairs = new LinkedHashMap<String, PrimerPair>();
			for (PrimerPair pair : set.pairs)
				pairs.put(pair.left.sa.getSequenceName(), pair);
			sets.add(new MultiplexSet(pairs, set.penalty));
		}
	}

	/** The sets found, best first; empty when no pair combination keeps to the rules. */
	public List<MultiplexSet> getMultiplexSet() {
		return sets;
	}

	/** primer3's result for each target, in input order. */
	public P3RetVal[] getRetVals() {
		return retVals;
	}

	/** A set under construction: one pair for each target handled so far. */
	private class Partial {
		final List<PrimerPair> pairs;
		final double penalty, minTm, maxTm;

		Partial(List<PrimerPair> pairs, double penalty, double minTm, double maxTm) {
			this.pairs = pairs;
			this.penalty = penalty;
			this.minTm = minTm;
			this.maxTm = maxTm;
		}

		/** This set with pair added, or null when the pair breaks a rule. */
		Partial plus(PrimerPair pair) {
			double lo = Math.min(minTm, Math.min(pair.left.temp, pair.right.temp));
			double hi = Math.max(maxTm, Math.max(pair.left.temp, pair.right.temp));
			if (hi - lo > maxDiffTm)
				return null;
			double cross = 0;
			for (PrimerPair other : pairs)
				for (PrimerRecord a : new PrimerRecord[] { other.left, other.right })
					for (PrimerRecord b : new PrimerRecord[] { pair.left, pair.right }) {
						int[] compl = complCache.computeIfAbsent(a.ordered() + " " + b.ordered(),
								k -> complementarity(a.ordered(), b.ordered()));
						if (compl[0] > maxComplAny || compl[1] > maxComplEnd)
							return null;
						cross += compl[0];
					}
			List<PrimerPair> more = new ArrayList<PrimerPair>(pairs);
			more.add(pair);
			return new Partial(more, penalty + pair.pair_quality + CROSS_WEIGHT * cross, lo, hi);
		}
	}

	/**
	 * {any, end} complementarity of two oligos, each written 5'->3'. Oligo a's base i faces b's
	 * base k-i on diagonal k.
	 */
	static int[] complementarity(String a, String b) {
		int any = 0, end = 0;
		for (int k = 0; k <= a.length() + b.length() - 2; k++) {
			int first = Math.max(0, k - b.length() + 1), last = Math.min(a.length() - 1, k);
			int run = 0, sum = 0, prefix = 0;
			for (int i = first; i <= last; i++) {
				int score = complementary(a.charAt(i), b.charAt(k - i)) ? 1 : -1;
				run = Math.max(0, run + score);
				any = Math.max(any, run);
				sum += score;
				prefix = Math.max(prefix, sum);
			}
			// run ends at a's 3' base; prefix starts where b's 3' base faces a
			if (last == a.length() - 1)
				end = Math.max(end, run);
			if (first == k - b.length() + 1)
				end = Math.max(end, prefix);
		}
		return new int[] { any, end };
	}

	private static boolean complementary(char x, char y) {
		int i = "ACGT".indexOf(Character.toUpperCase(x));
		return i >= 0 && "TGCA".charAt(i) == Character.toUpperCase(y);
	}
}
