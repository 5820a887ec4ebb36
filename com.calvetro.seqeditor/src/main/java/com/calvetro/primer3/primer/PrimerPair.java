package com.calvetro.primer3.primer;

/**
 * A primer pair picked by primer3; intl is the internal oligo (probe), null when none was picked.
 */
public class PrimerPair {
	public PrimerRecord left, right, intl;
	/** primer3's pair penalty: lower is better. */
	public double pair_quality;
	public double product_tm;
}
