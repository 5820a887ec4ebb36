package com.calvetro.javabiotoolkit;

import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A DNA sequence over the IUPAC nucleotide codes (A, C, G, T, ambiguity codes, N and '-').
 */
public class DNASequence extends BioSequence {

	/**
	 * A sequence with an empty description. The residues are taken as they are, unchecked, so raw
	 * file text and codon labels can be passed; checkResidues tests them.
	 */
	public DNASequence(String sequence) {
		super("", sequence);
	}

	/**
	 * @throws InvalidSequenceCharacterException if a residue is no IUPAC DNA code
	 */
	public DNASequence(String description, NucleotideSequenceDirectionality directionality, String sequence)
			throws InvalidSequenceCharacterException {
		super(description, sequence);
		checkResidues();
	}

	/**
	 * Complements this sequence in place (A-T, C-G and the IUPAC pairs), keeping the case.
	 * 
	 * @param monitor not used: this is one pass in memory
	 * @return this sequence, so that reverse(monitor) can follow to give the reverse complement
	 */
	public DNASequence complement(IProgressMonitor monitor) {
		Nucleotides.complement(residues, false);
		return this;
	}

	@Override
	BioSequence create(String residues) {
		return new DNASequence(residues);
	}

	@Override
	String unambiguous(char residue) {
		return Nucleotides.bases(residue, false);
	}

	@Override
	String alphabet() {
		return Nucleotides.DNA_ALPHABET;
	}

	@Override
	String reverseComplement(String residues) {
		return Nucleotides.reverseComplement(residues, false);
	}
}
