package com.calvetro.csvUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CSVUtils2 for GFF: nine tab-separated columns with no quoting, '#' comment lines, and an
 * optional FASTA section at the end ("##FASTA" or a '>' line) that is not read.
 */
public class GFFUtils extends CSVUtils2 {

	/** The GFF columns, in file order: FeaturesModel reads "Feature" at index 2. */
	public static final List<String> HEADERS = List.of("SeqName", "Source", "Feature", "Start", "End", "Score",
			"Strand", "Frame", "Attributes");

	protected GFFUtils(File file, boolean verbose) {
		super(file, verbose);
		skipComments = true;
	}

	@Override
	protected char chooseSeparator() {
		return '\t';
	}

	/**
	 * Fields beyond the ninth stay in the Attributes column, so records never have more than nine.
	 */
	@Override
	protected List<String> readRecord(BufferedReader reader, char separator, char quote) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("##FASTA") || line.startsWith(">"))
				return null;
			if (!isSkipped(line))
				return new ArrayList<String>(Arrays.asList(line.split("\t", HEADERS.size())));
		}
		return null;
	}

	/** Always the nine GFF column names; the file has no header row. */
	@Override
	public List<String> getHeaders() {
		return new ArrayList<String>(HEADERS);
	}

	/**
	 * Every feature line with nine fields; a short line is padded with "".
	 */
	@Override
	public List<List<String>> getModel(boolean skipFirstRow, boolean trim) throws IOException, InterruptedException {
		return getRowsBuffered(HEADERS.size(), '\t', skipFirstRow, trim, null);
	}
}
