/*
 * Represents one sequence of the editor: either backed by a FASTA record in the input's handler
 * and loaded into a BioSequence on first use, or held only in memory. The header is split into a
 * name and a description, and getDescHeaderLine joins them again for writing. A rename goes to the
 * owning input's name map and, once the sequence is loaded, to the BioSequence's rename event.
 */
package com.calvetro.seqeditor.editors;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler.FastaRecordType;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.midlelayer.ITimeSequence;

import java.io.FileNotFoundException;
import java.io.IOException;

public class TimeSequence implements ITimeSequence {

	/**
	 * Set only by the record constructor, updateRecord or a whole-file save; null for sequences
	 * created in memory.
	 */
	FASTAFileRecord rec;
	FASTAFileHandler fileHandler;
	TimeEditorInput input;

	BioSequence bioSequence = null;
	int recordIndex;
	String seqName;
	String seqDesc = null;
	FastaRecordType type;
	/**
	 * Starts true, so a record loaded later takes the current name and description.
	 */
	boolean renameEvent = true;

	public TimeSequence(TimeEditorInput input, FASTAFileRecord rec) {
		this.rec = rec;
		// The input must already have its handler, since the record type is read from it next.
		this.fileHandler = input.getFastaFileHandler();
		seqName = FASTAFileRecord.getSeqNameFromDesc(rec.getDescriptionSB().toString());
		seqDesc = FASTAFileRecord.getSeqDescFromDesc(rec.getDescriptionSB().toString());
		type = fileHandler.getRecordType();
		this.input = input;
	}

	public TimeSequence(TimeEditorInput input, String newSeqDesc, FastaRecordType recordType) {
		type = recordType;
		seqName = FASTAFileRecord.getSeqNameFromDesc(newSeqDesc);
		seqDesc = FASTAFileRecord.getSeqDescFromDesc(newSeqDesc);
		this.input = input;

	}

	/**
	 * Leaves the record unset.
	 */
	public TimeSequence(TimeEditorInput input, String newSeqName, String newSeqDesc, FastaRecordType recordType) {
		type = recordType;
		seqName = newSeqName;
		seqDesc = newSeqDesc;
		this.input = input;
	}

	/**
	 * Type follows the runtime class; input stays null until the owner sets it.
	 */
	public TimeSequence(BioSequence bioSeq) {
		if (bioSeq instanceof DNASequence)
			type = FastaRecordType.DNA;
		else if (bioSeq instanceof RNASequence)
			type = FastaRecordType.RNA;
		else if (bioSeq instanceof ProteinSequence)
			type = FastaRecordType.PROTEIN;
		else
			type = FastaRecordType.Unknown;
		
		seqName = FASTAFileRecord.getSeqNameFromDesc(bioSeq.getDescription());
		seqDesc = FASTAFileRecord.getSeqDescFromDesc(bioSeq.getDescription());
		bioSequence = bioSeq;

	}

	/**
	 * Gives a length without loading: the record's length, or 0 with neither a sequence nor a
	 * record.
	 */
	public long length() {
		if (bioSequence == null) {
			if(rec != null) {
				return rec.length();
			}
			return 0;
		}
		else
			return bioSequence.getLength();
	}

