package com.calvetro.fileSequenceUtils;

/**
 * One FASTA record: the header line as in the file (with '>') and its sequence lines joined.
 */
public class FastaSequence {
	private final String name;
	private final String sequence;

	public FastaSequence(String name, String sequence) {
		this.name = name;
		this.sequence = sequence;
	}

	public String getName() {
		return name;
	}

	public String getSequence() {
		return sequence;
	}
}
