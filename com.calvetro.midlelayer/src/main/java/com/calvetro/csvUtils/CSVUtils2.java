package com.calvetro.csvUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Reads delimited text (CSV, TSV, GTF) one record at a time, so a large file is never held in
 * memory just to be counted. Blank lines are skipped everywhere, and lines starting with '#' in the
 * annotation files opened through createNewUtils. A field that starts with the quote character may
 * hold separators, doubled quotes and line breaks.
 */
public class CSVUtils2 {

	public static class LineCountNotDoneException extends Exception {
		private static final long serialVersionUID = 1L;

		public LineCountNotDoneException(String message) {
			super(message);
		}
	}

	public static class ColumnCountNotDoneException extends Exception {
		private static final long serialVersionUID = 1L;

		public ColumnCountNotDoneException(String message) {
			super(message);
		}
	}

	public static class SeparatorNotParsedException extends Exception {
		private static final long serialVersionUID = 1L;

		public SeparatorNotParsedException(String message) {
			super(message);
		}
	}

	/** Declared by callers alongside the others; nothing here throws it. */
	public static class DelimiterNotParsedException extends Exception {
		private static final long serialVersionUID = 1L;

		public DelimiterNotParsedException(String message) {
			super(message);
		}
	}

	public static class CannotOpenFileException extends Exception {
		private static final long serialVersionUID = 1L;

		public CannotOpenFileException(String message) {
			super(message);
		}
	}

	public static class HeadersNotParsedException extends Exception {
		private static final long serialVersionUID = 1L;

		public HeadersNotParsedException(String message) {
			super(message);
		}
	}

	/** Declared by callers alongside the others; nothing here throws it. */
	public static class CommentsNotParsedException extends Exception {
		private static final long serialVersionUID = 1L;

		public CommentsNotParsedException(String message) {
			super(message);
		}
	}

	/** Separators parse() tries, in order of preference. */
	private static final char[] SEPARATORS = { '\t', ';', ',', '|' };
	/** Records parse() reads to choose the separator. */
	private static final int SAMPLE_RECORDS = 20;
	/** As a quote character, turns quoting off. */
	private static final char NO_QUOTE = 0;

	protected final File file;
	protected final boolean verbose;
	protected boolean skipComments;
	protected char separator;
	protected char quote = '"';
	private boolean parsed;
	private int lineCount = -1;
	private int columnCount = -1;

	public CSVUtils2(File file) {
		this(file, false);
	}

	protected CSVUtils2(File file, boolean verbose) {
		this.file = file;
		this.verbose = verbose;
	}

	/**
	 * Utils for an annotation file: a GFFUtils when isGFF, else CSV rules. verbose prints what
	 * parse() found.
	 */
	public static CSVUtils2 createNewUtils(String path, boolean verbose, boolean isGFF) throws CannotOpenFileException {
		return createNewUtils(new File(path), verbose, isGFF);
	}

	public static CSVUtils2 createNewUtils(File file, boolean verbose, boolean isGFF) throws CannotOpenFileException {
		if (!file.isFile() || !file.canRead())
			throw new CannotOpenFileException("Cannot open file: " + file);
		CSVUtils2 utils = isGFF ? new GFFUtils(file, verbose) : new CSVUtils2(file, verbose);
		utils.skipComments = true;
		return utils;
	}

	/**
	 * Chooses the separator, then counts records and columns in one pass. The separator is the
	 * first of tab, ';', ',' and '|' found the same number of times in each of the first records;
	 * ',' when none is, as in a one-column file.
	 */
	public void parse() throws IOException, InterruptedException {
		separator = chooseSeparator();
		parseColumnCount(separator, quote, new NullProgressMonitor());
		parsed = true;
		if (verbose)
			System.out.println(file.getName() + ": " + lineCount + " records, " + columnCount
					+ " columns, separator '" + separator + "'");
	}

	protected char chooseSeparator() throws IOException {
		List<String> sample = new ArrayList<String>();
		try (BufferedReader reader = open()) {
			String line;
			while (sample.size() < SAMPLE_RECORDS && (line = reader.readLine()) != null) {
				if (!isSkipped(line))
					sample.add(line);
			}
		}
		for (char candidate : SEPARATORS) {
			int count = -1;
			for (String line : sample) {
				int found = countOutsideQuotes(line, candidate);
				if (found == 0 || (count != -1 && found != count)) {
					count = 0;
					break;
				}
				count = found;
			}
			if (count > 0)
				return candidate;
		}
		return ',';
	}