	public BioSequence getBioSequence()
			throws FileNotFoundException, IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		if (bioSequence == null) {
			if (rec != null) {
				// The handler getters take a position, so the record's current index is looked up
				// on each load.
				recordIndex = fileHandler.getFastaRecords().indexOf(rec);
				// Records up to 100,000 long load through the typed getters. Longer ones load only
				// as DNA, and other types stay null. The loaded sequence is cached, so later calls
				// return it without rereading.
				if (rec.length() <= 100_000) {
					switch (type) {
					case DNA:
						bioSequence = fileHandler.getDnaSequence(recordIndex);
						break;
					case RNA:
						bioSequence = fileHandler.getRnaSequence(recordIndex);
						break;
					case PROTEIN:
						bioSequence = fileHandler.getProteinSequence(recordIndex);
						break;
					default:
					}
				}else {
					if(type == FASTAFileHandler.FastaRecordType.DNA) {	
						bioSequence = fileHandler.getSequence(recordIndex);
					}
				}
				
				// A blank description is dropped: "seq1" with "  " yields "seq1". A record left
				// unloaded above stays null and is returned so.
				if(renameEvent && bioSequence != null) {
					
					String fullSeqDesc = seqName + " " + seqDesc;
					if(seqDesc==null || seqDesc.trim().isEmpty()) {
						fullSeqDesc = seqName;
					}				
					bioSequence.addRenameEvent(fullSeqDesc);
				}
				
			}else {
				// no file record: create a new empty sequence
				String fullSeqDesc = seqName + " " + seqDesc;
				if(seqDesc==null || seqDesc.trim().isEmpty()) {
					fullSeqDesc = seqName;
				}				
				// An Unknown type creates nothing here, so null is returned.
				if(type == FastaRecordType.DNA) {
					bioSequence = new DNASequence(fullSeqDesc, NucleotideSequenceDirectionality.C5_C3, "");
				}else if(type == FastaRecordType.RNA) {
					bioSequence = new RNASequence(fullSeqDesc, NucleotideSequenceDirectionality.C5_C3, "");
				}else if(type == FastaRecordType.PROTEIN) {
					bioSequence = new ProteinSequence(fullSeqDesc, PeptideSequenceDirectionality.N_C, "");
				}
			}
		}
		return bioSequence;
	}

	public void setBioSeq(BioSequence ps) {
		bioSequence = ps;
	}

	public String getSequenceName() {
		return seqName;
	}

	public String getSequenceDescription() {
		if (seqDesc == null) {
			if (rec == null)
				return "";

			// On an I/O error the trace is printed and null is returned; seqDesc stays null, so
			// the next call tries again.
			try {
				seqDesc = FASTAFileRecord.getSeqDescFromDesc(rec.retrieveDescriptionSB().toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return seqDesc;

	}

	public void updateRecord(FASTAFileRecord rec) {
		this.rec = rec;

	}

	/**
	 * If several records share the name, the last wins; with no match the current record is kept.
	 */
	public void updateRecord(FASTAReader far) {
		try {
			for (FASTAFileRecord rec : far.getFastaRecords()) {
				if (rec.getSequenceName().equals(getSequenceName()))
					this.rec = rec;
			}
		} catch (FastaReaderNotParsedException e) {
			e.printStackTrace();
		}
	}

	public void addRenameEvent(String seqName) {
		// The input is updated first, because it looks up the entry under the old name still held
		// in this.seqName.
		input.addRenameEvent(this.seqName, seqName);
		this.seqName = seqName;
		
		renameEvent = true;
		
		if(bioSequence!= null) {
			String fullSeqDesc = seqName + " " + seqDesc;
			bioSequence.addRenameEvent(fullSeqDesc);
		}	
	}

	public void removeRenameEvent() {
		// Later loads then skip applying the name, and an already loaded sequence drops its
		// pending rename.
		renameEvent = false;
		if(bioSequence != null) {
			bioSequence.removeRenameEvent();
		}
	}

	public BioSequence getLoadedBioSequence() {
		return bioSequence;
	}

	public FASTAFileRecord getFastaRecord() {
		return rec;
	}

	public boolean readyInMem() {
		if(bioSequence==null) return false;
		return true;
	}

	/**
	 * Both parts are trimmed: name "seq1" with description " x " gives "seq1 x"; a null
	 * description gives the name alone.
	 */
	public static String getDescHeaderLine(TimeSequence seq) {
		if (seq.seqDesc == null)
			return seq.seqName.trim();
		else
			return seq.seqName.trim() + " " + seq.seqDesc.trim();
	}

	
	public String toString() {
		return this.seqName;
	}
}
