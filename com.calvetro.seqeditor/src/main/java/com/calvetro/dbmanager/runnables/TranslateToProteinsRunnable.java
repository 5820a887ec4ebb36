/*
 * Translates the sequences of several FASTA files into protein in the requested reading frames,
 * writing one output file per input into a chosen directory. run handles the files in order, one
 * progress unit each, and passes each file to findORFsInFileTime. That method reads sequences one
 * by one and calls findORFsInSequenceTime once per requested frame. Frames 1 to 3 use the strand
 * as read and -1 to -3 its reverse complement. Each result is a header line naming frame and
 * strand, followed by the protein on one line.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.utils.FilenameUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class TranslateToProteinsRunnable implements IRunnableWithProgress {
	
	private final String TITLE = "Translate to proteins"; 
	
	private File[] fileInput;
	
	private File fileOutputDirectory;

	/**
	 * Frame numbers 1, 2, 3 and -1, -2, -3 are recognised; any other value is ignored.
	 */
	private List<Integer> listFrames;

	private GeneticCode geneticCode;
		
	public TranslateToProteinsRunnable(GeneticCode geneticCode, List<Integer> listFrames, 
			File[] fileInput, File fileOutputDirectory) {
		this.geneticCode = geneticCode;
		this.fileInput = fileInput;
		this.fileOutputDirectory = fileOutputDirectory;
		this.listFrames = listFrames;
	}
	
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(TITLE, fileInput.length);
		
		// Cancellation is checked only between files, so a file already started is translated to
		// the end; an I/O failure stops the loop and is wrapped for the caller.
		for (File f : fileInput) {
			monitor.subTask("Pocessing file: " + f.getName());
			try {
				findORFsInFileTime(f);
			} catch (IOException e) {
				e.printStackTrace();
				
				throw new InvocationTargetException(e);
			}
			monitor.worked(1);
			
			if (monitor.isCanceled()) {
	    		throw new InterruptedException();	
	    	}
		}
		monitor.done();
	}

	private void findORFsInFileTime(File fileNucleotides) throws IOException, InterruptedException {

		// The name is the base name, then "_translated", then the extension: x.fa gives
		// x_translated.fa.
		String outputFileName = fileOutputDirectory.getAbsolutePath() + "/" 
				+ FilenameUtils.getBasename(fileNucleotides.getName()) 
				+ "_translated." + FilenameUtils.getExtension(fileNucleotides.getName());
		
		// An existing file of that name is overwritten, because FileWriter is opened without
		// append.
		BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputFileName)));
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileNucleotides);
		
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
	        }
		}
		finally {
			// Closing in finally flushes the output and releases the input even when a translation
			// throws.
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
		// Header example: name seq1, frame 1 on the forward strand gives seq1 [FRAME_1_PLUS].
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
		
		// Frames are 1-based, so frame 2 starts translation at index 1 and runs to the end of the
		// sequence.
		int start = frame -1;
		ProteinSequence protSeq = geneticCode.translateSequence(dnaSeq, start, dnaSeq.getLength(), new NullProgressMonitor());
		writer.append(protSeq.getSequenceStringBuilder());
		writer.append("\n");
	}	
	
}
