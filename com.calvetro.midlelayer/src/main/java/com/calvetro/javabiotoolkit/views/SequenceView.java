package com.calvetro.javabiotoolkit.views;

import com.calvetro.javabiotoolkit.BioSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence laid out as text lines, for the editor and for printing. The residues come in blocks
 * of one line each; a block holds a row per strand or frame shown, every row led by a column of
 * PREFIX characters, and ends with a blank line. The first row of a block is the residues
 * themselves after their 1-based position, and a text offset in that row maps to a residue
 * position and back.
 */
public abstract class SequenceView {

	/** Width of the column before the residues of each row. */
	public static final int PREFIX = 12;

	protected BioSequence sequence;
	private final int residuesPerLine;
	private final List<String> lines = new ArrayList<String>();
	private int rowsPerBlock = 2;

	/**
	 * @param lineWidth characters per line, the prefix column included; at least 10 residues fit
	 */
	protected SequenceView(BioSequence sequence, int lineWidth) {
		this.sequence = sequence;
		this.residuesPerLine = Math.max(10, lineWidth - PREFIX);
	}

	/** Adds the rows of the block of residues from start to end (exclusive), the residue row first. */
	protected abstract void addRows(List<String> rows, int start, int end);

	/** A row: the label right-aligned in the prefix column, then the text. */
	protected static String row(String label, CharSequence text) {
		return String.format("%" + (PREFIX - 2) + "s  %s", label, text);
	}

	/** Lays the lines out again; an empty sequence gets one block with an empty residue row. */
	protected void layoutLines() {
		lines.clear();
		int length = sequence.getLength();
		for (int start = 0; start == 0 || start < length; start += residuesPerLine) {
			List<String> rows = new ArrayList<String>();
			addRows(rows, start, Math.min(length, start + residuesPerLine));
			lines.addAll(rows);
			lines.add("");
			rowsPerBlock = rows.size() + 1;
		}
	}

	public int getLineCount() {
		return lines.size();
	}

	public String getLine(int index) {
		return lines.get(index);
	}

	/** The lines joined by line feeds. */
	public String getText() {
		return String.join("\n", lines);
	}

	public int getResiduesPerLine() {
		return residuesPerLine;
	}

	/** Characters of a whole block in getText(), its line feeds included. */
	private int blockChars() {
		return (rowsPerBlock - 1) * (PREFIX + residuesPerLine + 1) + 1;
	}

	/** The offset in getText() of the residue position; the sequence length gives the end of the last row. */
	public int textOffset(int position) {
		int block = position / residuesPerLine;
		if (block > 0 && position % residuesPerLine == 0 && position == sequence.getLength()) {
			block--;
		}
		return block * blockChars() + PREFIX + position - block * residuesPerLine;
	}

	/** The residue position at an offset in getText(), or -1 when the offset is not in a residue row. */
	public int residuePosition(int offset) {
		int column = offset % blockChars() - PREFIX;
		int position = offset / blockChars() * residuesPerLine + column;
		return column < 0 || column > residuesPerLine || position > sequence.getLength() ? -1 : position;
	}
}
