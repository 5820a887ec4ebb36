/*
 * Wraps one FASTA file as the editor's input and keeps its sequences as TimeSequence objects in
 * two views: an ordered list for display and sorting, and a name-keyed map for lookup.
 * loadInputFile must run first: it builds the FASTAFileHandler, and the record-backed TimeSequence
 * constructor reads the record type from that handler. Edits work on the list and the map: adding,
 * deleting, renaming and sorting. The save methods either replace one record or rewrite the whole
 * file through the handler. Each save then points every TimeSequence at the handler's new records,
 * so later lazy loads read the saved file.
 */
package com.calvetro.seqeditor.editors;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler.FastaRecordType;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.midlelayer.ITimeEditorInput;
import com.calvetro.midlelayer.ITimeSequence;
import com.calvetro.seqeditor.editors.TimeEditor.SortBy;
import com.calvetro.seqeditor.editors.TimeEditor.SortDirection;
import com.calvetro.seqeditor.editors.TimeEditor.SortType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TimeEditorInput implements IEditorInput, ITimeEditorInput {

	private File sequenceFile;
	private String filePath;
	/**
	 * Null until loadInputFile or the first save creates it; reloadInputFile uses it without a
	 * check.
	 */
	FASTAFileHandler fileHandler;
	/**
	 * Stays null until a load or setType, so addEmptySeq before either passes a null type.
	 */
	FastaRecordType recordType = null;
	List<TimeSequence> sequences = new ArrayList<TimeSequence>();
	/**
	 * A LinkedHashMap keeps insertion order; a rename moves its entry to the end.
	 */
	HashMap<String, TimeSequence> nameToSequences = new LinkedHashMap<String, TimeSequence>();
	/**
	 * Collects names given to addEmptySeq and addSequence; delete and save do not clear it.
	 */
	HashSet<String> newAddedSequences = new HashSet<String>();

	public TimeEditorInput(File sequenceFile) {
		if (sequenceFile == null) {
			throw new IllegalArgumentException("sequenceFile can not be null");
		}
		this.sequenceFile = sequenceFile;
		filePath = sequenceFile.getPath();
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		if (sequenceFile == null || sequenceFile.getName().isEmpty()) {
			return "Sequence Editor";
		} else {
			return sequenceFile.getName();
		}
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

		public Object getAdapter(Class adapter) {
			return null;
		}

		public boolean equals(Object obj) {
			if (super.equals(obj))
				return true;
	        if (obj instanceof File[])
	                return true;
			return false;
		}

		public int hashCode() {
			return "Editor".hashCode();
		}

		public File getSequenceFile() {
			return sequenceFile;
		}

		public static TimeEditorInput createNewFastaInput(String filePath) throws IOException {
			File newFile = new File(filePath);
			// createNewFile leaves an existing file untouched, so an existing file opens with its
			// content.
			newFile.createNewFile();
			return new TimeEditorInput(newFile);
			
		}

		public static TimeEditorInput createInput(String dir, String filename) {
			File newFile = new File(dir, filename);
			// Unlike createNewFastaInput, this does not touch the disk.
			return new TimeEditorInput(newFile);
		}

		public void loadInputFile(IProgressMonitor progressMonitor) throws OperationCanceledException, FileNotFoundException, IOException {

			long startMillis = System.currentTimeMillis();
			
			if(progressMonitor==null) progressMonitor = new NullProgressMonitor();
			
				// The total is the file size in bytes plus 100, so progress reported per byte can
				// share this monitor with the per-record units below.
				progressMonitor.beginTask("Parsing FASTA file. Please wait...", (int)sequenceFile.length()+100);
				fileHandler = FASTAFileHandler.createFastaFileHandler(sequenceFile, java.nio.charset.Charset.defaultCharset(), progressMonitor);

			//fill the sequences list
			int totalNumberOfSeq = fileHandler.getFastaRecords().size();
			// Records between progress units, about 1% of the total: 250 records give 2, so one
			// unit per 2 records, 125 in all. Under 100 records give 0, and --iIter then falls
			// below zero, so each record reports one unit.
			int iIter = (totalNumberOfSeq / 100);
			
			for(FASTAFileRecord rec : fileHandler.getFastaRecords()) {
				TimeSequence newSeq = new TimeSequence(this, rec);
				sequences.add(newSeq);
				nameToSequences.put(newSeq.getSequenceName(), newSeq);
				// report one unit of progress about every 1% of the records
				if(--iIter <= 0) {
					progressMonitor.worked(1);
					iIter = (totalNumberOfSeq / 100);
				}
				
				
			}
			// Read after the loop, so recordType is still null while the records are wrapped; each
			// TimeSequence takes its type from the handler instead.
			recordType = fileHandler.getRecordType();
			progressMonitor.done();

			long endMillis = System.currentTimeMillis();
			long diffMillis = endMillis - startMillis;
			System.out.println("Parse Time ("+(FASTAReader.I_byteBufferSize / 1024)+"MB) " + diffMillis + "ms");
			
		}

		
		
		/**
		 * Rebuilds the list from the handler's current records. Existing TimeSequence objects are
		 * reused by name, with their record swapped, so loaded data and rename state survive.
		 * Names that are no longer in the handler drop out of the list but stay in
		 * nameToSequences.
		 */
		public void reloadInputFile(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException, FastaReaderNotParsedException, IllegalArgumentException, FileNotFoundException, IOException {
			List<TimeSequence> oldList = this.sequences;
			sequences = new ArrayList<TimeSequence>();
			
			for(FASTAFileRecord rec : fileHandler.getFastaRecords()) {
				if(nameToSequences.containsKey(rec.getSequenceName())) {
					TimeSequence newSeqInfo = nameToSequences.get(rec.getSequenceName());
					newSeqInfo.updateRecord(rec);
					sequences.add(newSeqInfo);
				}else {
					TimeSequence newSeq = new TimeSequence(this, rec);
					sequences.add(newSeq);
					nameToSequences.put(newSeq.getSequenceName(), newSeq);
				}
			}
			
		}

		public FASTAFileHandler getFastaFileHandler() {
			return fileHandler;

		}

		public List<ITimeSequence> getSequences() {
			// The cast does not copy, so callers get the internal list, and its changes show in
			// the editor.
			return (List<ITimeSequence>)(List<?>) sequences;
		}

		public ITimeSequence getSequence(String selection) throws FileNotFoundException, IOException, InvalidSequenceCharacterException, SequenceTooLongException, FastaReaderNotParsedException {
			return nameToSequences.get(selection);
			
		}

		public void addEmptySeq(String newSeqName) {
			// The new sequence has no record or handler, so its getBioSequence builds an empty
			// sequence of recordType.
			TimeSequence newSeq = new TimeSequence(this, newSeqName, recordType  );
			sequences.add(newSeq);
			nameToSequences.put(newSeqName, newSeq);
			newAddedSequences.add(newSeqName);
		}

		public void addSequence(BioSequence subSeq) {
			TimeSequence newSeq = new TimeSequence(subSeq);
			// The BioSequence constructor leaves input unset, and addRenameEvent on the sequence
			// calls input, so it is set here.
			newSeq.input = this;
			String newSeqName = newSeq.getSequenceName();
			sequences.add(newSeq);
			nameToSequences.put(newSeqName, newSeq);
			newAddedSequences.add(newSeqName);
			
		}

		public void setType(FastaRecordType type) {
			this.recordType = type;
		}

		public FastaRecordType getType() {
			return this.recordType ;
		}

		ArrayList<TimeSequence> deletedSequences = new ArrayList<TimeSequence>();
		/**
		 * Sequences leave the list, and so the next whole-file save, but stay in nameToSequences,
		 * so getSequence still finds them.
		 */
		public void deleteSequences(List<TimeSequence> seqToDel) {
			for(TimeSequence seq : seqToDel) {
				deletedSequences.add(seq);
				sequences.remove(seq);
			}
			
		}

		/**
		 * The monitor must not be null here, because beginTask is called on it directly.
		 * Afterwards each TimeSequence is rebound to the handler record of its name, or of its
		 * record's name while a rename is unsaved; one in neither keeps its record.
		 */
		public void saveToFile(TimeSequence ds, IProgressMonitor progressMonitor) throws FileNotFoundException, OperationCanceledException, IOException, FastaWriterIllegalWrapException, FastaReaderNotParsedException, FastaWriterMultipleSequenceException, SequenceTooLongException, InvalidSequenceCharacterException, InvocationTargetException, IllegalArgumentException, InterruptedException {

			if(this.fileHandler==null) {
				fileHandler = FASTAFileHandler.createFastaFileHandler(sequenceFile, java.nio.charset.Charset.defaultCharset(), progressMonitor);
			}

			
			// The work total is four times the file size, plus the description and sequence
			// length: a 1000-byte file with a 10-character description and 50 residues gives 4060.
			progressMonitor.beginTask("Saving file...",  ((int)sequenceFile.length() * 4) + ds.getBioSequence().getDescription().length() + ds.getBioSequence().getLength()) ;
			fileHandler.replace(ds.getBioSequence(), ds.getFastaRecord(), progressMonitor);
			// Indexes the handler's records after replace by name; if two records share a name,
			// the later one wins.
			HashMap<String, FASTAFileRecord> records = new HashMap<String, FASTAFileRecord>();
			for(FASTAFileRecord rec : fileHandler.getFastaRecords()) {
				records.put(rec.getSequenceName(), rec);
			}
			for(TimeSequence seq : sequences) {
				FASTAFileRecord rec = records.get(seq.getSequenceName());
				if(rec == null && seq.getFastaRecord() != null) {
					rec = records.get(seq.getFastaRecord().getSequenceName());
				}
				if(rec != null) {
					seq.updateRecord(rec);
				}
			}
			
		}

		public void saveToFile(IProgressMonitor progressMonitor) throws FileNotFoundException, OperationCanceledException, IOException, FastaWriterIllegalWrapException, FastaReaderNotParsedException, FastaWriterMultipleSequenceException, SequenceTooLongException, InvalidSequenceCharacterException, InvocationTargetException, IllegalArgumentException, InterruptedException {

			if(this.fileHandler==null) {
				fileHandler = FASTAFileHandler.createFastaFileHandler(sequenceFile, java.nio.charset.Charset.defaultCharset(), progressMonitor);
			}

			// These three lists are index-aligned with sequences. A null BioSequence marks a
			// sequence that was never loaded and is written from its record.
			List<BioSequence> seqsToSave = new ArrayList<BioSequence>();
			List<String> seqsDesc = new ArrayList<String>();
			List<FASTAFileRecord> records = new ArrayList<FASTAFileRecord>();
			
			for(TimeSequence seq : sequences) {
				if(seq.readyInMem()) {
					seqsToSave.add(seq.getBioSequence());
				}else {
					seqsToSave.add(null);
				}
				seqsDesc.add(TimeSequence.getDescHeaderLine(seq));
				records.add(seq.getFastaRecord());

			}
			
			fileHandler.write(seqsDesc, seqsToSave, records, progressMonitor);
			// Rebinds by position, so it relies on the handler's records after write matching
			// sequences in count and order. Setting fileHandler gives added sequences, which had
			// none, a handler for later lazy loads.
			for(int i = 0; i<sequences.size(); i++) {
				TimeSequence seq = sequences.get(i);
				seq.updateRecord(fileHandler.getFastaRecords().get(i));
				seq.fileHandler = fileHandler;
			}
			
		}

		public void doSort(SortBy sortBy, SortType sortType, SortDirection sortDirection) {

			// Collections.sort is stable, so sequences that compare equal keep their current
			// relative order.
			Collections.sort(sequences, new Comparator<TimeSequence>() {
				public int compare(TimeSequence o1, TimeSequence o2) {
				   int res = 0;
				   if(sortBy == SortBy.SequenceLength) {
					   res = Long.compare(o1.length(), o2.length());
				   }else { // Sort by name
					   if(sortType == SortType.Aplha) {
						   res = o1.getSequenceName().compareTo(o2.getSequenceName());
					   }else {
						   //compare alpha numeric part and number part
						   res = compareAlphaNumeric(o1.getSequenceName(), o2.getSequenceName());
					   }   
				   }
				   // if direction is descending
				   if(sortDirection == SortDirection.Descending) {
						 // Negation reverses every comparison, including the tie-breaks.
						 res = -1 * res;
					}
				   return res;
				}

				// Splits each name at its last "_" and compares the prefixes as text. When the
				// prefixes are equal, it compares the suffixes as integers, so "chr_9" sorts
				// before "chr_10", which plain text order reverses. If either suffix does not
				// parse, as with "a_x" or a name with no "_" (suffix ""), the suffixes are
				// compared as text.
				private int compareAlphaNumeric(String sequenceName1, String sequenceName2) {
					String sep = "_";
					
					//split name on "_"
					String s1_partAlpha, s1_partN;
					if (sequenceName1.contains(sep)) {
						int cutPos = sequenceName1.lastIndexOf(sep);
						s1_partAlpha = sequenceName1.substring(0, cutPos);
						s1_partN = sequenceName1.substring(cutPos + 1, sequenceName1.length());
					} else {
						s1_partAlpha = sequenceName1;
						s1_partN = "";
					}
					
					String s2_partAlpha, s2_partN;
					if (sequenceName2.contains(sep)) {
						int cutPos = sequenceName2.lastIndexOf(sep);
						s2_partAlpha = sequenceName2.substring(0, cutPos);
						s2_partN = sequenceName2.substring(cutPos + 1, sequenceName2.length());
					} else {
						s2_partAlpha = sequenceName2;
						s2_partN = "";
					}
					
					int res = s1_partAlpha.compareTo(s2_partAlpha);
					if (res == 0 ) {
						try {
						int n1 = Integer.parseInt(s1_partN);
						int n2 = Integer.parseInt(s2_partN);
						res = Integer.compare(n1, n2);
						}catch(Exception ex) {
							res = s1_partN.compareTo(s2_partN);
						}
					}
			        return res;
				}
			});					
			
		}

		public void addRenameEvent(String seqName, String newSeqName) {
			TimeSequence oldSeq = nameToSequences.get(seqName);
			// If seqName is not a key, null is stored under newSeqName.
			nameToSequences.remove(seqName);
			nameToSequences.put(newSeqName, oldSeq);
			
		}

		@Override
		public void saveToFile(SubMonitor subMonitor) throws FileNotFoundException, OperationCanceledException, InvocationTargetException, IllegalArgumentException, IOException, FastaWriterIllegalWrapException, FastaReaderNotParsedException, FastaWriterMultipleSequenceException, SequenceTooLongException, InvalidSequenceCharacterException, InterruptedException {
			// A SubMonitor is an IProgressMonitor, so this delegates to the whole-file save.
			saveToFile((IProgressMonitor) subMonitor);
			
		}

		
}
