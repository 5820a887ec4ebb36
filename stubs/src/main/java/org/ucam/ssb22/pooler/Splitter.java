// Stand-in for the pooler library, written from its callers in PrimerPooler (see its class comment).
package org.ucam.ssb22.pooler;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the pooler library, written from its callers in PrimerPooler: splits the primers
 * into pools so that the interactions within each pool stay low.
 * <p>
 * A local search over the units (pairs stay together): from a random start it moves or swaps
 * units while the cost falls, the cost being the sum over same-pool primers of different units of
 * exp(-dG) (exp(score) without a dG table), so the worst interactions weigh most; primers whose
 * amplicons overlap cost as much as no interaction can. At each local optimum it restarts and
 * keeps the best split. It stops at the time limit, on setCC(), or, with no time limit, after
 * IDLE_RESTARTS restarts without a better split. No pool gets more than maxCount primers when
 * above 0, as far as the pairs can be packed so.
 */
public class Splitter {
	/** Restarts without a better split after which a run with no time limit stops. */
	static final int IDLE_RESTARTS = 30;
	/** Cost of a conflict, above any sum of interactions (each at most exp(60)). */
	private static final double CONFLICT = 1e30;

	/** Pool of each primer in the best split found. */
	public int[] bestPools;
	int idleRestarts = IDLE_RESTARTS;

	private final AllPrimers ap;
	private final AllPrimers.PS_cache cache;
	private final int numPools, limitMinutes, capacity, n;
	private final boolean dG;
	private final Random random;
	private final double[] bad;
	private volatile boolean cc;
	private double bestCost = Double.MAX_VALUE;
	// state of the current descent
	private int[] unitPool, poolSize;
	private double[] toPool;

