package com.calvetro.primers;

/**
 * A named sequence given to a primer search, a library or the pooler, and where it comes from.
 */
public interface IInputSequenceSource {
	/** The file or editor the sequence comes from. */
	String getSourceName();

	String getSequenceName();

	String getSequence();
}
