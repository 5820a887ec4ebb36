package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a record holds more residues than a sequence can keep in memory.
 */
public class SequenceTooLongException extends Exception {

	private static final long serialVersionUID = 1L;

	public SequenceTooLongException(String message) {
		super(message);
	}
}
