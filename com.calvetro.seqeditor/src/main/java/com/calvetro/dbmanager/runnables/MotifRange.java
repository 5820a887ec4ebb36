package com.calvetro.dbmanager.runnables;

/**
 * One occurrence of a motif in a sequence: 0-based start, end one past the last character.
 */
public class MotifRange {
	private final String motif;
	private final int start;
	private final int end;

	public MotifRange(String motif, int start, int end) {
		this.motif = motif;
		this.start = start;
		this.end = end;
	}

	public String getMotif() {
		return motif;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getLength() {
		return end - start;
	}
}
