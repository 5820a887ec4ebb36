package com.calvetro.primer3.primer;

import java.util.Map;

/**
 * One primer pair for each target of a multiplex group, keyed by target name in input order.
 */
public class MultiplexSet {
	private final Map<String, PrimerPair> pairs;
	/** Sum of the pair penalties plus the weighted cross complementarity: lower is better. */
	public final double penalty;

	MultiplexSet(Map<String, PrimerPair> pairs, double penalty) {
		this.pairs = pairs;
		this.penalty = penalty;
	}

	public int getNTargets() {
		return pairs.size();
	}

	public Map<String, PrimerPair> getPairs() {
		return pairs;
	}
}
