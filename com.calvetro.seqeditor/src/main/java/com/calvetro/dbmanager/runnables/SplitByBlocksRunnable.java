/*
 * Splits each input FASTA file into numbered files of at most sequencesPerFile records each,
 * written into the output directory. run calls processFile once per input file and reports one
 * progress unit per file. processFile streams the records and switches to a new writer whenever
 * the count reaches a multiple of the block size.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SplitByBlocksRunnable implements IRunnableWithProgress
{
	private File[] inputFiles;
	private File outputFile;
	private int sequencesPerFile;
	public static String TITLE = "Split sequence files by blocks";

	/**
	 * Constructor
	 *
	 * @param inputFiles
	 * @param outputFile
	 */
	public SplitByBlocksRunnable(File[] inputFiles, File outputFile, int sequencesPerFile)
	{
		this.inputFiles = inputFiles;
		this.outputFile = outputFile;
		this.sequencesPerFile = sequencesPerFile;

	}

	/**
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask("Split sequence files", inputFiles.length); //$NON-NLS-1$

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
			if (monitor.isCanceled())
			{
				throw new InterruptedException();
			}
		}
		monitor.done();
	}

	private void processFile(File fileInput) throws IOException
	{
		int fileSplitCounter = 1;
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		// Because "_1" is appended before getBaseName, it becomes part of the extension and is
		// dropped. "reads.fa" therefore yields the base "reads" and the files "reads_1.fa",
		// "reads_2.fa" and so on.
		String outputMatchingFileBaseName = outputFile.getAbsolutePath() + "/"
				+ FilenameUtils.getBaseName(fileInput.getName() + "_" + String.valueOf(fileSplitCounter));
		String extension = FilenameUtils.getExtension(fileInput.getName());
		BufferedWriter writerMatching = new BufferedWriter(
				new FileWriter(new File(outputMatchingFileBaseName + "_" + String.valueOf(fileSplitCounter) + "." + extension)));

		int sequenceCounter=0;

		FastaSequence sequence;

		while ((sequence = reader.readSequence ()) != null)
		{
			// Each record is written as its name line followed by its whole sequence on one line,
			// without rewrapping.
			writerMatching.append(sequence.getName() + "\n");
			writerMatching.append(sequence.getSequence() + "\n");

			sequenceCounter++;

			// sequencesPerFile must be positive, because zero makes the modulo throw
			// ArithmeticException. Example: with 3 per file, the writer switches after records 3,
			// 6 and 9.
			if(sequenceCounter!=0 && sequenceCounter % sequencesPerFile==0)
			{
				writerMatching.close();

				fileSplitCounter++;

				writerMatching = new BufferedWriter(new FileWriter(new File(outputMatchingFileBaseName + "_" + String.valueOf(fileSplitCounter)
						+ "." + extension)));
			}
		}
		reader.close();

		if(writerMatching!=null)
			writerMatching.close();
	}

}
