package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when the line width for new sequence lines cannot be taken from a file whose records are wrapped
 * at different widths.
 */
public class FastaWriterIllegalWrapException extends Exception {

	private static final long serialVersionUID = 1L;

	public FastaWriterIllegalWrapException(String message) {
		super(message);
	}
}
