package com.calvetro.time;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.midlelayer.ITimeSequence;
import com.calvetro.seqeditor.editors.TimeSequence;

import java.util.Collection;
import java.util.List;

/**
 * The sequence editor as its tabs hold it: the sequence tabs report their edits, position and lock
 * here, and the annotation tabs export and look up sequences.
 */
public interface ITimeTabsEditor
{
	void exportFasta(Collection<Annotation> annotations);

	void exportGFF(Collection<Annotation> annotations);

	void exportCSV(Collection<Annotation> annotations);

	void exportFasta(Collection<Annotation> annotations, String namePrefix);

	void exportGFF(Collection<Annotation> annotations, String namePrefix);

	void exportCSV(Collection<Annotation> annotations, String namePrefix);

	/** The sequence named by the annotation's "SeqName" attribute. */
	BioSequence getSequence(Annotation annotation);

	BioSequence getSequence(String seqName);

	void maskAnnotation(Annotation annotation);

	void deleteSelection();

	List<ITimeSequence> getSequences();

	/** The text was inserted at the 0-based position, so the annotations after it shift. */
	void insertionEvent(TimeSequence timeSequence, int position, String insertedStr);

	/** The text was deleted at the 0-based position, so the annotations after it shift back. */
	void deletionEvent(TimeSequence timeSequence, int position, String deletedStr);

	void setAsModified();

	void updatePositionStatus(Object status);

	void updateLockedStatus(boolean locked);
}
