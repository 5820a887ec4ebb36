package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes sequences into the file of a FASTAReader, with the reader's charset and line separator.
 * A record is written as '>' and the description on one line, then the residues in lines of the
 * line width.
 * <p>
 * SequenceTooLongException is part of the write contract shared with the readers; a sequence in
 * memory is always short enough, so this writer never throws it.
 */
public class FASTAWriter {

	/** The line width for a file that has no sequence line yet. */
	static final int DEFAULT_LINE_WIDTH = 72;

	private final FASTAReader reader;

	public FASTAWriter(FASTAReader reader) {
		this.reader = reader;
	}

	/**
	 * Appends the sequence at the end of the file, wrapped like the records already there (see
	 * lineWidth). The reader need not be parsed.
	 * 
	 * @param check test the residues against the sequence's alphabet first
	 * @param monitor gets worked(characters written); may be null
	 * @throws FastaWriterIllegalWrapException if the file's records are wrapped at different widths
	 */
	public void append(BioSequence bs, boolean check, IProgressMonitor monitor) throws IOException,
			FastaWriterIllegalWrapException, SequenceTooLongException, InvalidSequenceCharacterException {
		append(bs, wrapOfFile(), check, monitor);
	}

	/**
	 * Appends the sequence at the end of the file, starting a new line first if the file does not
	 * end with one.
	 * 
	 * @param lineWidth residues per line; 0 writes them on one line
	 * @param check test the residues against the sequence's alphabet first
	 * @param monitor gets worked(characters written); may be null
	 */
	public void append(BioSequence bs, int lineWidth, boolean check, IProgressMonitor monitor)
			throws IOException, SequenceTooLongException, InvalidSequenceCharacterException {
		if (check) {
			bs.checkResidues();
		}
		File file = reader.filePath();
		String separator = reader.lineSeparator();
		boolean newLine = !endsWithLineBreak(file);
		try (Writer writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(file, true), reader.charset()))) {
			if (newLine) {
				writer.write(separator);
			}
			writeRecord(writer, bs.getDescription(), bs.getSequenceStringBuilder(), lineWidth, separator, monitor);
		}
	}

	/**
	 * Replaces the record whose header equals the sequence's description with the sequence,
	 * wrapped like the file, and parses the reader again. When no record matches, the sequence
	 * is appended.
	 * 
	 * @throws FastaReaderNotParsedException if the reader has not been parsed
	 * @throws FastaWriterMultipleSequenceException if several records have that header
	 * @throws FastaWriterIllegalWrapException if the file's records are wrapped at different widths
	 */
	public void replace(BioSequence bs, IProgressMonitor monitor)
			throws FastaWriterIllegalWrapException, FastaReaderNotParsedException, FastaWriterMultipleSequenceException,
			SequenceTooLongException, InvalidSequenceCharacterException, IOException {
		List<FASTAFileRecord> matches = reader.findRecords(bs.getDescription());
		if (matches.size() > 1) {
			throw new FastaWriterMultipleSequenceException(matches.size() + " records of " + reader.filePath()
					+ " have the header \"" + bs.getDescription() + "\".");
		}
		if (matches.isEmpty()) {
			append(bs, true, monitor);
		} else {
			int lineWidth = wrapOfFile();
			bs.checkResidues();
			replace(reader, matches.get(0), bs, lineWidth, monitor);
		}
		reader.parse(false, monitor);
	}

	private int wrapOfFile() throws IOException, FastaWriterIllegalWrapException {
		int lineWidth = lineWidth(reader.filePath(), reader.charset());
		if (lineWidth < 0) {
			throw new FastaWriterIllegalWrapException("The records of " + reader.filePath()
					+ " are wrapped at different line widths, so the width for a new record is unknown.");
		}
		return lineWidth;
	}

	/**
	 * The line width of the file's records: the length of the first line of a record that spans
	 * several lines. It is 0 when no record spans several lines and DEFAULT_LINE_WIDTH when the
	 * file has no sequence line, and -1 when the records do not share one width (a line other
	 * than a record's last differs from it, or a last line is longer).
	 */
	static int lineWidth(File file, Charset charset) throws IOException {
		if (!file.exists()) {
			return DEFAULT_LINE_WIDTH;
		}
		int width = 0;
		int longestLastLine = 0;
		int previous = -1;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith(">")) {
					longestLastLine = Math.max(longestLastLine, previous);
					previous = -1;
				} else if (!line.isEmpty()) {
					if (previous >= 0) {
						if (width == 0) {
							width = previous;
						} else if (previous != width) {
							return -1;
						}
					}
					previous = line.length();
				}
			}
		}
		longestLastLine = Math.max(longestLastLine, previous);
		if (width == 0) {
			return longestLastLine > 0 ? 0 : DEFAULT_LINE_WIDTH;
		}
		return longestLastLine <= width ? width : -1;
	}

	/**
	 * Writes '>' and the header, then the residues in lines of lineWidth (0: one line), each line
	 * ended by the separator. Empty residues give the header line alone.
	 */
	static void writeRecord(Writer writer, String header, CharSequence residues, int lineWidth, String separator,
			IProgressMonitor monitor) throws IOException {
		writer.write('>');
		writer.write(header);
		writer.write(separator);
		worked(monitor, header.length());
		int step = lineWidth > 0 ? lineWidth : Math.max(1, residues.length());
		for (int i = 0; i < residues.length(); i += step) {
			int end = Math.min(residues.length(), i + step);
			writer.append(residues, i, end);
			writer.write(separator);
			worked(monitor, end - i);
		}
	}

	/**
	 * Rewrites the reader's file with the record's header and sequence block replaced by the
	 * sequence. Everything else is copied byte for byte, through a temporary file.
	 */
	static void replace(FASTAReader reader, FASTAFileRecord record, BioSequence bs, int lineWidth,
			IProgressMonitor monitor) throws IOException {
		File file = reader.filePath();
		String separator = reader.lineSeparator();
		long blockEnd = record.sequenceOffset() + record.sequenceBytes();
		File temporary = temporaryFile(file);
		try {
			try (FileChannel in = new FileInputStream(file).getChannel();
					FileOutputStream out = new FileOutputStream(temporary)) {
				copy(in, 0, record.headerOffset(), out, monitor);
				Writer writer = new BufferedWriter(new OutputStreamWriter(out, reader.charset()));
				writeRecord(writer, bs.getDescription(), bs.getSequenceStringBuilder(), lineWidth, separator, monitor);
				writer.flush();
				copy(in, blockEnd, in.size() - blockEnd, out, monitor);
			}
			Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			temporary.delete();
		}
	}

	static File temporaryFile(File file) throws IOException {
		return File.createTempFile("fasta", ".tmp", file.getAbsoluteFile().getParentFile());
	}

	/** Copies count bytes from position of the channel to the end of out. */
	static void copy(FileChannel in, long position, long count, FileOutputStream out, IProgressMonitor monitor)
			throws IOException {
		FileChannel channel = out.getChannel();
		long done = 0;
		while (done < count) {
			long n = in.transferTo(position + done, count - done, channel);
			if (n <= 0) {
				throw new IOException("The file ended before byte " + (position + count) + ".");
			}
			done += n;
			worked(monitor, (int) n);
		}
	}

	private static boolean endsWithLineBreak(File file) throws IOException {
		if (file.length() == 0) {
			return true;
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			raf.seek(raf.length() - 1);
			int last = raf.read();
			return last == '\n' || last == '\r';
		}
	}

	private static void worked(IProgressMonitor monitor, int work) {
		if (monitor != null) {
			monitor.worked(work);
		}
	}
}
