package com.calvetro.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

/**
 * Reads the headers of a FASTA file and copies chosen records to a new file. Records are copied
 * line by line as they are in the input, ending each line with "\n"; lines before the first header
 * are ignored. I/O errors, a missing input file among them, are thrown as UncheckedIOException.
 */
public class FastaUtils {
	/** Maps every byte to one char, so any input is read and copied unchanged. */
	private static final Charset CHARSET = StandardCharsets.ISO_8859_1;

	/**
	 * Cuts the sequence into lines of width characters joined by "\n", with no trailing newline.
	 * A sequence no longer than width, or a width below 1, is returned unchanged.
	 */
	public static String formatSequence(String sequence, int width) {
		if (width < 1 || sequence.length() <= width)
			return sequence;
		StringBuilder builder = new StringBuilder(sequence.length() + sequence.length() / width);
		for (int i = 0; i < sequence.length(); i += width) {
			if (i > 0)
				builder.append('\n');
			builder.append(sequence, i, Math.min(i + width, sequence.length()));
		}
		return builder.toString();
	}

	/**
	 * Every header line, '>' included, in file order: its length is the record count.
	 */
	public String[] getDefList(String inputFile) {
		List<String> defs = new ArrayList<String>();
		try (BufferedReader reader = Files.newBufferedReader(Paths.get(inputFile), CHARSET)) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(">"))
					defs.add(line);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return defs.toArray(new String[defs.size()]);
	}

	/**
	 * Writes records start to start+length-1 (1-based) to outputFile.
	 */
	public void splitSequences(String inputFile, int start, int length, String outputFile) {
		copyRecords(inputFile, outputFile, (index, header) -> index >= start && index < start + length);
	}

	/**
	 * Writes the records from start (1-based) to the end of the file.
	 */
	public void splitSequences(String inputFile, int start, String outputFile) {
		copyRecords(inputFile, outputFile, (index, header) -> index >= start);
	}

	/**
	 * Writes, in file order, every record whose header line (as getDefList returns it) is in
	 * defList. An empty defList gives an empty file.
	 */
	public void getSequencesFromDefList(String[] defList, String inputFile, String outputFile) {
		Set<String> defs = new HashSet<String>(Arrays.asList(defList));
		copyRecords(inputFile, outputFile, (index, header) -> defs.contains(header));
	}

	/**
	 * Copies the records that wanted accepts, given their 1-based index and header line.
	 */
	private void copyRecords(String inputFile, String outputFile, BiPredicate<Integer, String> wanted) {
		try (BufferedReader reader = Files.newBufferedReader(Paths.get(inputFile), CHARSET);
				BufferedWriter writer = Files.newBufferedWriter(Paths.get(outputFile), CHARSET)) {
			int index = 0;
			boolean copying = false;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(">"))
					copying = wanted.test(++index, line);
				if (copying) {
					writer.write(line);
					writer.write('\n');
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
