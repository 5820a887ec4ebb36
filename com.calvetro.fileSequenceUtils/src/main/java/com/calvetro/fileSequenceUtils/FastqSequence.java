package com.calvetro.fileSequenceUtils;

/**
 * One FASTQ record: the header line as in the file (with '@'), its sequence and its quality line.
 */
public class FastqSequence {
	private final String name;
	private final String sequence;
	private final String quality;

	public FastqSequence(String name, String sequence, String quality) {
		this.name = name;
		this.sequence = sequence;
		this.quality = quality;
	}

	public String getName() {
		return name;
	}

	public String getSequence() {
		return sequence;
	}

	public String getQuality() {
		return quality;
	}
}
