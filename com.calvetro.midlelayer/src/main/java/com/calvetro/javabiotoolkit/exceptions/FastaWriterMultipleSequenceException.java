package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a record is to be replaced and several records of the file share its header.
 */
public class FastaWriterMultipleSequenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public FastaWriterMultipleSequenceException(String message) {
		super(message);
	}
}
