// Stand-in for the pooler library, written from its callers in PrimerPooler (see its class comment).
package org.ucam.ssb22.pooler;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Stand-in for the pooler library, written from its callers in PrimerPooler: the primers to pool,
 * their dimer interactions, and the reports on them.
 * <p>
 * Primers whose names differ only in a forward/reverse ending (F/R, FW/RV, FWD/REV,
 * FORWARD/REVERSE, LEFT/RIGHT, after an optional - _ . or space, any case) form a pair, which is
 * pooled as one unit; any other primer is a unit alone. Two primers interact at every ungapped
 * antiparallel offset: with a dG table, by the sum of the stack dG of adjacent complementary base
 * pairs (kcal/mol, lower is worse); without one, by the best run score, +1 per complementary and
 * -1 per other base pair (higher is worse). Their interaction is the worst offset.
 */
public class AllPrimers {
	private static final Pattern FORWARD = Pattern.compile("(?i)(.*?)[-_. ]?(F|FW|FWD|FORWARD|LEFT)");
	private static final Pattern REVERSE = Pattern.compile("(?i)(.*?)[-_. ]?(R|RV|REV|REVERSE|RIGHT)");

	final List<String> names = new ArrayList<String>();
	final List<String> seqs = new ArrayList<String>();
	/** The units pooled whole: a pair (forward, reverse) or one primer. */
	final List<int[]> units = new ArrayList<int[]>();
	int[] unitOf;

	/**
	 * Pairwise interactions and pooling constraints, worked out once for the splitter and the
	 * statistics.
	 */
	public static class PS_cache {
		/** Interaction of primers i and j at i*n+j (n primers): dG, or a score without a table. */
		public float[] scores;
		/** True at i*n+j when primers i and j must not share a pool: their amplicons overlap. */
		boolean[] conflicts;
		/** The fewest pools that keep conflicting primers apart (a greedy colouring). */
		public int fix_min_pools = 1;
	}

	private record Bond(int i, int j, float value, int diagonal) {
	}

	public void loadSequences(List<String> names, List<String> seqs) {
		this.names.clear();
		this.seqs.clear();
		this.names.addAll(names);
		for (String seq : seqs)
			this.seqs.add(seq.replaceAll("\\s", "").toUpperCase(Locale.ROOT));
		units.clear();
		unitOf = new int[names.size()];
		Map<String, Integer> forwards = new HashMap<String, Integer>();
		boolean[] paired = new boolean[names.size()];
		for (int i = 0; i < names.size(); i++) {
			String stem = stem(FORWARD, names.get(i));
			if (stem != null)
				forwards.putIfAbsent(stem, i);
		}
		for (int i = 0; i < names.size(); i++) {
			String stem = stem(REVERSE, names.get(i));
			Integer forward = stem == null ? null : forwards.remove(stem);
			if (forward != null) {
				paired[forward] = paired[i] = true;
				addUnit(forward, i);
			}
		}
		for (int i = 0; i < names.size(); i++)
			if (!paired[i])
				addUnit(i);
	}

	private static String stem(Pattern ending, String name) {
		Matcher m = ending.matcher(name.trim());
		return m.matches() ? m.group(1).toUpperCase(Locale.ROOT) : null;
	}

	private void addUnit(int... primers) {
		for (int primer : primers)
			unitOf[primer] = units.size();
		units.add(primers);
	}

	public int getNumberOfPrimers() {
		return names.size();
	}

	public String getPrimerName(int primer) {
		return names.get(primer);
	}

	public String getPrimerSequence(int primer) {
		return seqs.get(primer);
	}

	/**
	 * Scores every pair of primers (dG with a table, else scores) and, when amplicon overlaps are
	 * given, marks the primers whose amplicons overlap as conflicting.
	 */
	public PS_cache PS_precalc(float[] table, boolean[] overlappingAmplicons, int[] primerNoToAmpliconNo, int nAmplicons) {
		int n = getNumberOfPrimers();
		PS_cache cache = new PS_cache();
		cache.scores = new float[n * n];
		cache.conflicts = new boolean[n * n];
		for (int i = 0; i < n; i++)
			for (int j = i; j < n; j++) {
				cache.scores[i * n + j] = cache.scores[j * n + i] = interaction(seqs.get(i), seqs.get(j), table).value;
				if (overlappingAmplicons != null) {
					int a = primerNoToAmpliconNo[i], b = primerNoToAmpliconNo[j];
					cache.conflicts[i * n + j] = cache.conflicts[j * n + i] = a >= 0 && b >= 0
							&& overlappingAmplicons[a * nAmplicons + b];
				}
			}
		int[] colour = new int[units.size()];
		for (int u = 0; u < units.size(); u++) {
			boolean[] taken = new boolean[u + 1];
			for (int v = 0; v < u; v++)
				if (unitsConflict(cache, u, v))
					taken[colour[v]] = true;
			while (taken[colour[u]])
				colour[u]++;
			cache.fix_min_pools = Math.max(cache.fix_min_pools, colour[u] + 1);
		}
		return cache;
	}

	boolean unitsConflict(PS_cache cache, int u, int v) {
		int n = getNumberOfPrimers();
		for (int i : units.get(u))
			for (int j : units.get(v))
				if (cache.conflicts[i * n + j])
					return true;
		return false;
	}

	/** Tags (primer tails) are not supported by this stand-in: nothing to add. */
	public void addTags() {
	}

	/** Tags (primer tails) are not supported by this stand-in: nothing to remove. */
	public void removeTags() {
	}

