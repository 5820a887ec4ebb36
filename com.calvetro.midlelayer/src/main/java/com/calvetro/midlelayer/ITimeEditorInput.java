/*
 * Editor input made of named sequences. Sequences can be fetched by name, added from a
 * BioSequence, listed, or saved together while reporting progress through a SubMonitor.
 */
package com.calvetro.midlelayer;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public interface ITimeEditorInput {
	/**
	 * A lookup by name may have to read and parse sequence data, which explains the file, parse,
	 * character and length exceptions it can throw.
	 */
	ITimeSequence getSequence(String name)
			throws FileNotFoundException, IOException, InvalidSequenceCharacterException,
			SequenceTooLongException, FastaReaderNotParsedException;

	void addSequence(BioSequence bioSequence);

	void saveToFile(SubMonitor progressIndicator) throws FileNotFoundException,
			OperationCanceledException, InvocationTargetException,
			IllegalArgumentException, IOException, FastaWriterIllegalWrapException,
			FastaReaderNotParsedException, FastaWriterMultipleSequenceException,
			SequenceTooLongException, InvalidSequenceCharacterException, InterruptedException;

	/**
	 * SaveAnnotationSetJob writes features in this list's order, one sequence after another.
	 */
	List<ITimeSequence> getSequences();
}
