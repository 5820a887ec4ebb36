/*
 * Counts, for each sequence file in a list, how many records have a header matching a search term,
 * and can also copy matching records to one output file. run takes the files in list order and
 * calls the FASTA or FASTQ parser for each one. Each parser adds to a counter, and run stores that
 * count as a DBManagerSearchMatch once the file ends. The optional writer is opened by the first
 * parser that needs it and shared by all files. It is flushed after each file and closed at the
 * end of run, so the output holds matches from every file in list order.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.dbmanager.DBManagerSearchMatch;
import com.calvetro.utils.SequenceFileInfo;
import com.calvetro.utils.TermMatcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FileSearchCountRunnable implements IRunnableWithProgress
{
	private List<SequenceFileInfo>	listFileInfo;
	private File						fileOutput		= null;
	/**
	 * Total progress units passed to beginTask; for a single file it is fixed at 100, and stepSize
	 * spreads the records over those units.
	 */
	private int						itemCount		= 1;
	/**
	 * Record counter over all files; it is not reset between files, so progress keeps advancing
	 * across the list.
	 */
	private int						index				= 0;
	private int						stepSize			= 1;
	private char						fastaStart		= '>';
	private String						term;
	private boolean					regexp;
	private boolean					caseSensitive;
	private boolean					exact;
	private Pattern					pattern;
	private int						countMatches	= 0;
	private List<DBManagerSearchMatch>	listMatches;
	private BufferedWriter			writer			= null;

	/**
	 * Counts matches in one file with a NullProgressMonitor and prints the per-file result list.
	 */
	public static void main(String[] args)
	{
		try
		{
			SequenceFileInfo fileInfo = new SequenceFileInfo(new File("/data/temp/C3NBNACXX_6_6_1.fastq"));
			fileInfo.printInfo();
			List<SequenceFileInfo> listFileInfo = new ArrayList<SequenceFileInfo>();
			listFileInfo.add(fileInfo);

			FileSearchCountRunnable runnable = new FileSearchCountRunnable(listFileInfo, "1326", false, false, false);
			runnable.run(new NullProgressMonitor());
			System.out.println("matches: " + runnable.getCountMatches());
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

	public FileSearchCountRunnable(List<SequenceFileInfo> listFileInfo, String term, boolean regexp, boolean caseSensitive, boolean exact)
	{
		this(listFileInfo, term, regexp, caseSensitive, exact, null);
	}

	/**
	 * With one file, progress is scaled to 100 units: a file of 25,000 sequences gives stepSize
	 * 250, so one unit is reported at every 250th header. A file of 100 or fewer sequences keeps
	 * stepSize 1. An empty list fails at get(0) with IndexOutOfBoundsException.
	 */
	public FileSearchCountRunnable(List<SequenceFileInfo> listFileInfo, String term, boolean regexp, boolean caseSensitive, boolean exact, File fileOutput)
	{
		this.listFileInfo = listFileInfo;
		this.fileOutput = fileOutput;
		this.term = term;
		this.regexp = regexp;
		this.caseSensitive = caseSensitive;
		this.exact = exact;
		if (listFileInfo.size() > 1)
		{
			itemCount = listFileInfo.size();
			stepSize = 1;
		}
		else
		{
			itemCount = listFileInfo.get(0).getSequenceCount();
			if (itemCount > 100)
			{
				stepSize = itemCount / 100;
			}
			itemCount = 100;
		}
		listMatches = new ArrayList<DBManagerSearchMatch>();
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask("Count", itemCount);

		for (SequenceFileInfo sfi : listFileInfo)
		{
			countMatches = 0;
			try
			{
				if (sfi.isFASTA())
				{
					parseFasta(sfi, monitor);
				}
				else
				{
					parseFastq(sfi, monitor);
				}
			}
			catch (IOException e)
			{
				// IOException is wrapped because run may only throw the two exceptions declared by
				// IRunnableWithProgress.
				throw new InvocationTargetException(e);
			}
			listMatches.add(new DBManagerSearchMatch(sfi.getInputFile(), countMatches));
		}
		try
		{
			if (writer != null)
				writer.close();
		}
		catch (IOException e)
		{
			throw new InvocationTargetException(e);
		}
		monitor.done();
	}

	/**
	 * Only header lines starting with '>' are searched. When a header matches, it and all
	 * following non-header lines up to the next header are written out. Empty lines are tested
	 * before charAt, so they pass as body lines instead of throwing.
	 */
	private void parseFasta(SequenceFileInfo fileInfo, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		BufferedReader reader = new BufferedReader(new FileReader(fileInfo.getInputFile()));
		if (fileOutput != null && writer == null)
			writer = new BufferedWriter(new FileWriter(fileOutput));
		pattern = Pattern.compile(TermMatcher.escapeTermForReplace(term, exact, caseSensitive, regexp));
		boolean sequenceMatches = false;
		String line;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				if (!line.isEmpty() && line.charAt(0) == fastaStart)
				{
					// Cleared at every header so the body lines of a non-matching record are not
					// copied after an earlier match.
					sequenceMatches = false;
					Matcher matcher = pattern.matcher(line);
					if (matcher.find())
					{
						countMatches++;
						sequenceMatches = true;
					}
					if (writer != null && sequenceMatches)
					{
						writer.append(line + "\n");
					}
					index++;
					if (index % stepSize == 0)
						monitor.worked(1);
					// Cancellation is checked once per record and surfaces as
					// InterruptedException; the finally block still closes the reader and flushes
					// the writer.
					if (monitor.isCanceled())
						throw new InterruptedException();
				}
				else
				{
					if (writer != null && sequenceMatches)
					{
						writer.append(line + "\n");
					}
				}
			}
		}
		finally
		{
			reader.close();
			if (writer != null)
				writer.flush();
		}
	}

	/**
	 * Treats the input as four-line records and searches the first line of each with find. For a
	 * match, the record's four lines are copied; otherwise the next three lines are read and
	 * dropped, so the loop stays on record starts.
	 */
	private void parseFastq(SequenceFileInfo fileInfo, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		BufferedReader reader = new BufferedReader(new FileReader(fileInfo.getInputFile()));
		if (fileOutput != null && writer == null)
			writer = new BufferedWriter(new FileWriter(fileOutput));
		pattern = Pattern.compile(TermMatcher.escapeTermForReplace(term, exact, caseSensitive, regexp));
		String line;
		boolean sequenceMatches = false;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sequenceMatches = false;
				Matcher matcher = pattern.matcher(line);
				if (matcher.find())
				{
					sequenceMatches = true;
					countMatches++;
				}
				// each FASTQ record spans four lines; only the header is searched
				if (writer != null && sequenceMatches)
				{
					writer.write(line + "\n");
					writer.write(reader.readLine() + "\n");
					writer.write(reader.readLine() + "\n");
					writer.write(reader.readLine() + "\n");
				}
				else
				{
					reader.readLine();
					reader.readLine();
					reader.readLine();
				}
				index++;
				if (index % stepSize == 0)
					monitor.worked(1);
				if (monitor.isCanceled())
					throw new InterruptedException();
			}
		}
		finally
		{
			reader.close();
			if (writer != null)
				writer.flush();
		}
	}

	/**
	 * One entry per processed file, in list order, filled by run.
	 */
	public List<DBManagerSearchMatch> getCountMatches()
	{
		return listMatches;
	}
}
