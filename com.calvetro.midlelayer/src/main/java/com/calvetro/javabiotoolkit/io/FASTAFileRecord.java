package com.calvetro.javabiotoolkit.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * The index entry of one FASTA record: its header and where its sequence block lies in the file.
 * The residues themselves stay in the file.
 */
public class FASTAFileRecord {

	/** Residue kinds seen in the record, gathered by a full parse (see FASTAReader). */
	static final byte HAS_T = 1, HAS_U = 2, HAS_AMINO_ONLY = 4, HAS_INVALID = 8;

	private final File file;
	private final Charset charset;
	private final long headerOffset;
	private StringBuilder description;
	private long sequenceOffset;
	private long sequenceBytes;
	long length;
	byte kinds;

	FASTAFileRecord(File file, Charset charset, long headerOffset) {
		this.file = file;
		this.charset = charset;
		this.headerOffset = headerOffset;
	}

	void endHeader(String description, long sequenceOffset) {
		this.description = new StringBuilder(description);
		this.sequenceOffset = sequenceOffset;
	}

	void endSequence(long blockEnd) {
		sequenceBytes = blockEnd - sequenceOffset;
	}

	/** The first whitespace-delimited token of a header, or "". */
	public static String getSeqNameFromDesc(String header) {
		String h = header == null ? "" : header.strip();
		int space = firstWhitespace(h);
		return space < 0 ? h : h.substring(0, space);
	}

	/** What follows the name in a header, without the leading whitespace, or "". */
	public static String getSeqDescFromDesc(String header) {
		String h = header == null ? "" : header.strip();
		int space = firstWhitespace(h);
		return space < 0 ? "" : h.substring(space).strip();
	}

	private static int firstWhitespace(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (Character.isWhitespace(s.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The header line without '>' and without the line break. */
	public StringBuilder getDescriptionSB() {
		return description;
	}

	/** Reads the header line again from the file. */
	public StringBuilder retrieveDescriptionSB() throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			byte[] bytes = new byte[(int) (sequenceOffset - headerOffset - 1)];
			raf.seek(headerOffset + 1);
			raf.readFully(bytes);
			return new StringBuilder(FASTAReader.headerText(bytes, bytes.length, charset));
		}
	}

	public String getSequenceName() {
		return getSeqNameFromDesc(description.toString());
	}

	/** The number of residues, line breaks and blanks not counted. */
	public long length() {
		return length;
	}

	/** The byte offset of the sequence block, just after the header's line break. */
	public long sequenceOffset() {
		return sequenceOffset;
	}

	/** The byte size of the sequence block, line breaks included, up to the next header or the end of the file. */
	public long sequenceBytes() {
		return sequenceBytes;
	}

	long headerOffset() {
		return headerOffset;
	}
}
