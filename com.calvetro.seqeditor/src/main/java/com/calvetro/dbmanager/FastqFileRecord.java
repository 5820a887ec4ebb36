package com.calvetro.dbmanager;

/**
 * Where one FASTQ record lies in its file, in bytes. The record starts at its '@' and its length
 * covers the four lines with their line terminators, so it can be copied verbatim.
 */
public class FastqFileRecord {
	private final String name;
	private final long offset;
	private final long length;

	public FastqFileRecord(String name, long offset, long length) {
		this.name = name;
		this.offset = offset;
		this.length = length;
	}

	/** The header line as in the file, with its '@' and without the line terminator. */
	public String getName() {
		return name;
	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}
}
