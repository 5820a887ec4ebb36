/*
 * A named sequence whose BioSequence may not be loaded yet. readyInMem says whether it is loaded,
 * getBioSequence can fail with file and sequence errors, and updateRecord takes a FASTA record.
 */
package com.calvetro.midlelayer;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface ITimeSequence {

	boolean readyInMem();

	BioSequence getBioSequence() throws FileNotFoundException, IOException, InvalidSequenceCharacterException, SequenceTooLongException;

	String getSequenceName();

	void updateRecord(FASTAFileRecord fastaFileRecord);

}
