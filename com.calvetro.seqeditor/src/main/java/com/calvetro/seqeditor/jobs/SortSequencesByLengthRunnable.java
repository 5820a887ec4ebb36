/*
 * Rewrites each FASTA input file with its records ordered by sequence byte length, as an Eclipse
 * runnable that reports progress. run goes through the inputs in order. For each one,
 * readFastaFile parses the file and sorts its records into the shared listRecords field, and
 * writeOutputFile then reads that list, so the two must be called in that order for the same file.
 * Sequence bytes are copied straight from the input through a RandomAccessFile at each record's
 * offset, and each header gets "_" plus that byte count. An optional tab-separated log of header
 * and length can be written beside each output.
 */
package com.calvetro.seqeditor.jobs;

import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SortSequencesByLengthRunnable implements IRunnableWithProgress
{
		
	/**
	 * Inputs are processed in array order, one progress unit each.
	 */
	private File  listFileInput[];
	private File folderOutput;
	/**
	 * Holds the sorted records of the file being processed; each readFastaFile call replaces it
	 * and the next writeOutputFile call reads it.
	 */
	private List<FASTAFileRecord> listRecords;
	
	public static short SORT_MODE_ASCENDING = 0;
	public static short SORT_MODE_DESCENDING = 1;
	/**
	 * Only SORT_MODE_ASCENDING gives ascending order; any other value sorts descending.
	 */
	public int sortMode = SORT_MODE_DESCENDING;
	
	private boolean verbose = false;
	private boolean exportLog = false;
	
	public static void main(String[] args) 
	{
		// Runs a single-file sort outside the workbench, with a monitor that discards progress.
		SortSequencesByLengthRunnable runnable = new SortSequencesByLengthRunnable(
				new File[]{new File("/home/someuser/Escritorio/proves/prueba_join/seabass_lubina.fa")},
				new File("/home/someuser/Escritorio/proves/prueba_join/sb.fa"), 
				SORT_MODE_DESCENDING
				);
		try 
		{
			runnable.run(new NullProgressMonitor());
					
		} catch (InvocationTargetException e) 
		{
			e.printStackTrace();
		} catch (InterruptedException e) 
		{
		}

	}
	
	
	/**
	 * Turns each path string into a File and keeps the caller's order.
	 */
	public SortSequencesByLengthRunnable(String  listFileInput[], File folderOutput, int sortMode)
	{
		List<File> arrayInput = new ArrayList<File>();
		
		for (String file : listFileInput) 
		{
			arrayInput.add(new File(file));	
		}
		
		this.listFileInput = arrayInput.toArray(new File[arrayInput.size()]);
		this.folderOutput = folderOutput;
		this.sortMode = sortMode;
	}

	public SortSequencesByLengthRunnable(File[]  listFileInput, File folderOutput, int sortMode)
	{
		this.listFileInput = listFileInput;
		this.folderOutput = folderOutput;
		this.sortMode = sortMode;
	}
	

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}


	public void setExportLog(boolean exportLog) {
		this.exportLog = exportLog;
	}

	/**
	 * Prints to the console only when verbose was set.
	 */
	private void printMessage(String message)
	{
		if(verbose)
		{
			System.out.println(message);
		}
	}


	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException 
	{		
		// The counter is zero-based, so the first subtask reads "Sorting file 0 of N".
		int counter = 0;
		monitor.beginTask("Sort files by sequence length", listFileInput.length);
		
		for (File file : listFileInput) 
		{
			monitor.subTask("Sorting file " + counter + " of "+ listFileInput.length );
						
			try 
			{
				printMessage("Reading input file");
				readFastaFile(file, monitor);
				printMessage("Done");
				
				printMessage("Writing output file");
				writeOutputFile(file, monitor);
				printMessage("Done");
			}
			catch (Exception e) 
			{
				// The first failure ends the whole run: later files are not processed, and outputs
				// already written stay on disk.
				throw new InvocationTargetException(e);
			}
						
			
			counter++;
			monitor.worked(1);
		}
		
		monitor.done();
		
		
	}

	
	private void readFastaFile(File fileInput, IProgressMonitor monitor) throws FileNotFoundException, IOException, FastaReaderNotParsedException
	{
		FASTAReader fastaReader = new FASTAReader(fileInput);
		fastaReader.parse(true);
		listRecords = fastaReader.getFastaRecords();
		
		printMessage("Sorting by len");
		Collections.sort(listRecords, new Comparator<FASTAFileRecord>() 
		{
			public int compare(FASTAFileRecord o1, FASTAFileRecord o2) 
		    {
					// Ascending subtracts o2 from o1 and descending does the reverse; lengths 120
					// and 80 give +40 ascending, so 80 comes first, and -40 descending, so 120
					// comes first. Collections.sort is stable, so records of equal length keep
					// their input order.
					if(sortMode == SORT_MODE_ASCENDING)
					{
						return (int)(o1.sequenceBytes() - o2.sequenceBytes());
					}
					return (int)(o2.sequenceBytes() - o1.sequenceBytes());
			   }
		}
		);
		printMessage("Done");
		
	}
	
	
	
	private void writeOutputFile(File fileInput, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		
		String inputBasename = FilenameUtils.getBaseName(fileInput.getName());
		String inputExtension  = FilenameUtils.getExtension(fileInput.getName());
		
		
		// The output keeps the input's base name and extension inside folderOutput; an input with
		// no extension gets a name ending in a dot.
		BufferedWriter writer = new BufferedWriter(new FileWriter(new File(folderOutput, inputBasename + "." + inputExtension )));
		
		
		BufferedWriter logWriter = null;
		if(exportLog)
		{
			File logFile = new File(folderOutput, inputBasename + "_log.txt");
			logWriter = new BufferedWriter(new FileWriter(logFile));
		}
		
		
		// The bytes the reader reported for each record are copied from the original file as they
		// stand, not rebuilt from parsed text.
		RandomAccessFile raf = new RandomAccessFile(fileInput, "r");
		
		try
		{
			
		
			for (FASTAFileRecord record : listRecords) 
			{
				raf.seek(record.sequenceOffset());
				
				//Create the byte array to hold the data
				byte[] buffer = new byte[(int)record.sequenceBytes()];
				
				//Number of bytes actually read into the array
				int bytesRead = raf.read(buffer);
				
				// A return of -1 means the offset is at or past the end of the file, and the
				// record is left out of both outputs.
				if(bytesRead > -1)
				{
					// The header becomes the description, "_" and the byte length, so "seq1" with
					// 250 bytes is written as ">seq1_250".
					writer.append(">" + record.getDescriptionSB().toString() + "_" + String.valueOf(record.sequenceBytes()));
					writer.append("\n");
					writer.append(new String(buffer));
					
					if(logWriter != null)
					{
						// Each log line holds the description and the length, separated by a tab.
						logWriter.append(record.getDescriptionSB().toString() +"\t"  +  String.valueOf(record.sequenceBytes()));
						logWriter.append("\n");
					}
				}
			}
			
		}
		finally
		{		
			// The finally block closes the output, the input and the log even when a write fails
			// part way.
			writer.close();
			raf.close();
			
			if(logWriter != null)
			{
				logWriter.close();
			}
		}
		
	}
	
	
}
