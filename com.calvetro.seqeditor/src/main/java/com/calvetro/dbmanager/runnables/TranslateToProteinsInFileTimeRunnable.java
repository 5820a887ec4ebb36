/*
 * Translates every sequence of one FASTA file into protein in the requested reading frames and
 * writes all results to a single output file. run sets up a 100-unit task and delegates to
 * findORFsInFileTime. That method first counts the sequences to size its progress steps, then
 * reads them one by one and calls findORFsInSequenceTime once per requested frame. Frames 1 to 3
 * are read on the strand as given and -1 to -3 on its reverse complement, and each result is
 * written as a header line followed by a protein line.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.fileSequenceUtils.SequenceUtils;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.ProteinSequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class TranslateToProteinsInFileTimeRunnable implements IRunnableWithProgress {
	
	private final String TITLE = "Translate to proteins"; 
	
	
	private File fileInput;
	
	private File fileOutput;

	/**
	 * Frame numbers 1, 2, 3 and -1, -2, -3 are recognised; any other value is ignored.
	 */
	private List<Integer> listFrames;

	private GeneticCode geneticCode;

		
	public TranslateToProteinsInFileTimeRunnable(GeneticCode geneticCode, List<Integer> listFrames, 
			File fileInput, File fileOutput) {
		this.geneticCode = geneticCode;
		this.fileInput = fileInput;
		this.fileOutput = fileOutput;
		this.listFrames = listFrames;
	}
	

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(TITLE, 100);
		try {
			findORFsInFileTime(monitor);
		} catch (IOException e) {
			e.printStackTrace();
			
			// The stack trace is printed and the exception is wrapped, since run may only throw
			// InvocationTargetException or InterruptedException.
			throw new InvocationTargetException(e);
		}
		monitor.done();
	}

	private void findORFsInFileTime(IProgressMonitor monitor) throws IOException, InterruptedException {
		int sequencesInFile = SequenceUtils.countSequences(fileInput);
		// Spreads about 100 ticks over the file: with 250 sequences the step is 2, so a tick is
		// reported every second sequence, while files of up to 100 sequences tick once per
		// sequence.
		int stepSize = 1;
		if (sequencesInFile > 100) {
			stepSize = sequencesInFile / 100;
		}
		int counterSteps = 0;
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		
		BufferedWriter writerTranslated = null;
		
		try {
			FastaSequence seq = null;
			
	        while( (seq = reader.readSequence() ) != null) {
	        	DNASequence dnaSeq = new DNASequence(seq.getSequence());
	        	
	        	// translate the different frames if requested
	        	if (listFrames.contains(1)) {
	        		findORFsInSequenceTime(seq.getName(), dnaSeq, 1, false, writer);
	        	}
	        	if (listFrames.contains(2)) {
	        		findORFsInSequenceTime(seq.getName(), dnaSeq, 2, false, writer);
	        	}
	        	if (listFrames.contains(3)) {
	        		findORFsInSequenceTime(seq.getName(), dnaSeq, 3, false, writer);
	        	}
	        	// Forward frames are written before the strand is reverse-complemented, and the
	        	// negative frames then reuse offsets 1 to 3 with the MINUS flag.
	        	if (listFrames.contains(-1) || listFrames.contains(-2) || listFrames.contains(-3)) {
	        		// complement and reverse!
	            	dnaSeq.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor());
		        	if (listFrames.contains(-1)) {
		        		findORFsInSequenceTime(seq.getName(), dnaSeq, 1, true, writer);
		        	}
		        	if (listFrames.contains(-2)) {
		        		findORFsInSequenceTime(seq.getName(), dnaSeq, 2, true, writer);
		        	}
		        	if (listFrames.contains(-3)) {
		        		findORFsInSequenceTime(seq.getName(), dnaSeq, 3, true, writer);
		        	}	        		
	        	}
	        	
	            counterSteps++;
	            if (counterSteps % stepSize == 0) {
	            	monitor.worked(1);
	    			monitor.subTask(NumberFormat.getInstance().format(counterSteps) + " sequences parsed.");
	            }
	        	// Cancellation is checked after each sequence, and the finally block still closes
	        	// reader and writer, so the output keeps every sequence handled up to that point.
	        	if (monitor.isCanceled()) {
	        		throw new InterruptedException();
	        	}        	
	        }
		}
		finally {
			reader.close();
			
			writer.close();
			if (writerTranslated != null) {
				writerTranslated.close();
			}
		}
	}


	private void findORFsInSequenceTime(String seqName, DNASequence dnaSeq, int frame, boolean isReverseComplement, 
			BufferedWriter writer) throws IOException {
		StringBuilder newHeader = new StringBuilder();
		newHeader.append(seqName);
		// Header example: name seq1, frame 2 on the reverse strand gives seq1 [FRAME_2_MINUS].
		newHeader.append(" [FRAME_" + frame + "_");
		if (!isReverseComplement) {
			newHeader.append("PLUS");
		}
		else {
			newHeader.append("MINUS");
		}
		newHeader.append("]");
		writer.append(newHeader);
		writer.append("\n");
		
		// Frames are 1-based, so frame 3 starts translation at index 2 and runs to the end of the
		// sequence.
		int start = frame -1;
		ProteinSequence protSeq = geneticCode.translateSequence(dnaSeq, start, dnaSeq.getLength(), new NullProgressMonitor());
		writer.append(protSeq.getSequenceStringBuilder());
		writer.append("\n");
	}	
	
}
