/*
 * Copies a 1-based, inclusive range of records, from indexFrom to indexTo, out of a FASTA or FASTQ
 * file into a new file. The SequenceFileInfo passed in decides the format and gives the record
 * count used to size the progress steps. run dispatches to saveFasta or saveFastq, wraps any
 * IOException in InvocationTargetException and calls monitor.done in finally. Both readers count
 * records while scanning and stop reading soon after the count passes indexTo. main shows a sample
 * call with a NullProgressMonitor.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.FastaUtils;
import com.calvetro.utils.SequenceFileInfo;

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

public class SaveFileIntervalRunnable implements IRunnableWithProgress {

	private File sequenceFile;
	private SequenceFileInfo fileInfo;
	private File outputFile;
	private int indexFrom = 1;	//Index
	private int indexTo = -1;	//Index
	
	/**
	 * Progress is reported when the running record count is a multiple of this value; for 5,000
	 * records it becomes 50, giving about 100 reports against the 100 units of beginTask.
	 */
	private int stepSize = 1;
	/**
	 * Running count of records seen so far, incremented by saveFasta and saveFastq as they scan.
	 */
	private int sequenceCount = 0;
	
	public static void main(String[] args) {
		try {
			
			File sFile = new File ("/data/material_gpro/lubina/seabass_lubina.fa");
			File oFile = new File ("/data/material_gpro/lubina/seabass_lubina_1_10.fa");
			
			int indexFrom = 1;
			int indexTo = 10;
			
			SequenceFileInfo sFileInfo = new SequenceFileInfo(sFile);
			
			SaveFileIntervalRunnable runnable = new SaveFileIntervalRunnable(sFile, sFileInfo, oFile, indexFrom, indexTo);
			runnable.run(new NullProgressMonitor());
			
			System.out.println("Finalizado");
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param sequenceFile
	 * @param fileInfo
	 * @param outputFile
	 * @param indexFrom Position where to start cutting (counting starts at 1)
	 * @param indexTo Position where to end cutting (counting starts at 1)
	 */
	public SaveFileIntervalRunnable (File sequenceFile, SequenceFileInfo fileInfo, File outputFile, int indexFrom, int indexTo) {
		this.sequenceFile = sequenceFile;
		this.fileInfo = fileInfo;
		this.outputFile = outputFile;
		
		this.indexFrom = indexFrom;
		this.indexTo = indexTo;
		
		// At 100 records or fewer stepSize stays 1. Otherwise integer division applies, e.g. 250
		// records gives 2.
		if (fileInfo.getSequenceCount() > 100) {
			stepSize = fileInfo.getSequenceCount() / 100;
		}
	}
	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		try {
			monitor.beginTask("Save file", 100);
			
			if (fileInfo.isFASTA()) {
				saveFasta(monitor);
			} else {
				saveFastq(monitor);
			}
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		}
		finally {
			monitor.done();
		}
		
	}
	
	private void saveFasta (IProgressMonitor monitor) throws IOException, InterruptedException {
		BufferedReader reader = new BufferedReader(new FileReader (sequenceFile));
		BufferedWriter writer = new BufferedWriter (new FileWriter(outputFile));
		try {
			String line;
			// Each '>' line starts a record, and the count is raised before the range test, so
			// record N's header is tested with count N. Example with indexFrom 2 and indexTo 3:
			// the lines of record 1 are skipped, and records 2 and 3 are written. Once the fourth
			// header has been counted and rejected, the next loop test ends the scan.
			while (((line = reader.readLine()) != null) && sequenceCount <= indexTo) {
				if (!line.isEmpty()) {
					if (line.charAt(0) == '>') {
						sequenceCount++;
					}
					if (sequenceCount >= indexFrom && sequenceCount <= indexTo) {
						if (line.charAt(0) == '>') {
							writer.append(line + "\n");
						} else {
							// Lines that are not headers are passed through
							// FastaUtils.formatSequence with 80 as its second argument before
							// being written.
							writer.append(FastaUtils.formatSequence(line, 80) + "\n");
						}
					} 
				}
				
				if ((sequenceCount % stepSize) == 0)
					monitor.worked(1);
				
				
				// Cancellation is checked once per line read, so an interrupt leaves a partial
				// output file that finally still closes.
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				
				if ((sequenceCount % stepSize) == 0)
					monitor.worked(1);
				
			}
		} 
		finally {
			reader.close();
			writer.close();
		}
	}
	
	private void saveFastq(IProgressMonitor monitor) throws IOException, InterruptedException {
		BufferedReader reader = new BufferedReader(new FileReader (sequenceFile));
		BufferedWriter writer = new BufferedWriter (new FileWriter(outputFile));
		
		try {
			String line;
			// Records are taken as four lines: a non-empty line starts a record and the next three
			// lines are consumed with it. Those three lines are read even when the record is out
			// of range, so the reader stays on record boundaries.
			while (((line = reader.readLine()) != null) && sequenceCount <= indexTo) {
				if (!line.isEmpty()) {
					sequenceCount++;
					if (sequenceCount >= indexFrom && sequenceCount <= indexTo) {
						writer.append(line + "\n");
						writer.append(reader.readLine() + "\n");
						writer.append(reader.readLine() + "\n");
						writer.append(reader.readLine() + "\n");
						
					} else {
						reader.readLine();
						reader.readLine();
						reader.readLine();
					}
					
					if ((sequenceCount % stepSize) == 0)
						monitor.worked(1);
					// Cancellation is checked once per record here rather than once per line.
					if (monitor.isCanceled()) {
						throw new InterruptedException();
					}
					
					if ((sequenceCount % stepSize) == 0)
						monitor.worked(1);
				}
			}
		} finally {
			
			reader.close();
			writer.close();
		}
	}

}
