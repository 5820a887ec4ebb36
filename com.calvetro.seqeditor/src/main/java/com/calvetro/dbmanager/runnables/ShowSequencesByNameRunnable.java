package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.FastaUtils;
import com.calvetro.utils.SequenceFileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Collects the FASTA or FASTQ records whose names appear in a given list into a single string, in
 * file order.
 */
public class ShowSequencesByNameRunnable implements IRunnableWithProgress
{

	private SequenceFileInfo fileInfo;
	private int itemCount;
	private int stepSize = 1;
	private StringBuilder builder;
	private List<String> listNames;
	private List<String> listFoundNames;

	/**
	 * Manual run against a fixed local file that prints the matched records.
	 */
	public static void main(String[] args)
	{
		try
		{
			SequenceFileInfo fileInfo = new SequenceFileInfo(new File("/data/temp/1000.fastq"));
			fileInfo.printInfo();

			List<String> listNames = new ArrayList<String>();

			listNames.add("HWI-ST0857_195:6:2210:1485:2134#6@0/1");
			listNames.add("HWI-ST0857_195:6:2210:1738:2113#6@0/1");
			listNames.add("HWI-ST0857_195:6:2210:1378:2207#6@0/1");

			ShowSequencesByNameRunnable runnable = new ShowSequencesByNameRunnable(fileInfo, listNames);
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

	/**
	 * Sorts the caller's list in place, and run removes each name as it is found. The list passed
	 * in is therefore changed and ends holding only the names not found.
	 */
	public ShowSequencesByNameRunnable(SequenceFileInfo fileInfo, List<String> listNames)
	{
		this.fileInfo = fileInfo;
		this.listNames = listNames;

		itemCount = fileInfo.getSequenceCount();
		// Progress is reported in 100 units. With more than 100 sequences, one unit is added every
		// stepSize sequences; for example, 25,000 sequences give stepSize 250.
		if (itemCount > 100)
			stepSize = itemCount / 100;

		// sort the list of names
		Collections.sort(listNames);
	}

	/**
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask("Reading file...", 100); //$NON-NLS-1$
		builder = new StringBuilder();
		listFoundNames = new ArrayList<>();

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
	 * Retrieves sequences from a fasta file whose names are in the list of
	 * names.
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
			String currentName = "";
			StringBuilder currentBuilder = new StringBuilder();
			int sequenceCount = 0;
			// Reading stops early once every listed name has been found. An empty list reads
			// nothing.
			while ((line = reader.readLine()) != null && listNames.size()>0)
			{
				if (!line.isEmpty())
				{
					if (line.charAt(0) == '>')
					{
						sequenceCount++;
						// check last sequence name
						if (!currentName.isEmpty())
						{
							// A record is complete only when the next header appears, so the
							// previous one is checked here.
							checkFastaSequence(currentName,currentBuilder);
						}

						currentName = line.trim();
						currentBuilder = new StringBuilder();
					}
					else
					{
						// Sequence lines are joined without breaks and reformatted in
						// checkFastaSequence.
						currentBuilder.append(line.trim());
					}
				}

				if (sequenceCount % stepSize == 0)
				{
					monitor.worked(1);
				}
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
			}

			// last sequence
			if (!currentName.isEmpty())
			{
				checkFastaSequence(currentName,currentBuilder);
			}
		}
		finally
		{
			reader.close();
		}
	}

	/**
	 * Checks if the given sequence name (without '>') is contained in the list of sequence names
	 * and if so adds it to the string buffer
	 * @param name
	 * @param builderSequence
	 */
	private void checkFastaSequence(String name, StringBuilder builderSequence)
	{
		if (name.charAt(0) == '>')
		{
			name = name.substring(1);
		}

		// binarySearch needs listNames sorted; the constructor sorts it and removal keeps the
		// order. The whole trimmed header after '>' must equal a listed name.
		int res = Collections.binarySearch(listNames, name);
		if(res >= 0)
		{
			builder.append(">" + name);
			builder.append("\n");
			builder.append(FastaUtils.formatSequence(builderSequence.toString(), 120));
			builder.append("\n");

			// Removing the name means only the first record with a given name is returned.
			listNames.remove(res);
			// name was found
			listFoundNames.add(name);
		}
	}

	/**
	 * Retrieves sequences from a fastq file whose names are in the list of
	 * names.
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
			String name;
			String sequence;
			String separator;
			String quality;
			int sequenceCount = 0;
			String line;
			// Every non-empty line read here is taken as a record header. The next three lines are
			// consumed as sequence, separator and quality.
			while ((line = reader.readLine()) != null && listNames.size()>0)
			{
				if (!line.isEmpty())
				{
					name = line;
					sequence = reader.readLine();
					separator = reader.readLine();
					quality = reader.readLine();
					checkFastqSequence(name, sequence, separator, quality);

					if (sequenceCount % stepSize == 0)
						monitor.worked(1);
					if (monitor.isCanceled())
						throw new InterruptedException();
					// Counting after the progress check makes the first record always report a
					// unit.
					sequenceCount++;
				}
			}
		}
		finally
		{
			reader.close();
		}
	}

	/**
	 * Checks if the given name (without '@') is contained in the list of names.
	 * If it is present then it is added to the string buffer
	 *
	 * @param name
	 * @param sequence
	 * @param separator
	 * @param quality
	 */
	private void checkFastqSequence(String name, String sequence, String separator, String quality)
	{
		// Unlike the FASTA path the header is not trimmed, so trailing spaces must also be in the
		// listed name.
		if(name.charAt(0) == '@')
			name = name.substring(1);

		int res = Collections.binarySearch(listNames, name);
		if(res >= 0)
		{
			builder.append("@" + name);
			builder.append("\n");
			builder.append(sequence);
			builder.append("\n");
			builder.append(separator);
			builder.append("\n");
			builder.append(quality);
			builder.append("\n");

			listNames.remove(res);
			// name was found
			listFoundNames.add(name);
		}
	}

	/**
	 * Returns the string with the sequences (in FASTA format if necessary).
	 *
	 * @return the sequences
	 */
	public String getSequences()
	{
		// builder is created by run, so calling this before run throws NullPointerException.
		return builder.toString();
	}

	/**
	 * Returns the lists of found names.
	 *
	 * @return the lists of found names
	 */
	public List<String> getFoundNames()
	{
		return listFoundNames;
	}
}
