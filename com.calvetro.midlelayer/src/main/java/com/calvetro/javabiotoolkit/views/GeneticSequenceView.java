package com.calvetro.javabiotoolkit.views;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A nucleotide sequence laid out as text lines. A block holds the rows enabled among: the
 * sequence, its complement, both as RNA, and the translations of the three forward and three
 * reverse frames, each amino acid under the middle base of its codon ('$' for a stop).
 */
public class GeneticSequenceView extends SequenceView {

	public static final int SEQUENCE = 0, COMPLEMENT = 1, RNA_FORWARD = 2, RNA_COMPLEMENT = 3, FRAME_F1 = 4,
			FRAME_R1 = 7;
	/** The names of the rows, by row number. */
	public static final String[] ROW_NAMES = { "Sequence", "Complement", "RNA", "RNA complement", "Frame +1",
			"Frame +2", "Frame +3", "Frame -1", "Frame -2", "Frame -3" };
	private static final String[] LABELS = { "", "compl.", "RNA", "RNA compl.", "+1", "+2", "+3", "-1", "-2", "-3" };

	/** By default the sequence, its complement and the forward frames are shown. */
	private final boolean[] enabled = { true, true, false, false, true, true, true, false, false, false };
	private String forward;
	private String complement;
	private final String[] translations = new String[6];

	public GeneticSequenceView(BioSequence sequence, GeneticCode code, int lineWidth, IProgressMonitor monitor) {
		super(sequence, lineWidth);
		updateView(sequence, code, monitor);
	}

	/** Translates the frames and lays the lines out again, for the rows now enabled. */
	public void updateView(BioSequence sequence, GeneticCode code, IProgressMonitor monitor) {
		this.sequence = sequence;
		forward = sequence.toString().replace('U', 'T').replace('u', 't');
		DNASequence reverse = new DNASequence(forward).complement(monitor);
		complement = reverse.toString();
		reverse.reverse(monitor);
		for (int frame = 0; frame < 3; frame++) {
			translations[frame] = code.translateSequence(new DNASequence(forward), frame, forward.length(), monitor).toString();
			translations[frame + 3] = code.translateSequence(reverse, frame, forward.length(), monitor).toString();
		}
		layoutLines();
	}

	@Override
	protected void addRows(List<String> rows, int start, int end) {
		for (int r = 0; r < enabled.length; r++) {
			if (!enabled[r]) {
				continue;
			}
			String text;
			if (r == SEQUENCE) {
				text = sequence.getSequenceStringBuilder().substring(start, end);
			} else if (r == COMPLEMENT) {
				text = complement.substring(start, end);
			} else if (r < FRAME_F1) {
				text = (r == RNA_FORWARD ? forward : complement).substring(start, end).replace('T', 'U').replace('t', 'u');
			} else {
				text = frameRow(r, start, end);
			}
			rows.add(row(r == SEQUENCE ? String.valueOf(start + 1) : LABELS[r], text));
		}
	}

	/** The amino acids of a frame over the residues from start to end, each under its codon's middle base. */
	private String frameRow(int row, int start, int end) {
		int frame = (row - FRAME_F1) % 3;
		String aminoAcids = translations[row - FRAME_F1];
		char[] text = new char[end - start];
		Arrays.fill(text, ' ');
		for (int i = start; i < end; i++) {
			// Codon k of a forward frame starts at frame + 3k; on the reverse strand it ends at
			// length - 1 - frame - 3k.
			int offset = row < FRAME_R1 ? i - 1 - frame : forward.length() - 2 - frame - i;
			if (offset >= 0 && offset % 3 == 0 && offset / 3 < aminoAcids.length()) {
				text[i - start] = aminoAcids.charAt(offset / 3);
			}
		}
		return new String(text);
	}

	public boolean isRowEnabled(int row) {
		return enabled[row];
	}

	/** Takes effect at the next updateView. */
	public void setRowEnabled(int row, boolean enable) {
		enabled[row] = enable;
	}

	public boolean isDnaForwardEnabled() {
		return enabled[SEQUENCE];
	}

	public void setDnaDirectEnabled(boolean enable) {
		enabled[SEQUENCE] = enable;
	}

	public boolean isDnaComplementEnabled() {
		return enabled[COMPLEMENT];
	}

	public void setDnaComplementEnabled(boolean enable) {
		enabled[COMPLEMENT] = enable;
	}

	public boolean isRnaForwardEnabled() {
		return enabled[RNA_FORWARD];
	}

	public void setRnaForwardEnabled(boolean enable) {
		enabled[RNA_FORWARD] = enable;
	}

	public boolean isRnaComplementEnabled() {
		return enabled[RNA_COMPLEMENT];
	}

	public void setRnaComplementEnabled(boolean enable) {
		enabled[RNA_COMPLEMENT] = enable;
	}

	public boolean isFrameF1Enabled() {
		return enabled[FRAME_F1];
	}

	public void setFrameF1Enabled(boolean enable) {
		enabled[FRAME_F1] = enable;
	}

	public boolean isFrameF2Enabled() {
		return enabled[FRAME_F1 + 1];
	}

	public void setFrameF2Enabled(boolean enable) {
		enabled[FRAME_F1 + 1] = enable;
	}

	public boolean isFrameF3Enabled() {
		return enabled[FRAME_F1 + 2];
	}

	public void setFrameF3Enabled(boolean enable) {
		enabled[FRAME_F1 + 2] = enable;
	}

	public boolean isFrameR1Enabled() {
		return enabled[FRAME_R1];
	}

	public void setFrameR1Enabled(boolean enable) {
		enabled[FRAME_R1] = enable;
	}

	public boolean isFrameR2Enabled() {
		return enabled[FRAME_R1 + 1];
	}

	public void setFrameR2Enabled(boolean enable) {
		enabled[FRAME_R1 + 1] = enable;
	}

	public boolean isFrameR3Enabled() {
		return enabled[FRAME_R1 + 2];
	}

	public void setFrameR3Enabled(boolean enable) {
		enabled[FRAME_R1 + 2] = enable;
	}
}
