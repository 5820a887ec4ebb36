package com.calvetro.javabiotoolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.graphics.Point;

/**
 * A translation table from DNA codons to amino acids, with its start and stop codons. Codons are
 * kept as upper-case DNA; RNA codons are read with U as T.
 * <p>
 * toString() gives the text form that io.GeneticCodeReader reads back: the description on the
 * first line, then one line per codon, in ACGT order, holding the codon, a tab, the one-letter
 * amino acid and, for a start or stop codon, a tab and "start" or "stop":
 * 
 * <pre>
 * Standard genetic code
 * AAA	K
 * ...
 * ATG	M	start
 * ...
 * TAA	$	stop
 * </pre>
 */
public class GeneticCode {

	private static final int CODON_LENGTH = 3;

	private String description = "";
	private final Map<String, AminoAcid> table = new HashMap<String, AminoAcid>();
	private final Set<String> startCodons = new LinkedHashSet<String>();
	private final Set<String> stopCodons = new LinkedHashSet<String>();

	/** An empty code: no codons, no start or stop codons, an empty description. */
	public GeneticCode() {
	}

	/** The standard code (NCBI table 1) with ATG as its only start codon. */
	public static GeneticCode standardGeneticCode() {
		String bases = "TCAG";
		String aminoAcids = "FFLLSSSSYY$$CC$WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG";
		GeneticCode code = new GeneticCode();
		code.description = "Standard genetic code";
		int i = 0;
		for (char b1 : bases.toCharArray()) {
			for (char b2 : bases.toCharArray()) {
				for (char b3 : bases.toCharArray()) {
					String codon = "" + b1 + b2 + b3;
					AminoAcid aminoAcid = AminoAcid.valueOf(aminoAcids.charAt(i++));
					code.table.put(codon, aminoAcid);
					if (aminoAcid == AminoAcid.$) {
						code.stopCodons.add(codon);
					}
				}
			}
		}
		code.startCodons.add("ATG");
		return code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	public int getCodonLength() {
		return CODON_LENGTH;
	}

	/**
	 * @throws IllegalArgumentException if the codon is not 3 residues long
	 */
	public void addCodon(BioSequence codon, AminoAcid aminoAcid) {
		table.put(key(codon), aminoAcid);
	}

	public void addStartCodon(BioSequence codon) {
		startCodons.add(key(codon));
	}

	public void addStopCodon(BioSequence codon) {
		stopCodons.add(key(codon));
	}

	/** A new set of the start codons, as DNA sequences. */
	public Set<BioSequence> getStartCodons() {
		return toSequences(startCodons);
	}

	/** A new set of the stop codons, as DNA sequences. */
	public Set<BioSequence> getStopCodons() {
		return toSequences(stopCodons);
	}

	/**
	 * The amino acid of a codon. An ambiguous codon gives the amino acid shared by all codons it
	 * stands for, or X when they differ. A codon the table lacks, or of another length, gives X.
	 */
	public AminoAcid translateCodon(BioSequence codon) {
		StringBuilder residues = codon.getSequenceStringBuilder();
		return residues.length() == CODON_LENGTH ? translate(residues, 0) : AminoAcid.X;
	}

	/**
	 * Translates the codons at start, start + 3, ... that end at or before end (exclusive). Stop
	 * codons are written as '$' and do not end the translation.
	 */
	public ProteinSequence translateSequence(DNASequence dna, int start, int end, IProgressMonitor monitor) {
		StringBuilder residues = dna.getSequenceStringBuilder();
		StringBuilder protein = new StringBuilder(Math.max(0, (end - start) / CODON_LENGTH));
		for (int i = start; i + CODON_LENGTH <= end; i += CODON_LENGTH) {
			protein.append(translate(residues, i).toString());
			checkCanceled(monitor);
		}
		return new ProteinSequence(protein.toString());
	}

	/**
	 * Finds the ORFs of one frame. An ORF runs from a start codon to the next stop codon in frame;
	 * its range goes from the start codon's first base to the stop codon's first base, so the stop
	 * codon is not part of it. Only ORFs at least minLength bases long (range length) are kept,
	 * and an ORF with no stop codon before the end of the sequence is not an ORF.
	 * 
	 * @param withComplement also search frame -frame of the complement strand. Those ORFs are
	 *            marked complement and keep the forward strand's positions, running backwards: x is
	 *            the position of the start codon's first base as read on the complement strand, y
	 *            that of the stop codon, and x > y. So (length - 1 - x) % 3 + 1 is their frame, as
	 *            AnnotationList computes it.
	 * @param frame 1 to 3: the first codon starts at position frame - 1, or, on the complement
	 *            strand, frame - 1 bases back from the last base
	 * @return one list with the frame's ORFs in sequence order, then, with withComplement, one
	 *         list with the complement frame's ORFs in the order read on that strand. A list is
	 *         empty when its frame has none.
	 */
	public List<List<Annotation>> findORFs(boolean withComplement, DNASequence dna, int frame, int minLength,
			IProgressMonitor monitor) {
		List<List<Annotation>> frames = new ArrayList<List<Annotation>>();
		frames.add(findORFs(dna.getSequenceStringBuilder(), frame - 1, minLength, "+" + frame, monitor));
		if (withComplement) {
			String reverseComplement = Nucleotides.reverseComplement(dna.toString(), false);
			List<Annotation> orfs = findORFs(reverseComplement, frame - 1, minLength, "-" + frame, monitor);
			int last = dna.getLength() - 1;
			for (Annotation orf : orfs) {
				orf.setRange(new Point(last - orf.getStart(), last - orf.getEnd()));
				orf.setComplement(true);
			}
			frames.add(orfs);
		}
		return frames;
	}

	/**
	 * Finds the ORFs of the three forward frames in one call, as findORFs does for one frame.
	 * 
	 * @param from the position where the search starts; frames are still counted from position 0
	 * @return three lists, the ORFs of frames +1, +2 and +3 (start % 3 = 0, 1, 2), each in
	 *         sequence order and possibly empty
	 */
	public List<List<Annotation>> findORFs2(DNASequence dna, int from, int minLength, IProgressMonitor monitor) {
		List<List<Annotation>> frames = new ArrayList<List<Annotation>>(3);
		for (int frame = 0; frame < 3; frame++) {
			int first = from + Math.floorMod(frame - from, 3);
			frames.add(findORFs(dna.getSequenceStringBuilder(), first, minLength, "+" + (frame + 1), monitor));
		}
		return frames;
	}

	/** Scans the codons at first, first + 3, ... for ORFs labelled "ORF frame " + label. */
	private List<Annotation> findORFs(CharSequence residues, int first, int minLength, String label,
			IProgressMonitor monitor) {
		List<Annotation> orfs = new ArrayList<Annotation>();
		int orfStart = -1;
		for (int i = first; i + CODON_LENGTH <= residues.length(); i += CODON_LENGTH) {
			String codon = key(residues, i);
			if (orfStart >= 0 && stopCodons.contains(codon)) {
				if (i - orfStart >= minLength) {
					orfs.add(new Annotation("ORF frame " + label, orfStart, i, false, true));
				}
				orfStart = -1;
			} else if (orfStart < 0 && startCodons.contains(codon)) {
				orfStart = i;
			}
			checkCanceled(monitor);
		}
		return orfs;
	}

	/** The text form described in the class comment. */
	@Override
	public String toString() {
		String newLine = System.lineSeparator();
		StringBuilder sb = new StringBuilder(description.replaceAll("[\r\n]+", " ")).append(newLine);
		for (String codon : new TreeSet<String>(table.keySet())) {
			sb.append(codon).append('\t').append(table.get(codon).toString());
			if (startCodons.contains(codon)) {
				sb.append("\tstart");
			}
			if (stopCodons.contains(codon)) {
				sb.append("\tstop");
			}
			sb.append(newLine);
		}
		return sb.toString();
	}

	/** The amino acid of the codon at position i, following ambiguity codes (see translateCodon). */
	private AminoAcid translate(CharSequence residues, int i) {
		AminoAcid aminoAcid = table.get(key(residues, i));
		if (aminoAcid != null) {
			return aminoAcid;
		}
		String b1 = Nucleotides.bases(residues.charAt(i), false);
		String b2 = Nucleotides.bases(residues.charAt(i + 1), false);
		String b3 = Nucleotides.bases(residues.charAt(i + 2), false);
		for (char c1 : b1.toCharArray()) {
			for (char c2 : b2.toCharArray()) {
				for (char c3 : b3.toCharArray()) {
					AminoAcid each = table.get("" + c1 + c2 + c3);
					if (each == null || (aminoAcid != null && each != aminoAcid)) {
						return AminoAcid.X;
					}
					aminoAcid = each;
				}
			}
		}
		return aminoAcid == null ? AminoAcid.X : aminoAcid;
	}

	private static String key(CharSequence residues, int i) {
		return residues.subSequence(i, i + CODON_LENGTH).toString().toUpperCase(Locale.ROOT).replace('U', 'T');
	}

	private static String key(BioSequence codon) {
		if (codon.getLength() != CODON_LENGTH) {
			throw new IllegalArgumentException("A codon has " + CODON_LENGTH + " bases: " + codon);
		}
		return key(codon.getSequenceStringBuilder(), 0);
	}

	private static Set<BioSequence> toSequences(Set<String> codons) {
		Set<BioSequence> sequences = new LinkedHashSet<BioSequence>();
		for (String codon : codons) {
			sequences.add(new DNASequence(codon));
		}
		return sequences;
	}

	private static void checkCanceled(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}
}
