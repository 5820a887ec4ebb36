/*
 * Runs as an Eclipse background job that scans FASTA files for open reading frames and writes the
 * results for each input file. run walks the input files and hands each one to findORFsInFileTime.
 * That method reads sequences one at a time and calls findORFs2 on the forward strand. When any
 * negative frame is requested, it also calls findORFs2 on the reverse complement of the same
 * DNASequence, then sorts the returned groups into frames with getORFbyFrame.
 * checkIfExportRangesAndCoords routes each frame's groups to the coordinate table, the ORF region
 * FASTA and the translated FASTA, with normalizeStart and normalizeEnd giving 1-based positions.
 * The export flags set in the constructor decide which output files are opened and which writers
 * stay null.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.fileSequenceUtils.SequenceUtils;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class FindOrfsInFileTimeRunnable extends Job {
    
    	private int minLen;
    	/**
    	 * When set, a translated ORF file is opened, but it only receives entries when
    	 * exportOrfRegions is also set, because exportRegions writes translations inside its
    	 * region-writer branch.
    	 */
    	private boolean translateTranscripts;
    	private GeneticCode geneticCode;
    	private File fileOutputFolder;
    	private File[] fileInput;
    	/**
    	 * Frames to report: +1..+3 for the forward strand and -1..-3 for the reverse complement;
    	 * any other value is ignored.
    	 */
    	private List<Integer> listFrames;
    
    	/**
    	 * Each flag opens one output file per input file and enables the matching export step.
    	 */
    	private boolean exportOrfRegions = false;
    	private boolean exportMatchingSequences = false;
    	private boolean exportCoordinates = false;
    	
    	
    	public FindOrfsInFileTimeRunnable(GeneticCode geneticCode, int minLen, boolean translateTranscripts, List<Integer> listFrames, boolean exportOrfRegions, boolean exportMatchingSequences, boolean exportCoordinates, File[] fileInput, File fileOutputFolder) {
    		super("Find ORFs");
    		this.geneticCode = geneticCode;
    		this.minLen = minLen;
    		this.translateTranscripts = translateTranscripts;
    		this.fileInput = fileInput;
    		this.fileOutputFolder = fileOutputFolder;
    		this.listFrames = listFrames;
    		
    		this.exportOrfRegions = exportOrfRegions;
    		this.exportMatchingSequences = exportMatchingSequences;
    		this.exportCoordinates = exportCoordinates;
    	
    	}
    	
    	/**
    	 * Processes files in array order. An IOException or InterruptedException from any file
    	 * ends the job with CANCEL_STATUS, so later files are skipped and outputs already written
    	 * stay on disk. Progress is one unit per file against an unknown total.
    	 */
    	public IStatus run(IProgressMonitor monitor) {
    		monitor.beginTask("Find ORFs" ,IProgressMonitor.UNKNOWN);
    		
    		for(File inputFile : fileInput) {
   			try {
				monitor.subTask("Processing File : " + inputFile.getName());
				findORFsInFileTime(inputFile, monitor);
			} catch (IOException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			} catch (InterruptedException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			}
    		
		monitor.worked(1);
		
		// Cancellation is polled here only after a whole file has been processed.
		if(monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}    		
    		
    		}
    		
    		monitor.done();

    		
    		return Status.OK_STATUS;
    		
    	}
    	
    	/**
    	 * Opens the requested writers, then streams sequences from the FASTA reader so only one
    	 * record is held at a time. Output names keep the input base name and extension with a
    	 * suffix; for example, reads.fa gives reads_coords.fa, reads_orfs.fa, reads_sequences.fa
    	 * and reads_translated_orfs.fa in fileOutputFolder. FileWriter replaces any existing file
    	 * of the same name.
    	 */
    	private void findORFsInFileTime(File sequenceFile, IProgressMonitor monitor) throws IOException, InterruptedException {
        
    		BufferedWriter writerRegion = null;
        BufferedWriter writerFullSequence = null;
        BufferedWriter writerCoordinates = null;
        BufferedWriter writerTranslated = null;
        
        String inputFileBaseName = FilenameUtils.getBaseName(sequenceFile.getName());
        String inputFileExtension = FilenameUtils.getExtension(sequenceFile.getName());
        
        // Reused for every sequence and cleared at the top of each loop pass, so groups from one
        // record never carry into the next.
        ArrayList<List<Annotation>> orfsAnnotationsForward = new ArrayList<List<Annotation>>();
        ArrayList<List<Annotation>> orfsAnnotationsReverse = new ArrayList<List<Annotation>>();
        
        if(exportCoordinates) {
        	writerCoordinates = new BufferedWriter(new FileWriter(new File(fileOutputFolder, inputFileBaseName + "_coords." + inputFileExtension)));
        	// The coordinate file gets its tab-separated header row once, before any sequence is
        	// read.
        	initRangeFile(writerCoordinates);
        }
        
        if(exportOrfRegions) {
        	writerRegion = new BufferedWriter(new FileWriter(new File(fileOutputFolder, inputFileBaseName + "_orfs." + inputFileExtension)));
        }
        
        if(exportMatchingSequences) {
        	writerFullSequence = new BufferedWriter(new FileWriter(new File(fileOutputFolder, inputFileBaseName +"_sequences." + inputFileExtension)));
        }
        
        if(translateTranscripts) {
        	writerTranslated = new BufferedWriter(new FileWriter(new File(fileOutputFolder, inputFileBaseName + "_translated_orfs." + inputFileExtension)));
        }
        
        
        FastaFileSequenceReader reader = new FastaFileSequenceReader(sequenceFile);
        
        try {

	        FastaSequence seq;
	        while ((seq = reader.readSequence()) != null) {
	        		
	        		DNASequence dnaSeq = new DNASequence(seq.getSequence());
	        		
	        		// Sum of the per-frame counts from checkIfExportRangesAndCoords; any positive
	        		// value sends this record to the matching-sequences file.
	        		int countAnnotations = 0;
	        		
	        		orfsAnnotationsForward.clear();
	            orfsAnnotationsReverse.clear();
	        		

	            if(listFrames.contains(+1) || listFrames.contains(+2) || listFrames.contains(+3)) {
	            	// findORFs2 is called once, with offset 0, for all three forward frames;
	            	// getORFbyFrame then splits its groups by frame, so the search is not repeated
	            	// per frame.
	            	orfsAnnotationsForward.addAll(geneticCode.findORFs2(dnaSeq, 0, minLen, monitor));
	            	
	            	//look orfs by frame on forward
		            if(listFrames.contains(+1)) {
		            		List<List<Annotation>> listFrameAnnotations = getORFbyFrame(orfsAnnotationsForward, +1, dnaSeq, false);
		            		countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, +1, false, writerCoordinates, writerRegion, writerTranslated);
		            }
		            
		            if(listFrames.contains(+2)) {
		            		List<List<Annotation>> listFrameAnnotations = getORFbyFrame(orfsAnnotationsForward, +2, dnaSeq, false);
		            		countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, +2, false, writerCoordinates, writerRegion, writerTranslated);
		            }
		            
		            if(listFrames.contains(+3)) {
		            		List<List<Annotation>> listFrameAnnotations = getORFbyFrame(orfsAnnotationsForward, +3, dnaSeq, false);
		            		countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, +3, false, writerCoordinates, writerRegion, writerTranslated);
		            }
		            
	            }
	            
	            
	            if(listFrames.contains(-1) || listFrames.contains(-2) || listFrames.contains(-3)) {
	            	//look orfs on reverse complement
		            dnaSeq.complement(monitor).reverse(monitor);
		            orfsAnnotationsReverse.addAll(geneticCode.findORFs2(dnaSeq, 0, minLen, monitor));
		            // Flips the order of the reverse-strand groups before filtering, so each
		            // negative frame is exported in the opposite order to the one findORFs2
		            // returned.
		            Collections.reverse(orfsAnnotationsReverse);	
		            
		            
		            if(listFrames.contains(-1)) {
		            	List<List<Annotation>> listFrameAnnotations = getORFbyFrame(orfsAnnotationsReverse, -1, dnaSeq, true);
		            	// The export methods get a positive frame plus isReverseComplement=true;
		            	// exportRanges turns it back into -1, and exportRegions writes
		            	// FRAME_1_MINUS.
		            	countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, +1, true, writerCoordinates, writerRegion, writerTranslated);
		            }
		            
		            if(listFrames.contains(-2)) {
		            		List<List<Annotation>> listFrameAnnotations = getORFbyFrame(orfsAnnotationsReverse, -2, dnaSeq, true);
		            		countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, +2, true, writerCoordinates, writerRegion, writerTranslated);
		            }
		            
		            if(listFrames.contains(-3)) {
		            		List<List<Annotation>> listFrameAnnotations = getORFbyFrame(orfsAnnotationsReverse, -3, dnaSeq, true);
		            		countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, +3, true, writerCoordinates, writerRegion, writerTranslated);
		            }
		            
		            // Applying complement and reverse a second time restores the original
		            // orientation, which exportFullSequence below needs in order to write the
		            // sequence as it was read.
		            dnaSeq.complement(monitor).reverse(monitor);
	            }
	            
	            // Only reached with exportMatchingSequences set, which is also the only case in
	            // which writerFullSequence is non-null.
	            if(exportMatchingSequences && countAnnotations > 0) {
	            		exportFullSequence(seq.getName(), dnaSeq, writerFullSequence);
	            }
	            

	        }
	        
        } finally {
        		
        		// Runs both after the last record and on an exception; writers for disabled
        		// exports are null and skipped.
        		reader.close();
        		
        		if(writerRegion != null) {
        			writerRegion.close();
        		}
        		
        		if(writerFullSequence != null) {
        			writerFullSequence.close();
        		}
        		
        		if(writerCoordinates != null) {
        			writerCoordinates.close();
        		}
        		
        		if(writerTranslated != null) {
        			writerTranslated.close();
        		}
        		
        }
	    
    }
    	
    	/**
    	 * Keeps the groups whose first annotation's start lies in the requested frame, where frame
    	 * = 1 + start % 3, negated on the reverse complement. For example, start 7 gives 7 % 3 =
    	 * 1, so frame +2, or -2 when isReverseComplement is true. Empty groups are skipped, and bs
    	 * is not read.
    	 */
    	private List<List<Annotation>> getORFbyFrame(ArrayList<List<Annotation>> orfsAnnotations, int frame, BioSequence bs, boolean isReverseComplement) {
    		
    		List<List<Annotation>> finalResult = new ArrayList<List<Annotation>>();
    		
    		for(List<Annotation> annotationList : orfsAnnotations) {
    			
    			if(annotationList.size() == 0) {
    				continue;
    			}
    			
    			int orfFrame = 0;
    			
    			if(isReverseComplement) {
    				orfFrame = -1 * ( 1 + (annotationList.get(0).getRange().x % 3 ));
    			} else {
    				orfFrame = 1 + (annotationList.get(0).getRange().x % 3);
    			}
    			
    			if(orfFrame == frame) {
    				finalResult.add(annotationList);
    			}
    			
    		}
    		
    		return finalResult;
    		
    	}
    	
    	/**
    	 * Writes the tab-separated columns sequence, frame, start, end and length, in the same
    	 * order that exportRanges writes its values.
    	 */
    	private void initRangeFile(BufferedWriter writer) throws IOException {
    		
    		writer.append("sequence");
		writer.append("\t");
		
		writer.append("frame");
		writer.append("\t");
		
		writer.append("start");
		writer.append("\t");
		writer.append("end");
		writer.append("\t");
		writer.append("length");
		writer.append("\n");
		
    	}
    	
    	/**
    	 * Exports one frame's groups and returns a count for the caller's matching-sequence
    	 * decision. The count is the size of the first group only: with groups of sizes 2 and 5 it
    	 * returns 2, and any value above zero is enough for the caller. With a null or empty list,
    	 * nothing is written and 0 is returned.
    	 */
    	private int checkIfExportRangesAndCoords(String sequenceName, DNASequence dnaSeq, List<List<Annotation>> listFrameAnnotations, int frame, boolean isReverseComplement, BufferedWriter writerCoordinates, BufferedWriter writerRegion, BufferedWriter writerTranslated) throws IOException {

    		int countAnnotations = 0;
    		
    		if(listFrameAnnotations != null && listFrameAnnotations.size() != 0) {
    			countAnnotations = listFrameAnnotations.get(0).size();
    			if(exportCoordinates) {
		        		exportRanges(sequenceName, dnaSeq, listFrameAnnotations, frame, isReverseComplement, writerCoordinates);
		    		} 
		    		if(exportOrfRegions) { 	
		    			exportRegions(sequenceName, dnaSeq, listFrameAnnotations, frame, isReverseComplement, writerRegion, writerTranslated);
		    		}
    		}
    		
    		return countAnnotations;
    		
    	}
    	
    	
    
    	/**
    	 * Writes the record name as read, then the whole sequence on a single line.
    	 */
    	private void exportFullSequence(String sequenceName, DNASequence dna, BufferedWriter writer) throws IOException {
    	
    		writer.append(sequenceName);
    		writer.append("\n");
    		writer.append(dna.getSequenceStringBuilder());
    		writer.append("\n");
    	
    	}
    	
    	/**
    	 * Writes one tab-separated row per annotation across all groups. Every '>' is removed from
    	 * the name, the frame is negated for the reverse strand, and the length column is the
    	 * annotation length plus 3.
    	 */
    	private void exportRanges(String sequenceName,  DNASequence dnaSeq,List<List<Annotation>> listAnnotations, int frame, boolean isReverseComplement, BufferedWriter writer) throws IOException {
    		
    		if(listAnnotations.size() == 0) {
    			return;
    		}
    		
    		for(List<Annotation> la: listAnnotations) {
    			for(Annotation annotation : la) {
    			
	    			writer.append(sequenceName.replace(">", ""));
	    			writer.append("\t");
	    			
	    			int outputFrame = isReverseComplement ? -frame : frame;
	    			
	    			String startPosition = normalizeStart(annotation.getRange().x, dnaSeq.getLength(), isReverseComplement);
	    			String endPosition = normalizeEnd(annotation.getRange().y, dnaSeq.getLength(), isReverseComplement);
	    			
	    			writer.append(String.valueOf(outputFrame));
	    			writer.append("\t");
	    			writer.append(String.valueOf(startPosition));
	    			writer.append("\t");
	    			writer.append(String.valueOf(endPosition));
	    			writer.append("\t");
	    			writer.append(String.valueOf(annotation.getLength() + 3));
	    			writer.append("\n");
			}
		
    		}
    	}
    	
    	/**
    	 * Writes each annotation as a FASTA entry whose header is name(start-end) [FRAME_n_PLUS]
    	 * or [FRAME_n_MINUS], with the annotated subsequence as its body. The translated writer
    	 * gets the same header and the amino-acid translation from SequenceUtils, but only inside
    	 * the writer != null branch, so nothing is translated without a region writer.
    	 */
    	private void exportRegions(String seqName, DNASequence dnaSeq, List<List<Annotation>> listAnnotations, int frame, boolean isReverseComplement, BufferedWriter writer, BufferedWriter writerTranslated) throws IOException {
		
    		if(listAnnotations.size() > 0) {
    			for(List<Annotation> annotationList : listAnnotations) {
    				for(Annotation annotation : annotationList) {
	    			
	    				List<Annotation> annotationSubset = new ArrayList<Annotation>();
	    				annotationSubset.add(annotation);
	    			
	    				
	    				String startPosition = normalizeStart(annotation.getRange().x, dnaSeq.getLength(), isReverseComplement);
	    				String endPosition = normalizeEnd(annotation.getRange().y, dnaSeq.getLength(), isReverseComplement);
	    				
	    				
	    				if(writer != null) {
	    						StringBuilder headerRegion = new StringBuilder();
	    						
	    						headerRegion.append(seqName);
	    						
	    						if(isReverseComplement) {
	    							headerRegion.append("("+startPosition+"-"+endPosition+")");
	    						} else {
	    							headerRegion.append("("+startPosition+"-"+endPosition+")");
	    						}
	    	    					
	    							headerRegion.append(" [FRAME_" + frame + "_");
	    						
	    							if(!isReverseComplement) {
	    								headerRegion.append("PLUS");
	    							} else {
	    								headerRegion.append("MINUS");
	    							}
	    								
	    							
	    						headerRegion.append("]");
	    						
	    						writer.append(headerRegion);
	    						writer.append("\n");
	    						writer.append(dnaSeq.getAnnotationSubsequence(annotationSubset));
	    						writer.append("\n");	
	    						if(writerTranslated != null) {
	    							writerTranslated.append(headerRegion);
	    							writerTranslated.append("\n");
	    							writerTranslated.append(SequenceUtils.translateDNASequenceToAminoacid(dnaSeq.getAnnotationSubsequence(annotationSubset)));
	    							writerTranslated.append("\n");
	    						}
	    				}
    			
    				}
    			}
    		
    		}
    		
    		
    			
    	}
    	
    	/**
    	 * Turns a 0-based start into a 1-based position; on the reverse complement it mirrors the
    	 * index onto the forward strand. With length 100, start 10 gives 11 on the forward strand
    	 * and 100 - 10 = 90 on the reverse.
    	 */
    	private String normalizeStart(int start, int length, boolean isReverseComplement) {
	
    		int startPosition = start+1;
    				
		if(isReverseComplement) {
			startPosition = length - start;
		}
		
		return String.valueOf(startPosition);
    		
    	}
    	
    	/**
    	 * Adds 3 to the end on the forward strand and mirrors it on the reverse strand as length -
    	 * end - 2. With length 100 and end 20, the forward result is 23 and the reverse result is
    	 * 100 - 20 - 2 = 78, so on the reverse strand the end is below the start (90 in the
    	 * normalizeStart example).
    	 */
    	private String normalizeEnd(int end, int length, boolean isReverseComplement) {

    		int endPosition = end + 3;
    			
    		if(isReverseComplement) {				
    			endPosition = length - end - 2;
		}
	
		return String.valueOf(endPosition);
    	
	    }
    	
    	/**
    	 * Runs findORFs for a single frame, prints each annotation's description and range to
    	 * standard output, writes region and translated entries in the same header format as
    	 * exportRegions, and returns the annotation groups.
    	 */
    	private List<List<Annotation>> findORFsInSequenceTime(String seqName, DNASequence dnaSeq, int frame, int minLen, boolean isReverseComplement, BufferedWriter writerRegion, BufferedWriter writerFullSequence, BufferedWriter writerCoordinates, BufferedWriter writerTranslated, IProgressMonitor monitor) throws IOException {
    		
    		List<List<Annotation>> listAnnotations = geneticCode.findORFs(false, dnaSeq, frame, minLen, monitor);
    			
    		if(listAnnotations.size() > 0) {
    			for(List<Annotation> annotationList : listAnnotations) {
    			
    				for(Annotation annotation : annotationList) {
    				
	    				List<Annotation> annotationSubset = new ArrayList<Annotation>();
	    				annotationSubset.add(annotation);
	    			
	    				System.out.println("seqname: " + seqName + " frame: " + frame);
	    				System.out.println(annotation.getDescription() + ": " + annotation.humanReadableStart() + "-" + annotation.humanReadableEnd());
	    				System.out.println("--------------");
	    				
	    				int startPosition = annotation.getRange().x + 1;
	    				int endPosition = annotation.getRange().x + 1;
	    			
	    				if(isReverseComplement) {
	    					startPosition = dnaSeq.getLength() - annotation.getRange().x;
	    					endPosition = dnaSeq.getLength() - annotation.getRange().y - 2;
	    				}
	    				
	    				if(writerRegion != null) {
	    						StringBuilder headerRegion = new StringBuilder();
	    						
	    						headerRegion.append(seqName);
	    						
	    						if(isReverseComplement) {
	    							headerRegion.append("("+startPosition+"-"+endPosition+")");
	    						} else {
	    							headerRegion.append("("+startPosition+"-"+endPosition+")");
	    						}
	    	    					
	    							headerRegion.append(" [FRAME_" + frame + "_");
	    						
	    							if(!isReverseComplement) {
	    								headerRegion.append("PLUS");
	    							} else {
	    								headerRegion.append("MINUS");
	    							}
	    								
	    							
	    						headerRegion.append("]");
	    						
	    						writerRegion.append(headerRegion);
	    						writerRegion.append("\n");
	    						writerRegion.append(dnaSeq.getAnnotationSubsequence(annotationSubset));
	    						writerRegion.append("\n");	
	    						if(writerTranslated != null) {
	    							writerTranslated.append(headerRegion);
	    							writerTranslated.append("\n");
	    							writerTranslated.append(SequenceUtils.translateDNASequenceToAminoacid(dnaSeq.getAnnotationSubsequence(annotationSubset)));
	    							writerTranslated.append("\n");
	    						}
	    				}
    			
    				}
    			}
    		
    		}

	    return listAnnotations;
    	}
    
}
