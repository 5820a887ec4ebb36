/*
 * Holds a private inner record that pairs a motif string with its start index and prints it as
 * "index: motif".
 */
package com.calvetro.seqeditor;

public class CompareStrings {

	private void firstRound() {
	}

private class MotifRecord {
	
	int startIndex = 0;
	
	String motif = "";

	public MotifRecord(int startIndex, String motif) {
		super();
		this.startIndex = startIndex;
		this.motif = motif;
	}


	public int getStartIndex() {
		return startIndex;
	}


	public String getMotif() {
		return motif;
	}


	@Override
	public String toString(){
		return startIndex + ": " + motif;
	}
}



	
}
