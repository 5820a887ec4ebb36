// Stand-in for the pooler library, written from its callers in PrimerPooler (see its class comment).
package org.ucam.ssb22.pooler;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Stand-in for the pooler library, written from its callers in PrimerPooler: suggests how many
 * pools to split into.
 */
public class PoolSplit {
	/** The interaction level no pool should reach: dG at or below this (kcal/mol)... */
	static final float BAD_DG = -7f;
	/** ...or, without a dG table, a score at or above this. */
	static final float BAD_SCORE = 8f;
	/** The most pools suggested. */
	static final int MAX_POOLS = 10;

	/**
	 * The fewest pools, from cache.fix_min_pools on, whose quick split leaves no interaction at
	 * the bad level in any pool; MAX_POOLS (or one per unit, if fewer) when none does.
	 */
	public static int suggest_num_pools(AllPrimers ap, AllPrimers.PS_cache cache, float[] table) {
		int most = Math.max(cache.fix_min_pools, Math.min(MAX_POOLS, ap.units.size()));
		for (int pools = cache.fix_min_pools; pools < most; pools++) {
			Splitter quick = new Splitter(ap, pools, 0, cache, false, table, 0);
			quick.idleRestarts = 3;
			quick.runSplit(new PrintStream(OutputStream.nullOutputStream()));
			float worst = quick.worstInteraction(quick.bestPools);
			if (table != null ? worst > BAD_DG : worst < BAD_SCORE)
				return pools;
		}
		return most;
	}
}
