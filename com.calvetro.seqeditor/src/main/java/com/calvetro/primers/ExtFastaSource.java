/*
 * Turns a list of FASTA file paths into in-memory sequence sources for a non-target library. Paths
 * come in through addSource and are stored as plain objects. Each call to getSequencesSource reads
 * every file again, parsing one record at a time with BioJava and wrapping each header and
 * sequence in a small IInputSequenceSource. The returned list is one shared field that the next
 * call clears and refills.
 */
package com.calvetro.primers;

import com.calvetro.primer3.DNACharSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.biojava.nbio.core.sequence.DNASequence;
import org.biojava.nbio.core.sequence.compound.NucleotideCompound;
import org.biojava.nbio.core.sequence.io.DNASequenceCreator;
import org.biojava.nbio.core.sequence.io.FastaReader;
import org.biojava.nbio.core.sequence.io.GenericFastaHeaderParser;

public class ExtFastaSource implements SeqLibSource{
	/**
	 * Each entry is cast to String when read, so anything other than a file path fails with a
	 * ClassCastException.
	 */
	List<Object> fileSources = new ArrayList<>();
	List<IInputSequenceSource> seqSources = new ArrayList<>();
	
	public ExtFastaSource(){
		
	}
	
	@Override
	public Object getData(String key) {
		return null;
	}

	@Override
	public void setData(String key, Object data) {

	}

	@Override
	public List<Object> getSources() {

		return fileSources;
	}

	@Override
	public void addSource(Object source) {
		fileSources.add(source);

	}

	@Override
	public List<IInputSequenceSource> getSequencesSource() throws SeqLibSourceNotFoundException {
		// Clearing first keeps repeated calls from duplicating records, but a caller still holding
		// the list from an earlier call sees it change.
		seqSources.clear();
		
		DNACharSet dnaSet = new DNACharSet();
		
		for(Object o : fileSources) {
			
			String fileName = (String)o;
			
			try {
				FastaReader<DNASequence, NucleotideCompound> fastaReader = new FastaReader<DNASequence, NucleotideCompound>(
				        new FileInputStream(new File(fileName)),
				        new GenericFastaHeaderParser<DNASequence, NucleotideCompound>(),
				        new DNASequenceCreator(dnaSet) );
				
				LinkedHashMap<String, DNASequence> dbFile;
				
				while(true) {
					// Asks the parser for one record at a time; a null or empty map means the file
					// has no more records.
					dbFile = fastaReader.process(1);
					
					if (dbFile==null || dbFile.size()==0) 
						break;
					
			        for (Map.Entry<String, DNASequence> seq : dbFile.entrySet()) {
			        	final String seqKey = seq.getKey();
			            final String seqStr = seq.getValue().getSequenceAsString();
			            seqSources.add(new IInputSequenceSource() {

							@Override
							public String getSourceName() {
								return fileName;
							}

							@Override
							public String getSequenceName() {
								return seqKey;
							}

							@Override
							public String getSequence() {
								return seqStr;
							}
			            	
			            });
			        }
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Either failure stops the whole read, and records already taken from earlier
				// files stay in seqSources.
				throw new SeqLibSourceNotFoundException("Can not Read Input File " + fileName);
				
			} catch (IOException e) {
				throw new SeqLibSourceNotFoundException("Can not Read Input File " + fileName);
			}
			
		}
		return seqSources;
	}

}
