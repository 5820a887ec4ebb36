package com.calvetro.primer3;

/**
 * Settings that primer3 keeps separately for primers and for internal oligos.
 */
public class ArgsForOneOligoOrPrimer {
	/** FASTA file of sequences the oligos must not prime on; null for none. */
	public String repeatLibraryFilename;
}
