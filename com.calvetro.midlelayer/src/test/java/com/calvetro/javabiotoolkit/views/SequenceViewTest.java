/*
 * Checks the text layout of GeneticSequenceView and ProteinSequenceView. Each row starts with a
 * label padded to SequenceView.PREFIX, and residues sit in fixed columns after it. textOffset maps
 * a residue position to a text offset, and residuePosition maps back, returning -1 outside residue
 * rows.
 */
package com.calvetro.javabiotoolkit.views;

import static org.junit.Assert.assertEquals;

import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

public class SequenceViewTest {

	/**
	 * As a width, this leaves room for exactly ten residues after the label prefix, as the
	 * ten-base rows below show.
	 */
	static final int TEN = SequenceView.PREFIX + 10;

	@Test
	public void strandsAndFramesLineUpUnderTheirBases() {
		GeneticSequenceView view = new GeneticSequenceView(new DNASequence("ATGAAATAGC"), GeneticCode.standardGeneticCode(),
				TEN, new NullProgressMonitor());
		view.setFrameR1Enabled(true);
		view.setRnaForwardEnabled(true);
		// After enabling the first reverse frame and the RNA row, updateView lays the text out
		// again. That gives eight rows: bases, complement, RNA, +1, +2, +3, -1 and a blank line.
		view.updateView(new DNASequence("ATGAAATAGC"), GeneticCode.standardGeneticCode(), new NullProgressMonitor());
		assertEquals(8, view.getLineCount());
		assertEquals("         1  ATGAAATAGC", view.getLine(0));
		assertEquals("    compl.  TACTTTATCG", view.getLine(1));
		assertEquals("       RNA  AUGAAAUAGC", view.getLine(2));
		// Each amino acid sits under the middle base of its codon. M, K and $ are in columns 1, 4
		// and 7.
		assertEquals("        +1   M  K  $  ", view.getLine(3));
		assertEquals("        +2    $  N  S ", view.getLine(4));
		assertEquals("        +3     E  I   ", view.getLine(5));
		assertEquals("        -1    S  I  A ", view.getLine(6));
		assertEquals("", view.getLine(7));
	}

	@Test
	public void offsetsMapToResiduesOnlyInTheResidueRows() throws Exception {
		ProteinSequence protein = new ProteinSequence("p", PeptideSequenceDirectionality.N_C, "MKLVAGHSTRPEDCQNWYFI-MK");
		ProteinSequenceView view = new ProteinSequenceView(protein, TEN);
		assertEquals(6, view.getLineCount());
		String text = view.getText();
		// The loop includes p equal to the length, so the end position also maps back to itself.
		// The character check stops before it, because no residue sits there.
		for (int p = 0; p <= protein.getLength(); p++) {
			assertEquals(p, view.residuePosition(view.textOffset(p)));
			if (p < protein.getLength())
				assertEquals(protein.toString().charAt(p), text.charAt(view.textOffset(p)));
		}
		// Offset 3 is inside the first row's label, and the first offset of the second line is in
		// that row's label, so both are -1.
		assertEquals(-1, view.residuePosition(3));
		assertEquals(-1, view.residuePosition(text.indexOf('\n') + 1));

		GeneticSequenceView dna = new GeneticSequenceView(new DNASequence("ACGTACGTACGTAC"), GeneticCode.standardGeneticCode(),
				TEN, new NullProgressMonitor());
		// In ACGTACGTACGTAC, index 11 is T.
		assertEquals('T', dna.getText().charAt(dna.textOffset(11)));
		// This offset lies in the complement row, which gives -1. In this view only the base row
		// maps to residues.
		assertEquals(-1, dna.residuePosition(dna.getText().indexOf("compl.") + 12));
	}
}
