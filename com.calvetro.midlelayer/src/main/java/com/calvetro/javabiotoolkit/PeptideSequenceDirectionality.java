package com.calvetro.javabiotoolkit;

/**
 * Reading direction of the residues of a peptide sequence.
 */
public enum PeptideSequenceDirectionality {
	/** From the amino end to the carboxyl end. */
	N_C
}
