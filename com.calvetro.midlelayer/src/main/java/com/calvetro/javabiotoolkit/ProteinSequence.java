package com.calvetro.javabiotoolkit;

import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;

/**
 * A protein sequence of one-letter amino acid codes, with '$' or '*' for stops and '-' for gaps.
 */
public class ProteinSequence extends BioSequence {

	private static final String ALPHABET;
	static {
		StringBuilder sb = new StringBuilder("*-");
		for (AminoAcid aminoAcid : AminoAcid.values()) {
			sb.append(aminoAcid.toString());
		}
		ALPHABET = sb.toString();
	}

	ProteinSequence(String sequence) {
		super("", sequence);
	}

	/**
	 * @throws InvalidSequenceCharacterException if a residue is no amino acid code
	 */
	public ProteinSequence(String description, PeptideSequenceDirectionality directionality, String sequence)
			throws InvalidSequenceCharacterException {
		super(description, sequence);
		checkResidues();
	}

	@Override
	BioSequence create(String residues) {
		return new ProteinSequence(residues);
	}

	@Override
	String unambiguous(char residue) {
		StringBuilder sb = new StringBuilder();
		try {
			for (AminoAcid aminoAcid : AminoAcid.valueOf(residue).expandToUnambiguous()) {
				sb.append(aminoAcid.toString());
			}
		} catch (IllegalArgumentException e) {
			// no amino acid code: it stands for nothing
		}
		return sb.toString();
	}

	@Override
	String alphabet() {
		return ALPHABET;
	}
}
