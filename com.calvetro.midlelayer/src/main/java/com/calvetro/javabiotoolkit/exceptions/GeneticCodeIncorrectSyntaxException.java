package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a genetic code file does not follow the format that GeneticCode.toString() writes.
 */
public class GeneticCodeIncorrectSyntaxException extends Exception {

	private static final long serialVersionUID = 1L;

	public GeneticCodeIncorrectSyntaxException(String message) {
		super(message);
	}
}
