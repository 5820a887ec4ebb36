// Stand-in for the pooler library, written from its callers in PrimerPooler (see its class comment).
package org.ucam.ssb22.pooler;

/**
 * Stand-in for the pooler library, written from its callers in PrimerPooler: one product of a
 * forward/reverse primer pair found in the genome.
 */
public class Amplicon {
	/** Shared by the products of one pair; indexes Amplicons' overlap matrix. */
	public final int number;
	public final String forwardName, reverseName, seqName;
	/** 0-based first base and exclusive end of the product on the genome's + strand. */
	public final int start, end;

	Amplicon(int number, String forwardName, String reverseName, String seqName, int start, int end) {
		this.number = number;
		this.forwardName = forwardName;
		this.reverseName = reverseName;
		this.seqName = seqName;
		this.start = start;
		this.end = end;
	}
}
