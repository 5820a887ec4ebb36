/*
 * Replaces a search term in the header lines of one sequence file, writes the whole file to a
 * separate output file and counts how many headers changed. run escapes the term, then picks the
 * FASTA or FASTQ method from the file info. Both methods stream input to output line by line and
 * share doReplace and the progress fields.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.SequenceFileInfo;
import com.calvetro.utils.TermMatcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FileSearchReplaceRunnable implements IRunnableWithProgress
{
	private SequenceFileInfo	fileInfo;
	private File				outputFile;
	private String				term;
	private String				replacement;
	private boolean				regexp;
	private boolean				caseSensitive;
	private boolean				exact;
	private int					countReplacements	= 0;
	private int					itemCount;
	private int					index				= 0;
	private int					stepSize;
	private int 				taskSteps 			= 100;
	private final char			fastaStart			= '>';

	public static void main(String[] args)
	{
		try
		{
			System.out.println("Scanning file");
			SequenceFileInfo fileInfo = new SequenceFileInfo(new File("/data/temp/C3NBNACXX_6_6_1.fastq"));
			fileInfo.printInfo();
			File outputFile = new File("/data/temp/output.fastq");
			FileSearchReplaceRunnable runnable = new FileSearchReplaceRunnable(fileInfo, outputFile, "1326", "Ipsum", false, false, false);
			runnable.run(new NullProgressMonitor());
			System.out.println("replacements done: " + runnable.getReplacementCount());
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
	 * Progress uses taskSteps units: a file of 5000 sequences gives stepSize 50, so 100 ticks in
	 * all. Under 100 sequences, taskSteps drops to 10 and stepSize is forced to 1, since integer
	 * division would give 0 and break the modulo in the loops.
	 */
	public FileSearchReplaceRunnable(SequenceFileInfo fileInfo, File outputFile, String term, String replacement, boolean regexp, boolean caseSensitive, boolean exact)
	{
		this.fileInfo = fileInfo;
		this.outputFile = outputFile;
		this.term = term;
		this.replacement = replacement;
		this.itemCount = fileInfo.getSequenceCount();
		this.regexp = regexp;
		this.caseSensitive = caseSensitive;
		this.exact = exact;
		stepSize = itemCount / 100;
		if (itemCount < 100)
		{
			taskSteps = 10;
			stepSize = 1;
		}
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask("Replace", taskSteps);
		// The escaped term is what doReplace later uses as a regex.
		term = TermMatcher.escapeTermForReplace(term, exact, caseSensitive, regexp);
		try
		{
			if (fileInfo.isFASTA())
				replaceFasta(monitor);
			else
				replaceFastq(monitor);
		}
		catch (IOException e)
		{
			throw new InvocationTargetException(e);
		}
		monitor.done();
	}

	/**
	 * Headers starting with '>' go through doReplace; every other line, empty ones included, is
	 * copied as is with a "\n" ending.
	 */
	private void replaceFasta(IProgressMonitor monitor) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(fileInfo.getInputFile()));
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		String line;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				if (!line.isEmpty() && line.charAt(0) == fastaStart)
				{
					writer.write(doReplace(line) + "\n");
					index++;
					if (index % stepSize == 0)
						monitor.worked(1);
				}
				else
				{
					writer.write(line + "\n");
				}
				// On cancel, the method returns without an exception. The finally block closes
				// both streams, leaving a partial output file, and run then ends normally.
				if (monitor.isCanceled())
				{
					monitor.done();
					return;
				}
			}
		}
		finally
		{
			reader.close();
			writer.close();
		}
	}

	/**
	 * Assumes four-line records: the first line of each goes through doReplace, and the next three
	 * are copied untouched.
	 */
	private void replaceFastq(IProgressMonitor monitor) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(fileInfo.getInputFile()));
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		String line;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				// each FASTQ record spans four lines; only the header is replaced
				writer.write(doReplace(line) + "\n");
				writer.write(reader.readLine() + "\n");
				writer.write(reader.readLine() + "\n");
				writer.write(reader.readLine() + "\n");
				index++;
				if (index % stepSize == 0)
					monitor.worked(1);
				if (monitor.isCanceled())
				{
					monitor.done();
					return;
				}
			}
		}
		finally
		{
			reader.close();
			writer.close();
		}
	}

	/**
	 * Counts changed lines rather than matches: a header with two hits adds one, and a replacement
	 * equal to the match adds nothing.
	 */
	private String doReplace(String initialText)
	{
		String finalText = initialText.replaceAll(term, replacement);
		if (!initialText.equals(finalText))
			countReplacements++;
		return finalText;
	}

	/**
	 * Number of header lines altered, accumulated by doReplace during run.
	 */
	public int getReplacementCount()
	{
		return countReplacements;
	}
}
