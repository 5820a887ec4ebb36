/*
 * Replaces a search term in the header lines of each sequence file in a list. Each result is
 * written to a sibling file with a "_copy" suffix, which is copied back over the original unless
 * createCopy is set. run escapes the term once, then calls the FASTA or FASTQ method for each
 * file. Both methods pass headers through doReplace, which counts changed lines; run resets that
 * counter per file and records it as a DBManagerSearchMatch. Progress is measured against the
 * total sequence count of all files.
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

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FileSearchReplaceInfileRunnable implements IRunnableWithProgress
{
	private List<SequenceFileInfo>		listFileInfo;
	private String						term;
	private String						replacement;
	private boolean						regexp;
	private boolean						caseSensitive;
	private boolean						exact;
	private boolean						createCopy;
	private int							countReplacements	= 0;
	private int							itemCount			= 0;
	private int							index				= 0;
	private int							stepSize			= 1;
	private final char					fastaStart			= '>';
	private List<DBManagerSearchMatch>	listMatches			= new ArrayList<DBManagerSearchMatch>();

	public static void main(String[] args)
	{
		try
		{
			System.out.println("Scanning file");
			SequenceFileInfo fileInfo1 = new SequenceFileInfo(new File("/data/material_gpro/lubina/replace/L12.txt"));
			fileInfo1.printInfo();
			SequenceFileInfo fileInfo2 = new SequenceFileInfo(new File("/data/material_gpro/lubina/replace/L12_b.txt"));
			fileInfo2.printInfo();
			List<SequenceFileInfo> listFileInfo = new ArrayList<SequenceFileInfo>();
			listFileInfo.add(fileInfo1);
			listFileInfo.add(fileInfo2);
			FileSearchReplaceInfileRunnable runnable = new FileSearchReplaceInfileRunnable(listFileInfo, "PPPP", "Lorem", false, false, false, false);
			runnable.run(new NullProgressMonitor());
			System.out.println(runnable.getReplacementReport());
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
	 * Progress aims at about 100 ticks overall: files of 1000, 2000 and 500 sequences give
	 * itemCount 3500 and stepSize 35. Fewer than 100 sequences in total would give stepSize 0, so
	 * it is raised to 1 to keep the modulo in the loops valid.
	 */
	public FileSearchReplaceInfileRunnable(List<SequenceFileInfo> listFileInfo, String term, String replacement, boolean regexp, boolean caseSensitive, boolean exact, boolean createCopy)
	{
		this.listFileInfo = listFileInfo;
		this.term = term;
		this.replacement = replacement;
		this.regexp = regexp;
		this.caseSensitive = caseSensitive;
		this.exact = exact;
		this.createCopy = createCopy;
		for (SequenceFileInfo fi : listFileInfo)
		{
			itemCount += fi.getSequenceCount();
		}
		stepSize = itemCount / 100;
		if (stepSize < 1) stepSize = 1;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask("Replace", itemCount);
		// From here on, term holds the escaped pattern that doReplace passes to replaceAll.
		term = TermMatcher.escapeTermForReplace(term, exact, caseSensitive, regexp);
		for (SequenceFileInfo fi : listFileInfo)
		{
			countReplacements = 0;
			try
			{
				if (fi.isFASTA())
					replaceFasta(fi, monitor);
				else
					replaceFastq(fi, monitor);
			}
			catch (IOException e)
			{
				throw new InvocationTargetException(e);
			}
			// A cancelled file returns normally, so it still gets an entry here, and the loop
			// moves on to the next file.
			listMatches.add(new DBManagerSearchMatch(fi.getInputFile(), countReplacements));
		}
		monitor.done();
	}

	private void replaceFasta(SequenceFileInfo fileInfo, IProgressMonitor monitor) throws IOException
	{
		File originalFile = fileInfo.getInputFile();
		// The temp file sits beside the original: "reads.fa" becomes "reads_copy.fa", and a name
		// without an extension becomes "reads_copy." with a trailing dot. An existing file of that
		// name is overwritten.
		File tmpFile = new File(originalFile.getParentFile(), FilenameUtils.getBaseName(originalFile.getName()) + "_copy." + FilenameUtils.getExtension(originalFile.getName()));
		BufferedReader reader = new BufferedReader(new FileReader(originalFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));
		String line;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				if (!line.isEmpty() && line.charAt(0) == fastaStart)
				{
					// Only '>' header lines are rewritten; sequence lines and empty lines are
					// copied unchanged. Every line is written with "\n" whatever ending the input
					// used.
					writer.write(doReplace(line) + "\n");
					index++;
					if (index % stepSize == 0)
						monitor.worked(1);
				}
				else
				{
					writer.write(line + "\n");
				}
				if (monitor.isCanceled())
				{
					// a cancelled run leaves the original file untouched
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
		// Reached only after the whole file was read. With createCopy, the _copy file is kept as
		// the result and the original stays as it was.
		if (!createCopy)
		{
			FileUtils.copyFile(tmpFile, originalFile);
			// The temp file is removed only when the JVM exits, not right away.
			tmpFile.deleteOnExit();
		}
	}

	/**
	 * Reads four lines per record and passes only the first to doReplace; the other three are
	 * copied verbatim, so record boundaries stay aligned.
	 */
	private void replaceFastq(SequenceFileInfo fileInfo, IProgressMonitor monitor) throws IOException
	{
		File originalFile = fileInfo.getInputFile();
		File tmpFile = new File(originalFile.getParentFile(), FilenameUtils.getBaseName(originalFile.getName()) + "_copy." + FilenameUtils.getExtension(originalFile.getName()));
		BufferedReader reader = new BufferedReader(new FileReader(originalFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));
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
					// a cancelled run leaves the original file untouched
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
		if (!createCopy)
		{
			FileUtils.copyFile(tmpFile, originalFile);
			tmpFile.deleteOnExit();
		}
	}

	/**
	 * Counts lines whose text changed, not occurrences: a header with three hits adds one, and a
	 * replacement equal to the matched text adds nothing. The replacement goes through replaceAll,
	 * so '$' and '\' in it keep their regex-replacement meaning.
	 */
	private String doReplace(String initialText)
	{
		String finalText = initialText.replaceAll(term, replacement);
		if (!initialText.equals(finalText))
			countReplacements++;
		return finalText;
	}

	/**
	 * One entry per file in list order, holding that file's count of changed headers.
	 */
	public List<DBManagerSearchMatch> getReplacementReport()
	{
		return listMatches;
	}
}
