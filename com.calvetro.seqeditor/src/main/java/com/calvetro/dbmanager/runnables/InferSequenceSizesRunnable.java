/*
 * Writes a tab-separated table of sequence names and sequence lengths for each FASTA input file
 * into an output directory. run walks the file list, calls scanFasta once per file and advances
 * the monitor one unit per file. An IOException from any file aborts the whole run, wrapped in
 * InvocationTargetException, so later files are not processed. Cancellation is checked only after
 * a file's table is complete.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class InferSequenceSizesRunnable implements IRunnableWithProgress {

	private List<File> filesToBeProcessed = new ArrayList<File>();
	private File outputFile;
	private boolean isFastq = false;
	
	private final static String TITLE = "Infer sequence sizes"; 
	

	/**
	 * 
	 * @param inputFile
	 * @param outputFile
	 * @param isFastq Whether or not the input file is a fastq
	 */
	public InferSequenceSizesRunnable(File[] inputFile, File outputFile, boolean isFastq) {
		
		for (File f:inputFile) {
			filesToBeProcessed.add(f);
		}
		
		this.outputFile = outputFile;
	}

	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		monitor.beginTask(TITLE, filesToBeProcessed.size());
		for (File f:filesToBeProcessed) {
			
			if (isFastq) {
				//TODO SCAN FASTQ
			} else {
				// outputFile is used as a directory here: e.g. input sample.fasta yields
				// sample_seqlen.csv inside it, whose columns are tab-separated despite the .csv
				// suffix.
				File newOutputFile = new File (outputFile, FilenameUtils.getBaseName(f.getName()) + "_seqlen.csv");
				try {
					scanFasta(f, newOutputFile);
				} catch (IOException e) {
					e.printStackTrace();
					throw new InvocationTargetException(e);
				}
			}
			
			monitor.worked(1);
			
			if (monitor.isCanceled()) throw new InterruptedException();
		}
		monitor.done();
	}

	
	/**
	 * Writes the header row first, then one row per sequence until readSequence returns null. The
	 * writer is closed in finally, so a partial table is still flushed if reading fails.
	 */
	private void scanFasta(File fastaFile, File outputPath) throws IOException, InterruptedException {
		FastaFileSequenceReader freader = new FastaFileSequenceReader(fastaFile);
		BufferedWriter writer = new BufferedWriter (new FileWriter(outputPath));
		
		try {
			initHeader(writer);
			
			FastaSequence seq;
			while ((seq = freader.readSequence()) != null) {
				
				// Every '>' in the name is removed, not just the leading one. The length is the
				// character count of the sequence string, e.g. name ">chr1" with sequence "ACGT"
				// gives the row "chr1\t4".
				writer.append(seq.getName().replace(">", ""));
				writer.append("\t");
				writer.append(String.valueOf(seq.getSequence().length()));
				writer.append("\n");
			}
			
		} finally {
			writer.close();
		}
	}
	
	
	/**
	 * Writes the header line
	 * @param writer
	 * @throws IOException
	 */
	private void initHeader (BufferedWriter writer) throws IOException {
		writer.append("sequence\tlength");
		writer.append("\n");
	}
	
	
	private void scanFastq(IProgressMonitor monitor) throws IOException {
		
	}
}
