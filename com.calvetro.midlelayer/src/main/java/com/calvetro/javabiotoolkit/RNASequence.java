package com.calvetro.javabiotoolkit;

import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An RNA sequence over the IUPAC nucleotide codes, with U in place of T.
 */
public class RNASequence extends BioSequence {

	RNASequence(String sequence) {
		super("", sequence);
	}

	/**
	 * @throws InvalidSequenceCharacterException if a residue is no IUPAC RNA code
	 */
	public RNASequence(String description, NucleotideSequenceDirectionality directionality, String sequence)
			throws InvalidSequenceCharacterException {
		super(description, sequence);
		checkResidues();
	}

	/**
	 * Complements this sequence in place (A-U, C-G and the IUPAC pairs), keeping the case.
	 * 
	 * @param monitor not used: this is one pass in memory
	 * @return this sequence
	 */
	public RNASequence complement(IProgressMonitor monitor) {
		Nucleotides.complement(residues, true);
		return this;
	}

	@Override
	BioSequence create(String residues) {
		return new RNASequence(residues);
	}

	@Override
	String unambiguous(char residue) {
		return Nucleotides.bases(residue, true);
	}

	@Override
	String alphabet() {
		return Nucleotides.RNA_ALPHABET;
	}

	@Override
	String reverseComplement(String residues) {
		return Nucleotides.reverseComplement(residues, true);
	}
}
