/*
 * Searches every sequence of a FASTA file for exact, case-sensitive occurrences of one motif and
 * writes each hit as a tab-separated row of sequence name, motif, start and end. run opens a
 * 100-tick task and findMotifsInFileTime does the work. It counts the sequences first, only to
 * size the progress steps, then writes the header row and reads the sequences one at a time. Each
 * sequence goes to findMotifsExactInSequenceTime with the shared writer. Cancellation stops the
 * scan by throwing InterruptedException, and the reader and writer are closed on the way out.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.fileSequenceUtils.SequenceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FindMotifsInFileTimeRunnable implements IRunnableWithProgress {

	private final String TITLE = "Find motifs";
	private String motif;
	private boolean partialMatch = false;
	private File fileInput;
	private File fileOutput;
	private int minSimilarity;

	public FindMotifsInFileTimeRunnable(File fileInput, String motif, int minSimilarity, boolean partialMatch, File fileOutput) {
		this.fileInput = fileInput;
		this.motif = motif;
		this.minSimilarity = minSimilarity;
		this.partialMatch = partialMatch;
		this.fileOutput = fileOutput;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(TITLE, 100);
		try {
			findMotifsInFileTime(monitor);
		} catch (IOException e) {
			e.printStackTrace();
			throw new InvocationTargetException(e);
		}
		monitor.done();
	}

	private void findMotifsInFileTime(IProgressMonitor monitor) throws IOException, InterruptedException {

		// Example: 5000 sequences give stepSize 50, so one tick and one subtask update follow
		// every 50 sequences.
		int sequencesInFile = SequenceUtils.countSequences(fileInput);
		int stepSize = 1;
		if (sequencesInFile > 100) {
			stepSize = sequencesInFile / 100;
		}
		int counterSteps = 0;

		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		try {

			FastaSequence seq;

			initOutputFile(writer);

			while ((seq = reader.readSequence()) != null) {
				findMotifsExactInSequenceTime(seq, writer);
				counterSteps++;
				if (counterSteps % stepSize == 0) {
					monitor.worked(1);
					monitor.subTask(NumberFormat.getInstance().format(counterSteps) + " sequences parsed.");
				}

				// Checked after every sequence; the InterruptedException is not caught in run, so
				// it reaches the caller as is.
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
			}

		} finally {
			reader.close();
			writer.close();
		}
	}

	private void findMotifsExactInSequenceTime(FastaSequence sequence, BufferedWriter writer) throws IOException {

		int fromIndex = 0;
		// an empty motif would match at every index without advancing
		int position = motif.isEmpty() ? -1 : sequence.getSequence().indexOf(motif, fromIndex);

		// Restarting one past each hit finds overlapping hits: in "AAAA" the motif "AA" gives rows
		// 1-2, 2-3 and 3-4.
		while (position != -1) { // Found
			// Every '>' in the name is removed, not only the leading one.
			writer.append(sequence.getName().replace(">", ""));
			writer.append("\t");
			writer.append(motif);
			writer.append("\t");
			// Start is 1-based and end is inclusive: a hit at index 0 of a 3-letter motif is
			// written as 1 and 3.
			writer.append(String.valueOf(position + 1));
			writer.append("\t");
			writer.append(String.valueOf(position + motif.length()));
			writer.append("\n");

			fromIndex = position + 1;
			position = sequence.getSequence().indexOf(motif, fromIndex);
		}

	}

	/**
	 * Writes the header row, which ends with a tab before the line break.
	 */
	private void initOutputFile(BufferedWriter writer) throws IOException {
		writer.append("sequence");
		writer.append("\t");
		writer.append("motif");
		writer.append("\t");
		writer.append("start");
		writer.append("\t");
		writer.append("end");
		writer.append("\t");
		writer.append("\n");
	}

}
