package com.calvetro.javabiotoolkit;

import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A sequence of residues with a FASTA description. Positions are 0-based and ranges half-open.
 * reverse, and the complement of the nucleotide types, change the sequence itself.
 * <p>
 * Two sequences are equal when they have the same type and the same residues, ignoring case;
 * the description does not count.
 */
public abstract class BioSequence {

	protected final StringBuilder residues;
	private String description;

	protected BioSequence(String description, CharSequence residues) {
		this.description = description == null ? "" : description;
		this.residues = new StringBuilder(residues);
	}

	/** A sequence of the same type holding the given residues and an empty description. */
	abstract BioSequence create(String residues);

	/** The unambiguous residues, upper case, that one residue code stands for; "" if none. */
	abstract String unambiguous(char residue);

	/** The characters allowed in this type of sequence, upper case. */
	abstract String alphabet();

	/** The reverse complement of nucleotide residues. Proteins have none and keep them as they are. */
	String reverseComplement(String residues) {
		return residues;
	}

	/** The FASTA header without '>'. */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	/** The first whitespace-delimited token of the description, the sequence id. */
	public String getSeqName() {
		return FASTAFileRecord.getSeqNameFromDesc(description);
	}

	public int getLength() {
		return residues.length();
	}

	/** The residues themselves, not a copy. */
	public StringBuilder getSequenceStringBuilder() {
		return residues;
	}

	/** The residues from start to end (exclusive), as a sequence of the same type. */
	public BioSequence getSubsequence(int start, int end) {
		return create(residues.substring(start, end));
	}

	/**
	 * The residues covered by the annotation, from normalizedStart to normalizedEnd. For a
	 * complement annotation on a nucleotide sequence they are reverse-complemented, so they read
	 * in the annotation's own direction.
	 */
	public String getAnnotationSubsequence(Annotation annotation) {
		String range = residues.substring(annotation.normalizedStart(), annotation.normalizedEnd());
		return annotation.getComplement() ? reverseComplement(range) : range;
	}

	/** The subsequences of the annotations, joined in list order. */
	public String getAnnotationSubsequence(List<Annotation> annotations) {
		StringBuilder sb = new StringBuilder();
		for (Annotation annotation : annotations) {
			sb.append(getAnnotationSubsequence(annotation));
		}
		return sb.toString();
	}

	/**
	 * Reverses this sequence in place.
	 * 
	 * @param monitor not used: this is one pass in memory
	 * @return this sequence
	 */
	public BioSequence reverse(IProgressMonitor monitor) {
		residues.reverse();
		return this;
	}

	/**
	 * Every unambiguous sequence that this sequence stands for, varying the first position
	 * slowest. For example, DNA "NNN" gives the 64 codons from AAA, AAC ... to TTT.
	 */
	public List<BioSequence> expandToUnambiguous() {
		List<String> expanded = new ArrayList<String>();
		expanded.add("");
		for (int i = 0; i < residues.length(); i++) {
			String choices = unambiguous(residues.charAt(i));
			List<String> next = new ArrayList<String>(expanded.size() * choices.length());
			for (String prefix : expanded) {
				for (int c = 0; c < choices.length(); c++) {
					next.add(prefix + choices.charAt(c));
				}
			}
			expanded = next;
		}
		List<BioSequence> sequences = new ArrayList<BioSequence>(expanded.size());
		for (String s : expanded) {
			sequences.add(create(s));
		}
		return sequences;
	}

	/**
	 * Checks every residue against the alphabet of this sequence type, ignoring case.
	 * 
	 * @throws InvalidSequenceCharacterException naming the first character outside it
	 */
	public void checkResidues() throws InvalidSequenceCharacterException {
		String alphabet = alphabet();
		for (int i = 0; i < residues.length(); i++) {
			char c = residues.charAt(i);
			if (alphabet.indexOf(Character.toUpperCase(c)) < 0) {
				throw new InvalidSequenceCharacterException("Invalid character '" + c + "' at position " + (i + 1)
						+ " of \"" + description + "\".");
			}
		}
	}

	/** Sets the description to the complete new header, name and description. */
	public void addRenameEvent(String newDescription) {
		setDescription(newDescription);
	}

	/**
	 * Called once the new header is saved. The description already holds it, so there is nothing
	 * to undo.
	 */
	public void removeRenameEvent() {
	}

	/** The residues. */
	@Override
	public String toString() {
		return residues.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		StringBuilder other = ((BioSequence) obj).residues;
		if (other.length() != residues.length()) {
			return false;
		}
		for (int i = 0; i < residues.length(); i++) {
			if (Character.toUpperCase(residues.charAt(i)) != Character.toUpperCase(other.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = getClass().getName().hashCode();
		for (int i = 0; i < residues.length(); i++) {
			hash = 31 * hash + Character.toUpperCase(residues.charAt(i));
		}
		return hash;
	}
}
