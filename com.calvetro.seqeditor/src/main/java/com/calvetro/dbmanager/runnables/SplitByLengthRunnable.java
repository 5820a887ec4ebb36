/*
 * Sorts the records of each input FASTA file by sequence length against a threshold. Matching and
 * non-matching records go to separate files in the output directory, or one set is written back
 * over the input. run calls processFile once per input file and stops on the first IOException, or
 * on cancel between files. processFile opens the writers that the export mode and replace flag
 * call for and streams the records once. It then closes everything and, when replacing, copies the
 * result over the input.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SplitByLengthRunnable implements IRunnableWithProgress
{
	private File[] inputFiles;
	private File outputFile;
	public static String TITLE = "Split files by sequence length";

	/**
	 * Comparison modes. LOWER and HIGHER are inclusive, and any other value leaves every record
	 * non-matching.
	 */
	public static int COMPARE_MODE_EQUAL = 1;
	public static int COMPARE_MODE_LOWER = 2;
	public static int COMPARE_MODE_HIGHER = 3;
	private int sequenceLength;
	private int compareMode = COMPARE_MODE_EQUAL;

	/**
	 * BOTH only produces output when replaceOriginals is false.
	 */
	public static int OUTPUT_MODE_MATCHING = 1;
	public static int OUTPUT_MODE_NON_MATCHING = 2;
	public static int OUTPUT_MODE_BOTH = 3;
	private int exportMode = OUTPUT_MODE_MATCHING;

	private boolean replaceOriginals = false;

	/**
	 * Constructor
	 *
	 * @param inputFiles
	 * @param outputFile
	 */
	public SplitByLengthRunnable(File[] inputFiles, File outputFile, int sequenceLength, int compareMode, int exportMode,
			boolean replaceOriginals)
	{
		this.inputFiles = inputFiles;
		this.outputFile = outputFile;
		this.sequenceLength = sequenceLength;
		this.compareMode = compareMode;
		this.exportMode = exportMode;
		this.replaceOriginals = replaceOriginals;
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask(TITLE, inputFiles.length); //$NON-NLS-1$

		for (File file : inputFiles)
		{
			try
			{
				processFile(file);
			}
			catch (IOException e)
			{
				throw new InvocationTargetException(e);
			}
			monitor.worked(1);
			// Cancellation is checked only after a file is complete.
			if (monitor.isCanceled())
			{
				throw new InterruptedException();
			}
		}
		monitor.done();
	}

	private void processFile(File fileInput) throws IOException
	{
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		String extension = FilenameUtils.getExtension(fileInput.getName());
		// Example: "reads.fa" gives "reads_matching.fa".
		String outputMatchingFileName = outputFile.getAbsolutePath() + "/"
				+ FilenameUtils.getBaseName(fileInput.getName()) + "_matching." + extension;
		String outputNonMatchingFileName = outputFile.getAbsolutePath() + "/"
				+ FilenameUtils.getBaseName(fileInput.getName()) + "_non_matching." + extension;
		BufferedWriter writerMatching = null;
		BufferedWriter writerNonMatching = null;

		// When replacing, only one set can overwrite the input, so OUTPUT_MODE_BOTH opens no
		// writer and the input is left unchanged.
		if (replaceOriginals)
		{
			if (exportMode == OUTPUT_MODE_MATCHING)
				writerMatching = new BufferedWriter(new FileWriter(new File(outputMatchingFileName)));
			else if (exportMode == OUTPUT_MODE_NON_MATCHING)
				writerNonMatching = new BufferedWriter(new FileWriter(new File(outputNonMatchingFileName)));

		}
		else
		{
			if (exportMode == OUTPUT_MODE_MATCHING || exportMode == OUTPUT_MODE_BOTH)
				writerMatching = new BufferedWriter(new FileWriter(new File(outputMatchingFileName)));
			if (exportMode == OUTPUT_MODE_NON_MATCHING || exportMode == OUTPUT_MODE_BOTH)
				writerNonMatching = new BufferedWriter(new FileWriter(new File(outputNonMatchingFileName)));
		}

		FastaSequence sequence;

		while ((sequence = reader.readSequence()) != null)
		{
			boolean matches = false;
			// Example with sequenceLength 100: a 100-residue record matches in all three modes, a
			// 99-residue one only in LOWER, and a 101-residue one only in HIGHER.
			if (compareMode == COMPARE_MODE_EQUAL)
			{
				if (sequence.getSequence().length() == sequenceLength)
					matches = true;
			}
			else if (compareMode == COMPARE_MODE_HIGHER)
			{
				if (sequence.getSequence().length() >= sequenceLength)
					matches = true;
			}
			else if (compareMode == COMPARE_MODE_LOWER)
			{
				if (sequence.getSequence().length() <= sequenceLength)
					matches = true;
			}

			if (matches)
			{
				if (writerMatching != null)
				{
					// Records are written as a name line plus the full sequence on one line,
					// without rewrapping.
					writerMatching.append(sequence.getName() + "\n");
					writerMatching.append(sequence.getSequence() + "\n");
				}
			}
			else
			{
				if (writerNonMatching != null)
				{
					writerNonMatching.append(sequence.getName() + "\n");
					writerNonMatching.append(sequence.getSequence() + "\n");
				}
			}
		}
		// Everything is closed before the copy, so the derived file is complete when it replaces
		// the input.
		reader.close();

		if (writerMatching != null)
			writerMatching.close();
		if (writerNonMatching != null)
			writerNonMatching.close();

		if (replaceOriginals)
		{
			if (exportMode == OUTPUT_MODE_MATCHING)
			{
				// Copying and then deleting leaves only the input path, now holding the chosen
				// set.
				FileUtils.copyFile(new File(outputMatchingFileName), fileInput);
				FileUtils.deleteQuietly(new File(outputMatchingFileName));
			}
			else if (exportMode == OUTPUT_MODE_NON_MATCHING)
			{
				FileUtils.copyFile(new File(outputNonMatchingFileName), fileInput);
				FileUtils.deleteQuietly(new File(outputNonMatchingFileName));
			}
		}
	}

}