	private int countOutsideQuotes(String line, char candidate) {
		int count = 0;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == quote)
				quoted = !quoted;
			else if (c == candidate && !quoted)
				count++;
		}
		return count;
	}

	/** Number of records found by parse() or parseColumnCount(). */
	public int getLineCount() throws LineCountNotDoneException {
		if (lineCount < 0)
			throw new LineCountNotDoneException("The file has not been parsed");
		return lineCount;
	}

	/** Largest number of fields in a record, found by parse() or parseColumnCount(). */
	public int getColumnCount() throws ColumnCountNotDoneException {
		if (columnCount < 0)
			throw new ColumnCountNotDoneException("The columns have not been counted");
		return columnCount;
	}

	/** Counts records and columns with no quoting. */
	public void parseColumnCount(char separator, IProgressMonitor monitor) throws IOException, InterruptedException {
		parseColumnCount(separator, NO_QUOTE, monitor);
	}

	public void parseColumnCount(char separator, char quote, IProgressMonitor monitor)
			throws IOException, InterruptedException {
		int records = 0;
		int columns = 0;
		try (BufferedReader reader = open()) {
			List<String> record;
			while ((record = readRecord(reader, separator, quote)) != null) {
				records++;
				columns = Math.max(columns, record.size());
				checkCanceled(monitor);
			}
		}
		lineCount = records;
		columnCount = columns;
	}

	/** The fields of the first record. */
	public List<String> getHeaders() throws HeadersNotParsedException, IOException {
		if (!parsed)
			throw new HeadersNotParsedException("The file has not been parsed");
		try (BufferedReader reader = open()) {
			List<String> record = readRecord(reader, separator, quote);
			return record != null ? record : new ArrayList<String>();
		}
	}

	/**
	 * Every record, with the separator parse() found, as getRowsBuffered gives them.
	 */
	public List<List<String>> getModel(boolean skipFirstRow, boolean trim)
			throws SeparatorNotParsedException, IOException, InterruptedException {
		if (!parsed)
			throw new SeparatorNotParsedException("The file has not been parsed");
		return getRowsBuffered(columnCount, separator, quote, skipFirstRow, trim, new NullProgressMonitor());
	}

	/** getRowsBuffered with no quoting. */
	public List<List<String>> getRowsBuffered(int columnCount, char separator, boolean skipFirstRow, boolean trim,
			IProgressMonitor monitor) throws IOException, InterruptedException {
		return getRowsBuffered(columnCount, separator, NO_QUOTE, skipFirstRow, trim, monitor);
	}

	/**
	 * Every record, padded with "" to columnCount fields so any column below it can be read.
	 * skipFirstRow leaves out a header row; trim strips the spaces around each field.
	 */
	public List<List<String>> getRowsBuffered(int columnCount, char separator, char quote, boolean skipFirstRow,
			boolean trim, IProgressMonitor monitor) throws IOException, InterruptedException {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (BufferedReader reader = open()) {
			List<String> record;
			if (skipFirstRow)
				readRecord(reader, separator, quote);
			while ((record = readRecord(reader, separator, quote)) != null) {
				if (trim)
					record.replaceAll(String::trim);
				while (record.size() < columnCount)
					record.add("");
				rows.add(record);
				checkCanceled(monitor);
			}
		}
		return rows;
	}

	/**
	 * The next record's fields, or null at the end of the file. A quote still open at the end of
	 * the file closes there.
	 */
	protected List<String> readRecord(BufferedReader reader, char separator, char quote) throws IOException {
		String line;
		do {
			line = reader.readLine();
			if (line == null)
				return null;
		} while (isSkipped(line));

		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0;; i++) {
			if (i == line.length()) {
				if (!quoted || (line = reader.readLine()) == null)
					break;
				field.append('\n');
				i = -1;
				continue;
			}
			char c = line.charAt(i);
			if (quoted) {
				if (c != quote)
					field.append(c);
				else if (i + 1 < line.length() && line.charAt(i + 1) == quote)
					field.append(line.charAt(++i));
				else
					quoted = false;
			} else if (c == separator) {
				fields.add(field.toString());
				field.setLength(0);
			} else if (c == quote && quote != NO_QUOTE && field.length() == 0) {
				quoted = true;
			} else {
				field.append(c);
			}
		}
		fields.add(field.toString());
		return fields;
	}

	protected boolean isSkipped(String line) {
		return line.isBlank() || (skipComments && line.startsWith("#"));
	}

	/** UTF-8, with bytes that are not UTF-8 (as in a Latin-1 export) read as U+FFFD, not an error. */
	protected BufferedReader open() throws IOException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
	}

	private static void checkCanceled(IProgressMonitor monitor) throws InterruptedException {
		if (monitor != null && monitor.isCanceled())
			throw new InterruptedException();
	}
}
