package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a sequence holds a character outside its alphabet.
 */
public class InvalidSequenceCharacterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidSequenceCharacterException(String message) {
		super(message);
	}
}
