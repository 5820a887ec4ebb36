package com.calvetro.javabiotoolkit;

/**
 * Reading direction of the residues of a nucleotide sequence.
 */
public enum NucleotideSequenceDirectionality {
	/** From the 5' end to the 3' end. */
	C5_C3
}
