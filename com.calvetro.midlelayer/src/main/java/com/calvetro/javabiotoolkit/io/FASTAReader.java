package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.text.LineSeparatorFormat;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Indexes a FASTA file into one FASTAFileRecord per header line ('>' at the start of a line).
 * Text before the first header is ignored, so a file without headers has no records. The
 * residues are left in the file.
 */
public class FASTAReader {

	/** The read buffer size, in KiB. */
	public static int I_byteBufferSize = 1024;

	/** Residue classes counted by a full parse. */
	private static final int ACGTU = 0, OTHER_NUCLEOTIDE_CODE = 1, AMINO_ONLY = 2, INVALID = 3;
	private static final byte[] RESIDUE_CLASS = new byte[256];
	static {
		for (int b = 0; b < 256; b++) {
			char c = Character.toUpperCase((char) b);
			if ("ACGTU".indexOf(c) >= 0) {
				RESIDUE_CLASS[b] = ACGTU;
			} else if ("RYKMSWBDHVN-".indexOf(c) >= 0) {
				RESIDUE_CLASS[b] = OTHER_NUCLEOTIDE_CODE;
			} else if ((c >= 'A' && c <= 'Z') || c == '*' || c == '$') {
				RESIDUE_CLASS[b] = AMINO_ONLY;
			} else {
				RESIDUE_CLASS[b] = INVALID;
			}
		}
	}

	private final File file;
	private final Charset charset;
	private final LineSeparatorFormat lineSeparatorFormat;
	private final boolean keepFileLineSeparator;
	private int sortMethod = 0;
	private List<FASTAFileRecord> records;
	/** Residue counts per class over the file, or null after a quick parse. */
	private long[] composition;

	/** Reads with the platform charset; writers keep the file's own line separator. */
	public FASTAReader(File file) {
		this(file, Charset.defaultCharset());
	}

	/** Writers keep the file's own line separator. */
	public FASTAReader(File file, Charset charset) {
		this(file, charset, LineSeparatorFormat.SYSTEM_DEFAULT, true);
	}

	/**
	 * @param lineSeparatorFormat the line separator a FASTAWriter on this reader writes
	 * @param keepFileLineSeparator when true, a writer uses the file's own line separator instead,
	 *            if the file has a line break
	 */
	public FASTAReader(File file, Charset charset, LineSeparatorFormat lineSeparatorFormat,
			boolean keepFileLineSeparator) {
		this.file = file;
		this.charset = charset;
		this.lineSeparatorFormat = lineSeparatorFormat;
		this.keepFileLineSeparator = keepFileLineSeparator;
	}

	/** A full parse (parse(false)). */
	public void parse() throws IOException {
		parse(false, null);
	}

	public void parse(boolean quick) throws IOException {
		parse(quick, null);
	}

