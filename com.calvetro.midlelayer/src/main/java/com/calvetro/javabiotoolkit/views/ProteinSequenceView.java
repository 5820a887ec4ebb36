package com.calvetro.javabiotoolkit.views;

import com.calvetro.javabiotoolkit.BioSequence;

import java.util.List;

/** An amino acid sequence laid out as text lines: one row of residues per block. */
public class ProteinSequenceView extends SequenceView {

	public ProteinSequenceView(BioSequence sequence, int lineWidth) {
		super(sequence, lineWidth);
		layoutLines();
	}

	/** Lays the lines out again after the sequence changed. */
	public void updateAndTextSet() {
		layoutLines();
	}

	@Override
	protected void addRows(List<String> rows, int start, int end) {
		rows.add(row(String.valueOf(start + 1), sequence.getSequenceStringBuilder().substring(start, end)));
	}
}
