/*
 * Finds motifs in the sequences of one or more FASTA or FASTQ files, writes per-file output and
 * builds a map of matches. Motifs are either plain strings, matched case-insensitively and with
 * overlaps, or regular expressions compiled once in the constructor and matched without overlaps.
 * For each input file, run calls scanFasta or scanFastq, which rebuild the records and pass each
 * one to a check method. That method collects MotifRange objects, counts the sequence if any range
 * exists, writes it according to exportMode and stores its ranges under the record's name.
 * exportMode 1 writes whole records, 2 writes records with the matched regions cut out, 3 writes a
 * tab-separated report, and any other value only counts and maps.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.FilenameUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FindMotifsRunnable implements IRunnableWithProgress {

	private File[] inputFile;
	private File outputFolder;
	private List<String> listMotifsSearchStrings;
	private boolean regexp;
	private boolean isFastq = false;
	private List<Pattern> listPatternMotifs;
	/**
	 * Not reset by run, so it accumulates over all files and all runs of this instance.
	 */
	private int countMatchingSequences = 0;
	private int exportMode = 1;

	/**
	 * Keys are the full header lines, with '>' for FASTA and '@' for FASTQ; a later record with
	 * the same name, even from another file, replaces the earlier entry.
	 */
	private Map<String, List<MotifRange>> mapAllMotifRangesInFile = null;

	public FindMotifsRunnable(File[] inputFile, File outputFolder, List<String> listMotifsSearchStrings, boolean regexp,
			boolean isFastq, int exportMode) {
		this.inputFile = inputFile;
		this.outputFolder = outputFolder;
		this.listMotifsSearchStrings = listMotifsSearchStrings;
		this.regexp = regexp;
		this.exportMode = exportMode;
		setFastq(isFastq);
		// Empty strings are skipped here, so they never become patterns.
		if (regexp) {
			listPatternMotifs = new ArrayList<Pattern>();
			for (String m : listMotifsSearchStrings) {
				if (!m.isEmpty())
					listPatternMotifs.add(Pattern.compile(prepareRegexpMotif(m)));
			}

		}

	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// A new map is made for each run, so getFileMotifRanges returns null until run has
		// started.
		mapAllMotifRangesInFile = new HashMap<String, List<MotifRange>>();
		monitor.beginTask("Find motifs", inputFile.length);
		for (File f : inputFile) {
			monitor.subTask("Processing file: " + f.getName());
			if (isFastq) {
				try {
					scanFastq(f);
				} catch (IOException e1) {
					throw new InvocationTargetException(e1);
				}
			} else { // Fasta
				try {
					scanFasta(f);
				} catch (IOException e) {
					throw new InvocationTargetException(e);
				}
			}
			monitor.worked(1);
			// Cancellation is checked only after a whole file has been processed.
			if (monitor.isCanceled())
				throw new InterruptedException();
		}

		monitor.done();
	}

	public Map<String, List<MotifRange>> getFileMotifRanges() {
		return mapAllMotifRangesInFile;
	}

	private void scanFasta(File fastaFile) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(fastaFile));
		// The output goes into outputFolder as the input's base name plus "_motifs." plus its
		// extension, or plus "_motifs.tsv" in report mode; the file is created even when nothing
		// matches.
		String outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBasename(fastaFile.getName())
				+ "_motifs." + FilenameUtils.getExtension(fastaFile.getName());
		if (exportMode == 3) {
			outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBasename(fastaFile.getName())
					+ "_motifs" + ".tsv";
		}
		BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputName)));

		String line;
		// Sequence lines are joined across line breaks. The first header only resets the builder,
		// because lastSequenceName is still null, so lines before the first header are dropped.
		String lastSequenceName = null;
		StringBuilder builderCurrent = new StringBuilder();

		try {
			if (exportMode == 3) writer.append("Sequence\tMotif\tRegion\n");
			while ((line = reader.readLine()) != null) {
				if (!line.isEmpty()) {
					if (line.charAt(0) == '>') {
						if (lastSequenceName != null) {
							checkMotifAndWriteFastaOutput(lastSequenceName, builderCurrent.toString(), writer);
						}
						builderCurrent = new StringBuilder();
						lastSequenceName = line;
					} else {
						builderCurrent.append(line);
					}
				}
			}
			// Checks the last record, which no following header triggers; a file without any
			// header passes a null name here.
			checkMotifAndWriteFastaOutput(lastSequenceName, builderCurrent.toString(), writer);

		} finally {
			reader.close();
			writer.close();
		}

	}

	/**
	 * Doubles each backslash, so backslash escapes become literal backslashes while other regex
	 * symbols stay active: "A.G" still matches "ACG", but "A\d" only matches the text "A\d".
	 */
	private String prepareRegexpMotif(String motif) {
		return motif.replace("\\", "\\\\");
	}

	public void setFastq(boolean isFastq) {
		this.isFastq = isFastq;
	}

	public int getCountMatchingSequences() {
		return countMatchingSequences;
	}

	private void checkMotifAndWriteFastqOutput(String sequenceName, String sequence, String separator, String quality,
			BufferedWriter writer) throws IOException {
		List<MotifRange> listMotifRanges = null;

		if (regexp)
			listMotifRanges = hasMotifRegexp(sequence, listPatternMotifs);
		else
			listMotifRanges = hasMotif(sequence, listMotifsSearchStrings);

		// A sequence counts once however many ranges it has.
		if (listMotifRanges != null && listMotifRanges.size() > 0) {
			countMatchingSequences++;

			if (exportMode != 0 && writer == null) {
				writer = new BufferedWriter(new FileWriter(outputFolder));
				if (exportMode == 3) writer.append("Sequence\tMotif\tRegion\n");
			}

			if (exportMode == 1) {
				exportFastqFull(writer, sequenceName, sequence, separator, quality);
			} else if (exportMode == 2) {
				exportFastqTrim(writer, sequenceName, sequence, separator, quality, listMotifRanges);
			} else if (exportMode == 3) {
				exportFastqReport(writer, sequenceName, listMotifRanges);
			}

			mapAllMotifRangesInFile.put(sequenceName, listMotifRanges);
		}
	}

	private void checkMotifAndWriteFastaOutput(String sequenceName, String sequence, BufferedWriter writer)
			throws IOException {

		List<MotifRange> listMotifRanges = null;

		if (regexp)
			listMotifRanges = hasMotifRegexp(sequence, listPatternMotifs);
		else
			listMotifRanges = hasMotif(sequence, listMotifsSearchStrings);

		if (listMotifRanges != null && listMotifRanges.size() > 0) {
			countMatchingSequences++;

			if (exportMode == 1) {
				exportFastaFull(writer, sequenceName, sequence);
			} else if (exportMode == 2) {
				exportFastaTrim(writer, sequenceName, sequence, listMotifRanges);
			} else if (exportMode == 3) {
				exportFastaReport(writer, sequenceName, listMotifRanges);
			}
			mapAllMotifRangesInFile.put(sequenceName, listMotifRanges);
		}
	}

	private void exportFastqFull(BufferedWriter writer, String name, String sequence, String separator, String quality)
			throws IOException {
		writer.append(name + "\n");
		writer.append(sequence + "\n");
		writer.append(separator + "\n");
		writer.append(quality + "\n");
	}

	public static void exportFastaFull(BufferedWriter writer, String name, String sequence) throws IOException {
		writer.append(name + "\n");
		writer.append(sequence + "\n");
	}

	/**
	 * Each matched range is overwritten with '%' of its getLength() size rather than deleted, so
	 * when that equals end minus start the later ranges still index the original positions; all
	 * '%' are removed only at the end.
	 */
	public static void exportFastaTrim(BufferedWriter writer, String name, String sequence,
			List<MotifRange> listMotifRanges) throws IOException {
		StringBuilder builder = new StringBuilder(sequence);
		MotifRange currentRange;
		for (int i = 0; i < listMotifRanges.size(); i++) {
			currentRange = listMotifRanges.get(i);
			builder.replace(currentRange.getStart(), currentRange.getEnd(),
					exportFastaTrimReplaceString(currentRange.getLength(), '%'));
		}

		writer.append(name + "\n");
		writer.append(builder.toString().replace("%", "") + "\n");
	}

	private void exportFastqTrim(BufferedWriter writer, String name, String sequence, String separator, String quality,
			List<MotifRange> listMotifRanges) throws IOException {
		// The same ranges are cut from the quality string so that it stays the same length as the
		// sequence. Quality characters run from '!' to '~', '%' among them, so its cut ranges are
		// marked with '\0' instead.
		StringBuilder builderSequence = new StringBuilder(sequence);
		StringBuilder builderQuality = new StringBuilder(quality);
		MotifRange currentRange;
		for (int i = 0; i < listMotifRanges.size(); i++) {
			currentRange = listMotifRanges.get(i);
			builderSequence.replace(currentRange.getStart(), currentRange.getEnd(),
					exportFastaTrimReplaceString(currentRange.getLength(), '%'));
			builderQuality.replace(currentRange.getStart(), currentRange.getEnd(),
					exportFastaTrimReplaceString(currentRange.getLength(), '\0'));
		}

		writer.append(name + "\n");
		writer.append(builderSequence.toString().replace("%", "") + "\n");
		writer.append(separator + "\n");
		writer.append(builderQuality.toString().replace("\0", "") + "\n");
	}

	private static String exportFastaTrimReplaceString(int length, char fillChar) {
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			builder.append(fillChar);
		}

		return builder.toString();
	}

	/**
	 * Start and end are as the search methods build them, 0-based with end exclusive: a match on
	 * the first two bases is written as "0-2".
	 */
	public static void exportFastaReport(BufferedWriter writer, String name, List<MotifRange> listMotifRanges)
			throws IOException {
		for (MotifRange mr : listMotifRanges) {
			writer.append(name + "\t" + mr.getMotif() + "\t" + mr.getStart() + "-" + mr.getEnd() + "\n");
		}
	}

	private void exportFastqReport(BufferedWriter writer, String name, List<MotifRange> listMotifRanges)
			throws IOException {
		for (MotifRange mr : listMotifRanges) {
			writer.append(name + "\t" + mr.getMotif() + "\t" + mr.getStart() + "-" + mr.getEnd() + "\n");
		}
	}

	/**
	 * Expects every record to be four lines with no wrapping: a non-empty line is taken as the
	 * name and the next three lines as sequence, separator and quality. Blank lines between
	 * records are skipped.
	 */
	private void scanFastq(File fileFastq) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(fileFastq));

		String outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBasename(fileFastq.getName())
				+ "_motifs." + FilenameUtils.getExtension(fileFastq.getName());
		if (exportMode == 3) {
			outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBasename(fileFastq.getName())
					+ "_motifs" + ".tsv";
		}
		BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputName)));

		String line;
		String name = "";
		String sequence = "";
		String separator = "";
		String quality = "";
		try {
			while ((line = reader.readLine()) != null) {
				if (!line.isEmpty()) {
					// @SRR310747.1 EIXKN:06564:01162 length=51
					name = line;
					sequence = reader.readLine();
					separator = reader.readLine();
					quality = reader.readLine();
					checkMotifAndWriteFastqOutput(name, sequence, separator, quality, writer);
				}
			}
		} finally {
			reader.close();
			writer.close();
		}

	}

	/**
	 * Both strings are uppercased, and searching again from one past each hit keeps overlaps:
	 * "acgacg" with "CG" gives ranges 1-3 and 4-6, labelled with the motif as given.
	 */
	private List<MotifRange> hasMotif(String sequence, List<String> listMotifs) {
		List<MotifRange> listMotifRanges = new ArrayList<MotifRange>();
		for (String m : listMotifs) {
			// An empty motif is found at every position, even at the end, so it is skipped as in
			// the regular expression search.
			if (m.isEmpty())
				continue;
			int pos = sequence.toUpperCase().indexOf(m.toUpperCase());
			while (pos >= 0) {
				listMotifRanges.add(new MotifRange(m, pos, pos + m.length()));
				pos = sequence.toUpperCase().indexOf(m.toUpperCase(), pos + 1);
			}
		}
		return listMotifRanges;
	}

	/**
	 * Ranges are labelled with the pattern's source text, so doubled backslashes appear in the
	 * report.
	 */
	private List<MotifRange> hasMotifRegexp(String sequence, List<Pattern> patternMotifs) {
		List<MotifRange> listMotifRanges = new ArrayList<MotifRange>();
		for (int i = 0; i < patternMotifs.size(); i++) {
			Pattern currentPattern = patternMotifs.get(i);
			Matcher matcher = currentPattern.matcher(sequence);
			int pos = 0;
			// find(pos) resets the matcher and searches from pos. Starting the next search at the
			// previous match's end gives non-overlapping hits: "AA" in "AAAA" gives 0-2 and 2-4
			// only. The length check means no match is tried at the very end.
			while (pos < sequence.length() && matcher.find(pos)) {
				listMotifRanges.add(new MotifRange(currentPattern.toString(), matcher.start(), matcher.end()));
				// continue after the match; an empty match still advances by one
				pos = Math.max(matcher.end(), pos + 1);
			}
		}
		return listMotifRanges;
	}
}
