/*
 * Filters the records of each input FASTA file by name against a list of terms. Matching and
 * non-matching records go to separate files in the output directory, or one of the two sets is
 * written back over the input. run calls processFile once per input file and reports one progress
 * unit per file. processFile opens one reader to get the line wrap and a fresh one to stream the
 * records, then decides each record and rewraps its residues to that width.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SearchSequencesByTermsRunnable implements IRunnableWithProgress
{
	private File[] inputFiles;
	private File outputFile;
	private List<String> listTerms;

	public static int MATCH_EXACT =1;
	public static int MATCH_PARTIAL = 2;
	private int matchMode = MATCH_EXACT;

	public static int EXPORT_MATCHING = 1;
	public static int EXPORT_NON_MATCHING = 2;
	public static int EXPORT_BOTH = 3;
	private int exportMode = EXPORT_MATCHING;

	private boolean replaceOriginal = false;

	/**
	 * Constructor
	 *
	 * @param inputFiles
	 * @param outputFile
	 */
	public SearchSequencesByTermsRunnable(File[] inputFiles, File outputFile, List<String> listTerms, int matchMode, int exportMode,
			boolean replaceOriginal)
	{
		this.inputFiles = inputFiles;
		this.outputFile = outputFile;
		this.listTerms = listTerms;
		this.matchMode = matchMode;
		this.exportMode = exportMode;
		this.replaceOriginal = replaceOriginal;
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask("Filter matching sequences by name",
				inputFiles.length); //$NON-NLS-1$

		for (File file : inputFiles)
		{
			try
			{
				processFile(file);
			}
			catch (IOException e)
			{
				// The first IOException ends the loop, so later files are not processed.
				throw new InvocationTargetException(e);
			}
			monitor.worked(1);
			// Cancellation is only checked after a file is complete.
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

		// Example: input "reads.fa" gives "reads_matching.fa".
		String outputMatchingFileName =outputFile.getAbsolutePath() + "/" + FilenameUtils.getBaseName(fileInput.getName()) + "_matching." + FilenameUtils.getExtension(fileInput.getName());
		String outputNonMatchingFileName = outputFile.getAbsolutePath() + "/" + FilenameUtils.getBaseName(fileInput.getName()) + "_non_matching." +  FilenameUtils.getExtension(fileInput.getName());
		BufferedWriter writerMatching=null;
		BufferedWriter writerNonMatching=null;
		String line_separator = System.getProperty("line.separator");
		// The width returned here is used below to split each sequence into output lines.
		int wrap = reader.getMaxWrap();

		// open a fresh reader after determining the line wrap
		reader = new FastaFileSequenceReader(fileInput);

		// When replacing, only the single requested set gets a writer; EXPORT_BOTH opens none, so
		// nothing is written and the input is left as it was.
		if(replaceOriginal)
		{
			if (exportMode == EXPORT_MATCHING)
				writerMatching = new BufferedWriter(new FileWriter(new File(outputMatchingFileName)));
			else if (exportMode == EXPORT_NON_MATCHING)
				writerNonMatching = new BufferedWriter(new FileWriter(new File(outputNonMatchingFileName)));

		}
		else
		{
			if(exportMode == EXPORT_MATCHING || exportMode == EXPORT_BOTH)
				writerMatching = new BufferedWriter(new FileWriter(new File(outputMatchingFileName)));
			if (exportMode == EXPORT_NON_MATCHING || exportMode == EXPORT_BOTH)
				writerNonMatching = new BufferedWriter(new FileWriter(new File(outputNonMatchingFileName)));
		}

		FastaSequence sequence;

		while ((sequence = reader.readSequence ()) != null)
		{
			String sequenceName = sequence.getName();
			boolean sequenceMatches = false;

			// The '>' is stripped only for the comparison; the name written out keeps it as
			// returned by getName.
			if(sequenceName.charAt(0) == '>')
				sequenceName = sequenceName.substring(1);

			if(matchMode == MATCH_EXACT)
			{
				// Exact mode needs the whole stripped name to equal a term, e.g. "seq1" matches
				// the term "seq1" but not "seq10".
				if(listTerms.contains(sequenceName))
				{
					sequenceMatches = true;
				}
			}
			else if(matchMode == MATCH_PARTIAL)
			{
				// Partial mode matches when any term is a substring of the name; the loop goes on
				// past the first hit, which does not change the result.
				for (String term : listTerms)
				{
					if(sequenceName.contains(term))
						sequenceMatches = true;
				}
			}

			if(sequenceMatches)
			{
				if(writerMatching!=null)
				{
					writerMatching.append(sequence.getName());
					writerMatching.append(line_separator);

					// Example: 250 residues with wrap 60 give ceil(4.17) = 5 lines, covering 0-60,
					// 60-120, 120-180, 180-240 and 240-250. An empty sequence gives 0 lines, so
					// only the header is written.
					int splits = (int) Math.ceil((double)sequence.getSequence().length() / (double) wrap);

					for (int x = 0; x < splits; x++)
					{
						writerMatching.append(sequence.getSequence(), x*wrap, Math.min((x+1)*wrap, sequence.getSequence().length()));
						writerMatching.append(line_separator);
					}
				}
			}
			else
			{
				if(writerNonMatching!=null)
				{
					writerNonMatching.append(sequence.getName());
					writerNonMatching.append(line_separator);

					int splits = (int) Math.ceil((double)sequence.getSequence().length() / (double) wrap);

					for (int x = 0; x < splits; x++)
					{
						writerNonMatching.append(sequence.getSequence(), x*wrap, Math.min((x+1)*wrap, sequence.getSequence().length()));
						writerNonMatching.append(line_separator);
					}
				}
			}
		}
		// The reader and writers are closed before the copy, so the derived file is fully flushed
		// when it replaces the input.
		reader.close();

		if(writerMatching!=null)
			writerMatching.close();
		if(writerNonMatching!=null)
			writerNonMatching.close();

		if(replaceOriginal)
		{
			if (exportMode == EXPORT_MATCHING)
			{
				// The derived file is copied over the input and then removed, so only the input
				// path holds the chosen set.
				FileUtils.copyFile(new File(outputMatchingFileName), fileInput);
				FileUtils.deleteQuietly(new File(outputMatchingFileName));
			}
			else if (exportMode == EXPORT_NON_MATCHING)
			{
				FileUtils.copyFile(new File(outputNonMatchingFileName), fileInput);
				FileUtils.deleteQuietly(new File(outputNonMatchingFileName));
			}
		}
	}
}