	public Splitter(AllPrimers ap, int numPools, int limitMinutes, AllPrimers.PS_cache cache, boolean seedless,
			float[] table, int maxCount) {
		this.ap = ap;
		this.cache = cache;
		this.numPools = Math.max(1, numPools);
		this.limitMinutes = limitMinutes;
		this.n = ap.getNumberOfPrimers();
		this.dG = table != null;
		this.random = seedless ? new Random() : new Random(1);
		// a maximum too small for all the primers is raised to the least that could hold them
		this.capacity = maxCount > 0 ? Math.max(maxCount, (n + this.numPools - 1) / this.numPools) : Integer.MAX_VALUE;
		bad = new double[n * n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				bad[i * n + j] = ap.unitOf[i] == ap.unitOf[j] ? 0
						: cache.conflicts[i * n + j] ? CONFLICT
								: Math.exp(Math.min(60, dG ? -cache.scores[i * n + j] : cache.scores[i * n + j]));
	}

	/** Asks a running split to stop after the current step; the best split so far stays. */
	public void setCC() {
		cc = true;
	}

	/**
	 * Runs the search, printing for each local optimum its pool sizes and worst interaction, then a
	 * "Local maxima found" line, to progress.
	 */
	public void runSplit(PrintStream progress) {
		long deadline = limitMinutes > 0 ? System.currentTimeMillis() + limitMinutes * 60000L : Long.MAX_VALUE;
		int restarts = 0, idle = 0;
		do {
			randomStart();
			double cost = descend(deadline);
			int[] pools = new int[n];
			for (int i = 0; i < n; i++)
				pools[i] = unitPool[ap.unitOf[i]];
			restarts++;
			if (cost < bestCost) {
				bestCost = cost;
				bestPools = pools;
				idle = 0;
			} else
				idle++;
			progress.printf("Restart %d: Pool sizes %s, worst interaction %.2f%n", restarts, Arrays.toString(poolSize),
					worstInteraction(pools));
			progress.printf("Local maxima found %d, best worst interaction %.2f%n", restarts, worstInteraction(bestPools));
		} while (!cc && System.currentTimeMillis() < deadline && (limitMinutes > 0 || idle < idleRestarts));
	}

	/**
	 * The worst interaction between primers of different units sharing a pool: the lowest dG or the
	 * highest score; -/+ infinity when primers with overlapping amplicons share one.
	 */
	float worstInteraction(int[] pools) {
		float worst = 0;
		for (int i = 0; i < n; i++)
			for (int j = i + 1; j < n; j++)
				if (pools[i] == pools[j] && ap.unitOf[i] != ap.unitOf[j]) {
					float value = cache.conflicts[i * n + j] ? (dG ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY)
							: cache.scores[i * n + j];
					worst = dG ? Math.min(worst, value) : Math.max(worst, value);
				}
		return worst;
	}

	private void randomStart() {
		int nUnits = ap.units.size();
		unitPool = new int[nUnits];
		poolSize = new int[numPools];
		toPool = new double[n * numPools];
		List<Integer> order = new ArrayList<Integer>();
		for (int u = 0; u < nUnits; u++)
			order.add(u);
		Collections.shuffle(order, random);
		for (int u : order) {
			int size = ap.units.get(u).length, pool = -1, choices = 0;
			for (int p = 0; p < numPools; p++)
				if (poolSize[p] + size <= capacity && random.nextInt(++choices) == 0)
					pool = p;
			if (pool < 0)
				pool = smallest();
			unitPool[u] = pool;
			poolSize[pool] += size;
			for (int i : ap.units.get(u))
				for (int j = 0; j < n; j++)
					toPool[j * numPools + pool] += bad[i * n + j];
		}
	}

	private int smallest() {
		int smallest = 0;
		for (int p = 1; p < numPools; p++)
			if (poolSize[p] < poolSize[smallest])
				smallest = p;
		return smallest;
	}

	/** Moves and swaps units while the cost falls; returns the cost reached. */
	private double descend(long deadline) {
		int nUnits = ap.units.size();
		boolean improved = true;
		while (improved && !cc && System.currentTimeMillis() < deadline) {
			improved = false;
			for (int u = 0; u < nUnits; u++) {
				int p = unitPool[u], size = ap.units.get(u).length, bestQ = -1, bestV = -1;
				double best = -1e-9;
				for (int q = 0; q < numPools; q++)
					if (q != p && poolSize[q] + size <= capacity && cost(u, q) - cost(u, p) < best) {
						best = cost(u, q) - cost(u, p);
						bestQ = q;
					}
				for (int v = 0; v < nUnits; v++) {
					int q = unitPool[v], vSize = ap.units.get(v).length;
					if (q == p || poolSize[q] - vSize + size > capacity || poolSize[p] - size + vSize > capacity)
						continue;
					double delta = cost(u, q) - cost(u, p) + cost(v, p) - cost(v, q) - 2 * between(u, v);
					if (delta < best) {
						best = delta;
						bestQ = -1;
						bestV = v;
					}
				}
				if (bestV >= 0) {
					int q = unitPool[bestV];
					move(u, q);
					move(bestV, p);
				} else if (bestQ >= 0)
					move(u, bestQ);
				improved |= bestV >= 0 || bestQ >= 0;
			}
		}
		double total = 0;
		for (int i = 0; i < n; i++)
			total += toPool[i * numPools + unitPool[ap.unitOf[i]]];
		return total / 2;
	}

	/** Cost of unit u with the primers of pool p (its own left out). */
	private double cost(int u, int p) {
		double sum = 0;
		for (int i : ap.units.get(u))
			sum += toPool[i * numPools + p];
		return sum;
	}

	private double between(int u, int v) {
		double sum = 0;
		for (int i : ap.units.get(u))
			for (int j : ap.units.get(v))
				sum += bad[i * n + j];
		return sum;
	}

	private void move(int u, int to) {
		int from = unitPool[u];
		unitPool[u] = to;
		poolSize[from] -= ap.units.get(u).length;
		poolSize[to] += ap.units.get(u).length;
		for (int i : ap.units.get(u))
			for (int j = 0; j < n; j++) {
				toPool[j * numPools + from] -= bad[i * n + j];
				toPool[j * numPools + to] += bad[i * n + j];
			}
	}
}
