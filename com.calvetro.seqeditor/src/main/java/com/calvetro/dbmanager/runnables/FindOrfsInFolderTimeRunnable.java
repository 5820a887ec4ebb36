/*
 * Runs as an Eclipse background job that writes every ORF found in each input FASTA file to a
 * per-file FASTA output, optionally with amino-acid translations. run passes the files one by one
 * to findORFsInFileTime, which counts the sequences first to size its progress steps. It then
 * reads the sequences one at a time and calls findORFsInSequenceTime for each requested frame.
 * Forward frames are searched on the sequence as read; for negative frames, the same DNASequence
 * is reverse-complemented in place before the reverse searches.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.fileSequenceUtils.SequenceUtils;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class FindOrfsInFolderTimeRunnable extends Job {
    
    	private int minLen;
    	private boolean translateTranscripts;
    	private GeneticCode geneticCode;
    	private File fileOutputFolder;
    	private File[] inputFiles;
    	/**
    	 * Frames to search: 1..3 on the forward strand and -1..-3 on the reverse complement; any
    	 * other value is ignored.
    	 */
    	private List<Integer> listFrames;
    
    	public FindOrfsInFolderTimeRunnable(GeneticCode geneticCode, int minLen, boolean translateTranscripts, List<Integer> listFrames, File[] inputFiles, File fileOutputFolder) {
    		super("Find ORFs");
    		this.geneticCode = geneticCode;
    		this.minLen = minLen;
    		this.translateTranscripts = translateTranscripts;
    		this.inputFiles = inputFiles;
    		this.fileOutputFolder = fileOutputFolder;
    		this.listFrames = listFrames;
    	}
    	
    	/**
    	 * Stops at the first file that fails or is cancelled and returns CANCEL_STATUS; a
    	 * cancellation inside a file arrives as the InterruptedException thrown by
    	 * findORFsInFileTime.
    	 */
    	public IStatus run(IProgressMonitor monitor) {
    		monitor.beginTask("Find ORFs" ,IProgressMonitor.UNKNOWN);
    		
    		for(File inputFile : inputFiles) {
    			try {
				findORFsInFileTime(inputFile, fileOutputFolder, monitor);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			} catch (IOException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			}
    		
		monitor.worked(1);
		
		if(monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}    		
    		
    		}
    		
    		monitor.done();

    		
    		return Status.OK_STATUS;
    		
    	}
    	
    	private void findORFsInFileTime(File fileInput, File folderOutput, IProgressMonitor monitor) throws IOException, InterruptedException {
        
    		int sequencesInFile = SequenceUtils.countSequences(fileInput);
    		
    		// Progress ticks once every stepSize sequences, giving about 100 ticks for large
    		// files: 250 sequences give stepSize 2 and 125 ticks, while files of 100 or fewer
    		// sequences tick on every sequence.
    		int stepSize = 1;
    		
    		if(sequencesInFile > 100) {
    			stepSize = sequencesInFile / 100;
    		}
    		
    		int counterSteps = 0;
    		
        // For the input reads.fa this gives reads_orfs.fa in the output folder, and the translated
        // file below becomes reads_orfs_aa.fa.
        String outputName = folderOutput.getAbsolutePath() + "/" + FilenameUtils.getBaseName(fileInput.getName()) + "_orfs." + FilenameUtils.getExtension(fileInput.getName());
        BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputName)));
        
        BufferedWriter writerTranslated = null;
        
        if(translateTranscripts) {
        	String outputTranslatedName = FilenameUtils.getFullPath(outputName) + FilenameUtils.getBaseName(outputName) + "_aa." + FilenameUtils.getExtension(outputName);
        	writerTranslated = new BufferedWriter(new FileWriter(new File(outputTranslatedName)));
        }
        
        FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
        
        try {

	        FastaSequence seq;
	        while ((seq = reader.readSequence()) != null) {
	        		DNASequence dnaSeq = new DNASequence(seq.getSequence());
	        		
	        		if(listFrames.contains(1)) {
	        			findORFsInSequenceTime(seq.getName(), dnaSeq, 1, minLen, false, writer, writerTranslated, monitor);
	        		}
	        		
	        		if(listFrames.contains(2)) {
	        			findORFsInSequenceTime(seq.getName(), dnaSeq, 2, minLen, false, writer, writerTranslated, monitor);
	        		}
	        			
	        		if(listFrames.contains(3)) {
	        			findORFsInSequenceTime(seq.getName(), dnaSeq, 3, minLen, false, writer, writerTranslated, monitor);
	        		}
	        			
	        		if(listFrames.contains(-1) || listFrames.contains(-2) || listFrames.contains(-3)) {
			        
		        		// The reverse complement is made in place and is not undone; dnaSeq is not
		        		// used again after this record. NullProgressMonitor keeps these two steps
		        		// out of the job's progress.
		        		dnaSeq.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor());
		        		
		        		if(listFrames.contains(-1)) {
		        			// Reverse frames are searched as frames 1..3 of the reverse
		        			// complement, and isReverseComplement switches the header to mirrored
		        			// coordinates and MINUS.
		        			findORFsInSequenceTime(seq.getName(), dnaSeq, 1, minLen, true, writer, writerTranslated, monitor);
		        		}
		        		
		        		if(listFrames.contains(-2)) {
		        			findORFsInSequenceTime(seq.getName(), dnaSeq, 2, minLen, true, writer, writerTranslated, monitor);
		        		}
		        			
		        		if(listFrames.contains(-3)) {
		        			findORFsInSequenceTime(seq.getName(), dnaSeq, 3, minLen, true, writer, writerTranslated, monitor);
		        		}			
		        		
	        			
	        			
	        		}
	        		
	        		counterSteps++;
	        		
	        		if(counterSteps % stepSize == 0) {
	        			monitor.worked(1);
	        			monitor.subTask(NumberFormat.getInstance().format(counterSteps) + " sequences parsed.");
	        		}
	        		
	        		// Checked after every sequence; the exception passes through finally, so the
	        		// reader and writers are closed before run returns CANCEL_STATUS.
	        		if(monitor.isCanceled()) {
	        			throw new InterruptedException();
	        		}
	        
	        }
	        
        } finally {
        		reader.close();
        		writer.close();
        		if(writerTranslated != null) {
        			writerTranslated.close();
        		}
        }
	    
    }

	/**
	 * Writes one FASTA entry per annotation in the frame: a header made of the name, a 1-based
	 * range and [FRAME_n_PLUS] or [FRAME_n_MINUS], then the annotated subsequence, plus its
	 * translation when a translated writer is open.
	 */
	private void findORFsInSequenceTime(String seqName, DNASequence dnaSeq, int frame, int minLen, boolean isReverseComplement, BufferedWriter writer, BufferedWriter writerTranslated, IProgressMonitor monitor) throws IOException {
		List<List<Annotation>> listAnnotations = geneticCode.findORFs(false, dnaSeq, frame, minLen, monitor);
		
		for(List<Annotation> annotationList : listAnnotations) {
			
			for(Annotation annotation : annotationList) {
			
				List<Annotation> annotationSubset = new ArrayList<Annotation>();
				annotationSubset.add(annotation);
			
				StringBuilder newHeader = new StringBuilder();
				
				newHeader.append(seqName);
				
				if(isReverseComplement) {
					// Reverse-strand ranges are mirrored onto the forward strand: with length 100,
					// x 10 and y 20, the header shows (90-78), while on the forward strand the
					// same values show (11-23).
					newHeader.append("("+(dnaSeq.getLength() - annotation.getRange().x)+"-"+(dnaSeq.getLength() - annotation.getRange().y - 2)+")");
				} else {
					newHeader.append("("+(annotation.getRange().x+1)+"-"+(annotation.getRange().y + 3)+")");
				}
	    					
				newHeader.append(" [FRAME_" + frame + "_");
				
				if(!isReverseComplement) {
					newHeader.append("PLUS");
				} else {
					newHeader.append("MINUS");
				}
					
				newHeader.append("]");
				
				writer.append(newHeader);
				writer.append("\n");
				writer.append(dnaSeq.getAnnotationSubsequence(annotationSubset));
				writer.append("\n");	
				if(writerTranslated != null) {
					writerTranslated.append(newHeader);
					writerTranslated.append("\n");
					writerTranslated.append(SequenceUtils.translateDNASequenceToAminoacid(dnaSeq.getAnnotationSubsequence(annotationSubset)));
					writerTranslated.append("\n");
				}
			
			}
		}
		
	}
    
}
