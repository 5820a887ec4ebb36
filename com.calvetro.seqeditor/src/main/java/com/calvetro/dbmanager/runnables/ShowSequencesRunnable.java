/*
 * Collects a zero-based, inclusive range of records from a FASTA or FASTQ file into one string for
 * display. The constructor derives the progress step from the sequence count in the file info. run
 * picks the FASTA or FASTQ path by format, and getSequences returns the text, so it must be called
 * after run. Reading stops once the end of the range is passed.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.SequenceFileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ShowSequencesRunnable implements IRunnableWithProgress
{

	private SequenceFileInfo fileInfo;
	private int indexFrom;
	private int indexTo;
	private int itemCount;
	/**
	 * Records per progress tick: 1000 sequences give 1000 / 100 = 10, and files of up to 100
	 * records use 1.
	 */
	private int stepSize = 1;
	private StringBuilder builder;

	/**
	 * Entry point that prints records 1 to 4 of a fixed file.
	 */
	public static void main(String[] args)
	{
		try
		{
			SequenceFileInfo fileInfo = new SequenceFileInfo(
					new File("/data/material_gpro/lubina/seabass_lubina.fa"));
			fileInfo.printInfo();
			ShowSequencesRunnable runnable = new ShowSequencesRunnable(fileInfo, 1, 4);
			runnable.run(new NullProgressMonitor());
			System.out.println("Sequences:\n" + runnable.getSequences());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

	}

	public ShowSequencesRunnable(SequenceFileInfo fileInfo, int indexFrom, int indexTo)
	{
		this.fileInfo = fileInfo;
		this.indexFrom = indexFrom;
		this.indexTo = indexTo;

		itemCount = fileInfo.getSequenceCount();
		if (itemCount > 100)
			stepSize = itemCount / 100;
	}

	/**
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask("Reading file...", 100); //$NON-NLS-1$
		builder = new StringBuilder();

		try
		{
			if (fileInfo.isFASTA())
			{
				retrieveFromFasta(monitor);
			}
			else
			{
				retrieveFromFastq(monitor);
			}
		}
		catch (IOException e)
		{
			throw new InvocationTargetException(e);
		}
		monitor.done();
	}

	/**
	 * Retrieves and shows sequences from a fasta file within the given
	 * sequence index range.
	 *
	 * @param monitor
	 * @throws InterruptedException
	 * @throws IOException
	 */
	private void retrieveFromFasta(IProgressMonitor monitor) throws IOException, InterruptedException
	{
		BufferedReader reader = new BufferedReader(new FileReader(fileInfo.getInputFile()));
		try
		{
			String line;
			// Starts at -1 so the first '>' header becomes index 0; lines before any header fall
			// outside every range that starts at 0 or above.
			int sequenceCount = -1;
			// The loop ends only after the header of record indexTo + 1 has been read, and that
			// header is not appended.
			while ((line = reader.readLine()) != null && sequenceCount<=indexTo)
			{
				if (!line.isEmpty())
				{
					if(line.charAt(0) == '>')
						sequenceCount++;

					if (sequenceCount >= indexFrom && sequenceCount <= indexTo)
					{
						// Headers get a newline before and after, while sequence lines are joined
						// with no breaks. Each record in the range therefore comes out as one
						// unwrapped line.
						if(line.charAt(0) == '>')
							builder.append("\n" + line + "\n");
						else
							builder.append(line);

					}
				}

				if (sequenceCount % stepSize == 0)
					monitor.worked(1);
				if (monitor.isCanceled())
					throw new InterruptedException();
			}
		}
		finally
		{
			reader.close();
		}
	}

	/**
	 * Retrieves and shows sequences from a fastq file within the given
	 * sequence index range.
	 *
	 * @param monitor
	 * @throws InterruptedException
	 * @throws IOException
	 */
	private void retrieveFromFastq(IProgressMonitor monitor) throws IOException, InterruptedException
	{
		BufferedReader reader = new BufferedReader(new FileReader(fileInfo.getInputFile()));
		try
		{
			int sequenceCount = 0;
			String line;
			while ((line = reader.readLine()) != null && sequenceCount <= indexTo)
			{
				if (!line.isEmpty())
				{
					// Each non-empty line is taken as the start of a four-line record. Both
					// branches consume the next three lines, so the reader stays on record
					// boundaries.
					if (sequenceCount >= indexFrom && sequenceCount <= indexTo)
					{

						builder.append(line + "\n");
						builder.append(reader.readLine() + "\n");
						builder.append(reader.readLine() + "\n");
						builder.append(reader.readLine() + "\n");
					}
					else
					{
						reader.readLine();
						reader.readLine();
						reader.readLine();
					}

					if (sequenceCount % stepSize == 0)
						monitor.worked(1);
					if (monitor.isCanceled())
						throw new InterruptedException();
					// Incremented after the range check, so the first record has index 0 here as
					// well.
					sequenceCount++;
				}
			}
		}
		finally
		{
			reader.close();
		}
	}

	public String getSequences()
	{
		return builder.toString();
	}
}
