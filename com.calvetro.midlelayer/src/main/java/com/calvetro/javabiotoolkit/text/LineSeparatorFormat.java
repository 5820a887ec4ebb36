package com.calvetro.javabiotoolkit.text;

/**
 * The line separator a FASTA writer uses for new lines.
 */
public enum LineSeparatorFormat {

	/** The separator of the running platform, System.lineSeparator(). */
	SYSTEM_DEFAULT;

	public String separator() {
		return System.lineSeparator();
	}
}