	/**
	 * Indexes the file and orders the records by the sort method.
	 * 
	 * @param quick skip the residue statistics that isDnaFile, isProteinFile and the record
	 *            types of FASTAFileHandler need; offsets, sizes, lengths and headers are always
	 *            read
	 * @param monitor gets worked(bytes read) and may cancel (OperationCanceledException); may be
	 *            null
	 */
	public void parse(boolean quick, IProgressMonitor monitor) throws IOException {
		List<FASTAFileRecord> list = new ArrayList<FASTAFileRecord>();
		long[] counts = quick ? null : new long[4];
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[I_byteBufferSize * 1024];
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			FASTAFileRecord rec = null;
			boolean lineStart = true;
			boolean inHeader = false;
			long position = 0;
			int n;
			while ((n = in.read(buffer)) > 0) {
				for (int i = 0; i < n; i++, position++) {
					byte b = buffer[i];
					if (inHeader) {
						if (b == '\n') {
							rec.endHeader(headerText(header.toByteArray(), header.size(), charset), position + 1);
							header.reset();
							inHeader = false;
							lineStart = true;
						} else {
							header.write(b);
						}
					} else if (b == '\n') {
						lineStart = true;
					} else if (lineStart && b == '>') {
						if (rec != null) {
							rec.endSequence(position);
						}
						rec = new FASTAFileRecord(file, charset, position);
						list.add(rec);
						inHeader = true;
						lineStart = false;
					} else {
						lineStart = false;
						if (rec != null && b != '\r' && b != ' ' && b != '\t') {
							rec.length++;
							if (counts != null) {
								count(rec, b, counts);
							}
						}
					}
				}
				if (monitor != null) {
					monitor.worked(n);
					if (monitor.isCanceled()) {
						throw new OperationCanceledException();
					}
				}
			}
			if (inHeader) {
				rec.endHeader(headerText(header.toByteArray(), header.size(), charset), position);
			}
			if (rec != null) {
				rec.endSequence(position);
			}
		}
		if (sortMethod == 1) {
			list.sort(Comparator.comparing((FASTAFileRecord r) -> r.getDescriptionSB().toString()));
		} else if (sortMethod == 2) {
			list.sort((r1, r2) -> naturalCompare(r1.getDescriptionSB().toString(), r2.getDescriptionSB().toString()));
		}
		records = list;
		composition = counts;
	}

	private static void count(FASTAFileRecord rec, byte b, long[] counts) {
		int residueClass = RESIDUE_CLASS[b & 0xFF];
		counts[residueClass]++;
		if (residueClass == AMINO_ONLY) {
			rec.kinds |= FASTAFileRecord.HAS_AMINO_ONLY;
		} else if (residueClass == INVALID) {
			rec.kinds |= FASTAFileRecord.HAS_INVALID;
		} else if (b == 'T' || b == 't') {
			rec.kinds |= FASTAFileRecord.HAS_T;
		} else if (b == 'U' || b == 'u') {
			rec.kinds |= FASTAFileRecord.HAS_U;
		}
	}

	/** Decodes header bytes, dropping a trailing line break. */
	static String headerText(byte[] bytes, int length, Charset charset) {
		while (length > 0 && (bytes[length - 1] == '\n' || bytes[length - 1] == '\r')) {
			length--;
		}
		return new String(bytes, 0, length, charset);
	}

	/**
	 * Compares runs of digits by their numeric value and everything else character by
	 * character, so "seq_2" comes before "seq_10"; names that only differ in leading zeros fall
	 * back to String.compareTo.
	 */
	public static int naturalCompare(String a, String b) {
		int i = 0;
		int j = 0;
		while (i < a.length() && j < b.length()) {
			if (isDigit(a.charAt(i)) && isDigit(b.charAt(j))) {
				int startA = i;
				int startB = j;
				while (i < a.length() && isDigit(a.charAt(i))) {
					i++;
				}
				while (j < b.length() && isDigit(b.charAt(j))) {
					j++;
				}
				String numberA = a.substring(startA, i).replaceFirst("^0+(?=.)", "");
				String numberB = b.substring(startB, j).replaceFirst("^0+(?=.)", "");
				int c = numberA.length() != numberB.length() ? Integer.compare(numberA.length(), numberB.length())
						: numberA.compareTo(numberB);
				if (c != 0) {
					return c;
				}
			} else {
				if (a.charAt(i) != b.charAt(j)) {
					return Character.compare(a.charAt(i), b.charAt(j));
				}
				i++;
				j++;
			}
		}
		int c = Integer.compare(a.length() - i, b.length() - j);
		return c != 0 ? c : a.compareTo(b);
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * The records of the last parse, in the order of the sort method. The list is the reader's
	 * own and may be reordered.
	 */
	public List<FASTAFileRecord> getFastaRecords() throws FastaReaderNotParsedException {
		if (records == null) {
			throw new FastaReaderNotParsedException("The file " + file + " has not been parsed.");
		}
		return records;
	}

	/** The records whose header equals the given one, ignoring surrounding blanks. */
	public List<FASTAFileRecord> findRecords(String header) throws FastaReaderNotParsedException {
		List<FASTAFileRecord> found = new ArrayList<FASTAFileRecord>();
		for (FASTAFileRecord rec : getFastaRecords()) {
			if (rec.getDescriptionSB().toString().trim().equals(header.trim())) {
				found.add(rec);
			}
		}
		return found;
	}

	/**
	 * The record order of the next parse: 1 sorts by header (String.compareTo, ascending), 2 by
	 * header in natural order (numbers by value), any other value keeps the file order.
	 */
	public void setSortMethod(int sortMethod) {
		this.sortMethod = sortMethod;
	}

	/**
	 * Whether the residues look like nucleotides.
	 * 
	 * @param maxNonNucleotide the largest allowed fraction of residues that are no IUPAC
	 *            nucleotide code
	 * @param minAcgtu the smallest required fraction of residues that are A, C, G, T or U
	 * @throws FastaReaderNotParsedException unless a full parse has run
	 */
	public boolean isDnaFile(double maxNonNucleotide, double minAcgtu) throws FastaReaderNotParsedException {
		long[] counts = composition();
		double total = counts[ACGTU] + counts[OTHER_NUCLEOTIDE_CODE] + counts[AMINO_ONLY] + counts[INVALID];
		return total > 0 && (counts[AMINO_ONLY] + counts[INVALID]) / total <= maxNonNucleotide
				&& counts[ACGTU] / total >= minAcgtu;
	}

	/**
	 * Whether the file has residues and all of them are amino acid codes, '*', '$' or '-'.
	 * 
	 * @throws FastaReaderNotParsedException unless a full parse has run
	 */
	public boolean isProteinFile() throws FastaReaderNotParsedException {
		long[] counts = composition();
		return counts[INVALID] == 0 && counts[ACGTU] + counts[OTHER_NUCLEOTIDE_CODE] + counts[AMINO_ONLY] > 0;
	}

	private long[] composition() throws FastaReaderNotParsedException {
		if (composition == null) {
			throw new FastaReaderNotParsedException("The file " + file + " has not had a full parse.");
		}
		return composition;
	}

	public Charset charset() {
		return charset;
	}

	public File filePath() {
		return file;
	}

	/** The records of the last parse, or null. */
	List<FASTAFileRecord> records() {
		return records;
	}

	/** The line separator for new lines: the file's own (see the constructor) or the format's. */
	String lineSeparator() throws IOException {
		if (keepFileLineSeparator && file.length() > 0) {
			try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
				int previous = -1;
				int b;
				while ((b = in.read()) != -1) {
					if (b == '\n') {
						return previous == '\r' ? "\r\n" : "\n";
					}
					previous = b;
				}
			}
		}
		return lineSeparatorFormat.separator();
	}
}
