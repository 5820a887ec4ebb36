/*
 * Splits each record of one or more FASTA files into consecutive blocks of about blockSize
 * characters and writes the blocks out as new numbered records. run walks the file list and hands
 * each input to ReadFastaFile. ReadFastaFile gathers each record's lines, drops the line breaks
 * and passes the header and data to ProcessSeq. ProcessSeq gets the blocks from parse_sequence,
 * checks that they rejoin to the input, and writes them with export_blocks. A cut is placed only
 * where no 'N', 'a', 'g', 'c' or 't' lies within padding characters on either side; the search
 * goes backward from blockSize first and then forward.
 */
package com.calvetro.seqeditor.jobs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Runs off the UI thread as an Eclipse job; the fields are set only in the constructor and are
 * read by run and the split helpers.
 */
public class SplitByGapJob extends Job {
	private File[] fileList;
	private File outputDir;
	private int blockSize;
	/**
	 * Number of characters on each side of a cut that must hold none of 'N', 'a', 'g', 'c' and
	 * 't'; it is also the step size of the backward and forward searches.
	 */
	private int padding;
	private boolean replaceOriginals;

	public SplitByGapJob(File[] fileList, int blockSize, int padding,
			File outputDir, boolean replaceOriginals) {
		super("Split Sequences");
		this.fileList = fileList;
		this.blockSize = blockSize;
		this.outputDir = outputDir;
		this.padding = padding;
		this.replaceOriginals = replaceOriginals;

		// done fires on every outcome, including error and cancel, so the finished message appears
		// in each case; asyncExec moves the dialog onto the UI thread, because SWT widgets may
		// only be used there.
		addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				PlatformUI
						.getWorkbench()
						.getDisplay()
						.asyncExec(
								new Runnable() {
									public void run() {
										MessageDialog
												.openInformation(
														PlatformUI
																.getWorkbench()
																.getActiveWorkbenchWindow()
																.getShell(),
														"Split sequences",
														"Splitting sequences finished");

									}
								});
			}

		});

	}

	/**
	 * Holds a header and its data; ReadFastaFile fills it, but ProcessSeq receives the strings
	 * directly.
	 */
	class FastaRec {
		public String name;
		public String Data;
	}

	/**
	 * Returns false on any read or write error so that run can fail the job. The output is opened,
	 * which truncates it, before the input is read, so the two must not be the same file.
	 */
	private boolean ReadFastaFile(File fastaFile, File matchFile) {
		try {
			BufferedWriter writerMatch = new BufferedWriter(new FileWriter(
					matchFile));
			BufferedReader br = new BufferedReader(new FileReader(fastaFile));
			String line = br.readLine();
			String seqHead = null;
			FastaRec newRec = new FastaRec();
			StringBuilder sb = new StringBuilder();
			while (line != null) {
				// A new header closes the record gathered so far; the first header has nothing to
				// close.
				if (line.startsWith(">")) {
					if (seqHead != null) {
						String seqData = sb.toString();
						sb = new StringBuilder();
						newRec.name = seqHead;
						newRec.Data = seqData;
						ProcessSeq(seqHead, seqData.replace("\n", ""),
								writerMatch);
					}
					seqHead = line;
				} else {
					// Lines are kept with "\n" while gathering; the breaks are removed only when
					// the record is handed to ProcessSeq.
					sb.append(line + "\n");
				}
				line = br.readLine();
			}

			// The last record has no header after it, so it is flushed here once input ends.
			if (seqHead != null) {
				String seqData = sb.toString();
				newRec.name = seqHead;
				newRec.Data = seqData;
				ProcessSeq(seqHead, seqData.replace("\n", ""), writerMatch);
			}
			if (writerMatch != null)
				writerMatch.close();
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace(System.out);
			e.printStackTrace();
			return false;
		} catch (IOException ioe) {
			ioe.printStackTrace(System.out);
			ioe.printStackTrace();
			return false;
		}
		return true;
	}

	private void ProcessSeq(String seqHead, String seqData,
			BufferedWriter writerMatch) throws IOException {
		ArrayList<String> list_blocks = parse_sequence(seqHead, seqData);
		// A failed check is only printed; the blocks are still written.
		if (!check_sequence_integrity(seqData, list_blocks))
			System.out.println("Integrity check failed for: " + seqHead);
		export_blocks(writerMatch, seqHead, list_blocks);
	}

	/**
	 * Each block header is the input header, including its leading '>', plus "_1", "_2" and so on,
	 * so ">chr1" gives ">chr1_1", ">chr1_2".
	 */
	private void export_blocks(BufferedWriter writerMatch, String seqHead,
			ArrayList<String> list_blocks) throws IOException {
		int counter = 1;
		for (String block : list_blocks) {
			writerMatch.write(seqHead + "_" + counter + "\n");
			writerMatch.write(block + "\n");
			counter++;

		}
	}

	/**
	 * True only when the blocks, joined in order, give back the input exactly, so no character was
	 * lost or repeated at a cut.
	 */
	private boolean check_sequence_integrity(String seqData,
			ArrayList<String> list_blocks) {
		StringBuilder sb = new StringBuilder();
		for (String block : list_blocks) {
			sb.append(block);
		}
		if (seqData.equals(sb.toString()))
			return true;
		else
			return false;
	}

	// Cuts the sequence into blocks near blockSize, only at positions with no
	// N/a/g/c/t within padding on either side
	private ArrayList<String> parse_sequence(String seqHead, String seqData) {
		// Example with blockSize 100 and padding 5: rewinding from 100 scans 95..99; a 't' at 97
		// moves the candidate to 92, which is accepted once 87..91 and 92..96 are both clear. The
		// block is cut there, and the search starts again at blockSize in the remainder until no
		// more than blockSize characters are left.
		ArrayList<String> list_blocks = new ArrayList<String>();
		int seq_len = seqData.length();
		// Data shorter than blockSize, an empty string included, stays one block; data of exactly
		// blockSize takes the else branch, skips the loop and also stays one block.
		if (seq_len < blockSize) {
			list_blocks.add(seqData);
			return list_blocks;
		} else {
			while (seq_len > blockSize) {
				boolean valid_before = false;
				boolean valid_after = false;
				int start = blockSize;
				// Each rewind step moves back by at least padding, clamped at 0, so this loop ends
				// by the time start reaches 0. With padding 0, both checks see empty windows and
				// pass at once.
				while (start > 0 && (!valid_before || !valid_after)) {
					start = rewind_sequence(seqData, start);
					valid_before = is_valid_before(seqData, start);
					valid_after = is_valid_after(seqData, start);
				}

				// No clear cut was found at or beyond padding, so the search goes forward instead;
				// forward_sequence never returns a position past the end, which bounds this loop.
				if (start == 0 || start < padding) {
					valid_before = false;
					valid_after = false;
					while (start < seqData.length() && (!valid_before || !valid_after)) {
						start = forward_sequence(seqData, start);
						valid_before = is_valid_before(seqData, start);
						valid_after = is_valid_after(seqData, start);
					}
				}

				// A cut at 0 would give an empty block and leave seqData unchanged, so the loop
				// would never end; the whole remainder becomes one block instead.
				if (start == 0)
					start = seqData.length();
				list_blocks.add(seqData.substring(0, start));
				seqData = seqData.substring(start);
				seq_len = seqData.length();
			}
			// A forward search that reaches the end leaves an empty remainder, which is not added
			// as a block.
			if (seqData.length() > 0)
				list_blocks.add(seqData);
			return list_blocks;
		}
	}

	/**
	 * Returns a candidate ahead of index, clamped to the sequence length.
	 */
	private int forward_sequence(String sequence, int index) {
		int end = index + padding;
		if (end > sequence.length())
			end = sequence.length();
		for (int i = end; i < index; i--) {
			if (sequence.charAt(i) == 'N' || sequence.charAt(i) == 'a'
					|| sequence.charAt(i) == 'g'
					|| sequence.charAt(i) == 'c'
					|| sequence.charAt(i) == 't') {
				end = i + padding;
				if (end > sequence.length())
					end = sequence.length();
				return end;
			}
		}
		end += padding;
		if (end > sequence.length())
			end = sequence.length();
		return end;

	}

	/**
	 * True when the padding characters from index onward, cut short at the end, hold none of the
	 * flagged letters; uppercase A, G, C, T and lowercase 'n' do not block a cut.
	 */
	private boolean is_valid_after(String sequence, int index) {
		int end = index + padding;
		if (end > sequence.length())
			end = sequence.length();
		for (int i = index; i < end; i++) {
			if (sequence.charAt(i) == 'N' || sequence.charAt(i) == 'a'
					|| sequence.charAt(i) == 'g'
					|| sequence.charAt(i) == 'c'
					|| sequence.charAt(i) == 't') {
				return false;
			}
		}
		return true;
	}

	/**
	 * The same test for the padding characters just before index, cut short at 0.
	 */
	private boolean is_valid_before(String sequence, int index) {
		int start = index - padding;
		if (start < 0)
			start = 0;
		for (int i = start; i < index; i++) {
			if (sequence.charAt(i) == 'N' || sequence.charAt(i) == 'a'
					|| sequence.charAt(i) == 'g'
					|| sequence.charAt(i) == 'c'
					|| sequence.charAt(i) == 't') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scans the padding characters before index from the left; at the first flagged letter it
	 * returns that position minus padding, otherwise index minus padding, both clamped at 0.
	 */
	private int rewind_sequence(String sequence, int index) {
		int start = index - padding;
		if (start < 0)
			start = 0;
		for (int i = start; i < index; i++) {
			if (sequence.charAt(i) == 'N' || sequence.charAt(i) == 'a'
					|| sequence.charAt(i) == 'g'
					|| sequence.charAt(i) == 'c'
					|| sequence.charAt(i) == 't') {
				start = i - padding;
				if (start < 0)
					start = 0;
				return start;
			}
		}
		start = index - padding;
		if (start < 0)
			start = 0;
		return start;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(super.getName(), fileList.length);
		for (int i = 0; i < fileList.length; i++) {
			monitor.subTask("Splitting: " + fileList[i]);
			File inputFile = fileList[i];

			// The output keeps the input's file name, placed inside outputDir.
			File matchFile = new File(outputDir + "/"
					+ FilenameUtils.getName(fileList[i].getName()));

			// A file that could not be read or written is not copied over its input, and fails
			// the job.
			if (!ReadFastaFile(inputFile, matchFile))
				return new Status(IStatus.ERROR, "com.calvetro.seqeditor", "Failed splitting " + inputFile);
			if (replaceOriginals) {
				try {
					// Copying and then deleting replaces the input and leaves no extra file in
					// outputDir.
					FileUtils.copyFile(matchFile, fileList[i]);
					FileUtils.deleteQuietly(matchFile);
				} catch (IOException e) {
					e.printStackTrace();
					return new Status(IStatus.ERROR, "com.calvetro.seqeditor", "Failed replacing " + inputFile, e);
				}
			}
			// Cancellation is checked only between files, so a file that has started is always
			// finished.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			monitor.worked(1);

		}
		monitor.done();
		return Status.OK_STATUS;
	}
}
