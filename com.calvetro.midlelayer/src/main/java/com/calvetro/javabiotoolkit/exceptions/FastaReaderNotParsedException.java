package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a FASTA reader's records are asked for before it has parsed its file.
 */
public class FastaReaderNotParsedException extends Exception {

	private static final long serialVersionUID = 1L;

	public FastaReaderNotParsedException(String message) {
		super(message);
	}
}
