/*
 * Static helpers that write FASTA subsets through FastaUtils: fixed-size blocks, a record range,
 * or records grouped by definition-line terms. Each reads the definition list first to count the
 * records, and record positions passed to FastaUtils are 1-based.
 */
package com.calvetro.seqeditor.model;

import com.calvetro.utils.FastaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class SplitSequences {

	/**
	 * Return codes: OK, ERROR for an out-of-range request, ERROR_LOWER when there are fewer
	 * records than one block.
	 */
	public static int OK = 1;
	public static int ERROR = -1;
	public static int ERROR_LOWER = -2;
	
	public static int splitBlocks(String inputFile, int blockSize, String outputFile) {
		FastaUtils fastaUtils = new FastaUtils();
		
		String[] defList = fastaUtils.getDefList(inputFile);
		int defCount = defList.length;

		File inputFileName = new File(inputFile);
		
		// Example: 25 records with blockSize 10 give numBlocks 2 and modBlocks 5, so files _1 and
		// _2 start at records 1 and 11 and _3 takes the records from 21 on. A blockSize of 0
		// throws ArithmeticException here.
		int numBlocks = defCount / blockSize;
		int modBlocks = defCount % blockSize;
		
		String outputFilePrefix = outputFile + File.separator + FilenameUtils.getBaseName(inputFileName.getName()) + "_";
		String outputFileExtension = "." + FilenameUtils.getExtension(inputFileName.getName());

		// Checked before any file is written, so nothing is produced when the input is smaller
		// than one block.
		if(numBlocks == 0) {
			return ERROR_LOWER;
		}

		for(int i = 0; i < numBlocks; i++) {
			fastaUtils.splitSequences(inputFile, i*blockSize + 1, blockSize, outputFilePrefix + (i+1) + outputFileExtension);
		}
		
		if(modBlocks != 0) {
			fastaUtils.splitSequences(inputFile, numBlocks*blockSize + 1, outputFilePrefix +(numBlocks+1) + outputFileExtension);
		}
		
		return OK;
	}
	
	
	public static int getSubAlignment(String inputFile, int start, int length, String outputFile) {
		FastaUtils fastaUtils = new FastaUtils();
				
		String[] defList = fastaUtils.getDefList(inputFile);
		int defCount = defList.length;
		
		// Example: with 10 sequences, start 8 and length 4 end at record 11, so ERROR is returned.
		if(start > defCount || length > defCount || start + length - 1 > defCount) {
			return ERROR;
		}
		
		fastaUtils.splitSequences(inputFile, start, length, outputFile);

		return OK;
	}
	
	
	public static void splitByTerms(String inputFile, String[] terms, String outputFile) {
		FastaUtils fastaUtils = new FastaUtils();
		
		String[] defList = fastaUtils.getDefList(inputFile);
		int defCount = defList.length;

		List<String> totalMatches = new ArrayList<String>();
		
		for(int t = 0; t < terms.length; t++) {
			List<String> list = new ArrayList<String>();
			
			for(int i = 0; i < defCount; i++) {
				// Case-insensitive substring match, so a definition line that holds several terms
				// is written to each of their files.
				if(defList[i].toLowerCase().indexOf(terms[t].toLowerCase()) != -1) {
					list.add(defList[i]);
					totalMatches.add(defList[i]);
				}
			}
			
			// Any '>' in a term is removed before the term becomes part of the output file name.
			fastaUtils.getSequencesFromDefList(
					list.toArray(new String[list.size()]), 
					inputFile, 
					outputFile + File.separator + FilenameUtils.getBaseName(inputFile) + "_" + terms[t].replace(">", "") + ".fasta");
		}

		String[] arrayMatches = totalMatches.toArray(new String[totalMatches.size()]);		
		// Sorting is required for the binarySearch below; duplicate entries in totalMatches do not
		// affect the lookup.
		Arrays.sort(arrayMatches);
		
    	List<String> noMatches = new ArrayList<String>();
		for(int i = 0; i < defCount; i++) {
			int item = Arrays.binarySearch(arrayMatches, defList[i]);
			// A negative result means the line matched no term, so it goes to the _nomatch file.
			if(item < 0) {
				noMatches.add(defList[i]);
			}
		}
		
		fastaUtils.getSequencesFromDefList(
				noMatches.toArray(new String[noMatches.size()]), 
				inputFile, 
				outputFile + File.separator + FilenameUtils.getBaseName(inputFile) + "_nomatch.fasta");
	}
}