	/** Prints every primer pair in pool iPool, self pairs included, whose dG is at or below threshold. */
	public void dGprintBonds(PrintStream out, double threshold, int[] pools, float[] table, int iPool) {
		printBonds(out, threshold, pools, iPool, table);
	}

	/** Prints every primer pair in pool iPool, self pairs included, whose score is at or above threshold. */
	public void printBonds(PrintStream out, double threshold, int[] pools, int iPool) {
		printBonds(out, threshold, pools, iPool, null);
	}

	private void printBonds(PrintStream out, double threshold, int[] pools, int iPool, float[] table) {
		List<Bond> bonds = new ArrayList<Bond>();
		for (int i = 0; i < pools.length; i++)
			for (int j = i; j < pools.length; j++)
				if (pools[i] == iPool && pools[j] == iPool) {
					Bond bond = interaction(seqs.get(i), seqs.get(j), table);
					if (bond.diagonal >= 0 && (table != null ? bond.value <= threshold : bond.value >= threshold))
						bonds.add(new Bond(i, j, bond.value, bond.diagonal));
				}
		bonds.sort(Comparator.comparingDouble(b -> table != null ? b.value : -b.value));
		if (bonds.isEmpty())
			out.printf("No interaction %s %.2f in pool %d%n", table != null ? "at or below" : "at or above", threshold,
					iPool + 1);
		for (Bond bond : bonds) {
			out.printf(table != null ? "%s + %s: dG = %.2f kcal/mol%n" : "%s + %s: score %.0f%n", names.get(bond.i),
					names.get(bond.j), bond.value);
			printPicture(out, seqs.get(bond.i), seqs.get(bond.j), bond.diagonal);
		}
	}

	/** Primer a 5'->3' above b 3'->5', with a bar between complementary bases. */
	private static void printPicture(PrintStream out, String a, String b, int diagonal) {
		int shift = diagonal - b.length() + 1;
		String top = " ".repeat(Math.max(0, -shift)) + "5'-" + a + "-3'";
		String bottom = " ".repeat(Math.max(0, shift)) + "3'-" + new StringBuilder(b).reverse() + "-5'";
		StringBuilder bars = new StringBuilder(" ".repeat(Math.max(0, -shift) + 3));
		for (int i = 0; i < a.length(); i++) {
			int j = diagonal - i;
			bars.append(j >= 0 && j < b.length() && complementary(a.charAt(i), b.charAt(j)) ? '|' : ' ');
		}
		out.println(top);
		out.println(bars.toString().stripTrailing());
		out.println(bottom);
	}

	/**
	 * For each pool, how many primer pairs in it (self pairs left out) have each interaction
	 * value: dG rounded down to whole kcal/mol, values ascending.
	 */
	public List<List<Pair<Double, Double>>> dGprintStats(int[] pools, float[] scores) {
		return stats(pools, scores, true);
	}

	/** As dGprintStats, for scores. */
	public List<List<Pair<Double, Double>>> printStats(int[] pools, float[] scores) {
		return stats(pools, scores, false);
	}

	private static List<List<Pair<Double, Double>>> stats(int[] pools, float[] scores, boolean dG) {
		int n = pools.length, nPools = 1;
		for (int pool : pools)
			nPools = Math.max(nPools, pool + 1);
		List<TreeMap<Double, Double>> counts = new ArrayList<TreeMap<Double, Double>>();
		for (int p = 0; p < nPools; p++)
			counts.add(new TreeMap<Double, Double>());
		for (int i = 0; i < n; i++)
			for (int j = i + 1; j < n; j++)
				if (pools[i] == pools[j])
					counts.get(pools[i]).merge(dG ? Math.floor(scores[i * n + j]) : scores[i * n + j], 1.0, Double::sum);
		List<List<Pair<Double, Double>>> stats = new ArrayList<List<Pair<Double, Double>>>();
		for (TreeMap<Double, Double> pool : counts) {
			List<Pair<Double, Double>> histogram = new ArrayList<Pair<Double, Double>>();
			pool.forEach((value, count) -> histogram.add(Pair.of(value, count)));
			stats.add(histogram);
		}
		return stats;
	}

	/**
	 * The worst interaction of a (5'->3') with b (5'->3') and its diagonal k, on which a's base i
	 * faces b's base k-i; diagonal -1 when no bases pair.
	 */
	static Bond interaction(String a, String b, float[] table) {
		float worst = 0;
		int worstDiagonal = -1;
		for (int k = 0; k <= a.length() + b.length() - 2; k++) {
			int first = Math.max(0, k - b.length() + 1), last = Math.min(a.length() - 1, k);
			float value = 0, run = 0;
			for (int i = first; i <= last; i++) {
				boolean pairs = complementary(a.charAt(i), b.charAt(k - i));
				if (table == null) {
					run = Math.max(0, run + (pairs ? 1 : -1));
					value = Math.max(value, run);
				} else if (pairs && i < last && complementary(a.charAt(i + 1), b.charAt(k - i - 1)))
					value += table[4 * "ACGT".indexOf(a.charAt(i)) + "ACGT".indexOf(a.charAt(i + 1))];
			}
			if (table != null ? value < worst : value > worst) {
				worst = value;
				worstDiagonal = k;
			}
		}
		return new Bond(-1, -1, worst, worstDiagonal);
	}

	private static boolean complementary(char x, char y) {
		int i = "ACGT".indexOf(x);
		return i >= 0 && "TGCA".charAt(i) == y;
	}
}
