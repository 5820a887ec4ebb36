/*
 * Reads FASTA records one at a time: a header line starting with '>' followed by sequence lines
 * joined into one string without line breaks. readSequence keeps the header it has just read in
 * lastHeader between calls, so each call returns the record whose header was read earlier.
 * getMaxWrap and getMinWrap read the same reader to end of file, so they scan only lines not yet
 * consumed and leave nothing for later reads.
 */
package com.calvetro.fileSequenceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FastaFileSequenceReader {
	private final char SEQUENCE_START_CHAR = '>';
	
	private BufferedReader reader;
	
	private String lastHeader;
	private StringBuilder currentSequence;
	
	public FastaFileSequenceReader(File fileInput) throws IOException {
		lastHeader = null;
		currentSequence = new StringBuilder();
		reader = new BufferedReader(new FileReader(fileInput));
	}

	public FastaSequence readSequence() throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty() || line.trim().isEmpty())
				continue; //skip empty lines
			
			if(line.charAt(0) == SEQUENCE_START_CHAR) {
				// The new header closes the pending record, which is returned while the new header
				// waits for the next call.
				if(lastHeader != null) {
					FastaSequence fastaSequence = new FastaSequence(lastHeader, currentSequence.toString());
					currentSequence = new StringBuilder();
					lastHeader = line;
					return fastaSequence;
				}
				else {
					// Sequence lines before the first header are not cleared here, so they become
					// part of the first record.
					lastHeader = line;
				}
			}
			else {
				if(currentSequence == null) {
					currentSequence = new StringBuilder();
				}
				
				currentSequence.append(line);				
			}
		}
		
		// At end of file the pending record is returned once; clearing lastHeader makes the next
		// call return null.
		if(lastHeader != null) {
			FastaSequence fastaSequence = new FastaSequence(lastHeader, currentSequence.toString());
			lastHeader = null;
			return fastaSequence;
		}
		else {
			return null;
		}
	}

	
	public int getMaxWrap() throws IOException {
		String line;
		int wrap = 0;
		while ((line = reader.readLine()) != null) {
			if(line.isEmpty() || line.trim().isEmpty() || line.charAt(0) == SEQUENCE_START_CHAR)
				continue;
			
			if(wrap < line.length())
				wrap = line.length();
		}
		
		return wrap;
	}
	
	public int getMinWrap() throws IOException {
		String line;
		// With no sequence lines left, this returns Integer.MAX_VALUE, while getMaxWrap returns 0.
		int wrap = Integer.MAX_VALUE;
		while ((line = reader.readLine()) != null) {
			if(line.isEmpty() || line.trim().isEmpty() || line.charAt(0) == SEQUENCE_START_CHAR)
				continue;
			
			if(wrap > line.length())
				wrap = line.length();
		}
		
		return wrap;
	}
	
	public void close() throws IOException {
		reader.close();
	}
}
