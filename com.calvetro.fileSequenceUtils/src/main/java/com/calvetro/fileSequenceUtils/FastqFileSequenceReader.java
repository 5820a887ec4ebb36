package com.calvetro.fileSequenceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FastqFileSequenceReader {
	private BufferedReader reader;

	public FastqFileSequenceReader(File fileInput) throws IOException {
		reader = new BufferedReader(new FileReader(fileInput));
	}

	/**
	 * One four-line record (@header, sequence, '+' line, quality) per call, null once input ends.
	 * Blank lines between records are skipped.
	 */
	public FastqSequence readSequence() throws IOException {
		String header = nextLine();
		if (header == null)
			return null;
		String sequence = nextLine();
		nextLine(); // the '+' separator
		String quality = nextLine();
		if (sequence == null)
			throw new IOException("Truncated FASTQ record: " + header);
		return new FastqSequence(header, sequence, quality == null ? "" : quality);
	}

	private String nextLine() throws IOException {
		String line;
		while ((line = reader.readLine()) != null && line.trim().isEmpty())
			;
		return line;
	}

	public void close() throws IOException {
		reader.close();
	}
}
