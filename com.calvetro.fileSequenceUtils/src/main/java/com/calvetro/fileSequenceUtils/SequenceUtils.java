package com.calvetro.fileSequenceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.function.UnaryOperator;

/**
 * Whole-file operations on FASTA and FASTQ files. Outputs keep the input's format; FASTA sequences
 * are written in lines of {@link #FASTA_LINE_WIDTH}.
 */
public final class SequenceUtils {
	public static final int FORMAT_FASTA = 0;
	public static final int FORMAT_FASTQ = 1;
	private static final int FASTA_LINE_WIDTH = 80;

	/** The standard genetic code, codons in TCAG order (TTT, TTC, TTA, TTG, TCT, ...); '*' is a stop. */
	private static final String STANDARD_CODE = "FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG";
	private static final String BASES = "TCAG";

	private SequenceUtils() {
	}

	/** 1 (FASTQ) for a name ending in .fq or .fastq, in any case; 0 (FASTA) for any other name. */
	public static int getFileFormat(String fileName) {
		String name = fileName.toLowerCase(Locale.ROOT);
		return name.endsWith(".fq") || name.endsWith(".fastq") ? FORMAT_FASTQ : FORMAT_FASTA;
	}

	/** The number of records in a FASTA or FASTQ file. */
	public static int countSequences(File file) throws IOException {
		int count = 0;
		if (getFileFormat(file.getName()) == FORMAT_FASTQ) {
			FastqFileSequenceReader reader = new FastqFileSequenceReader(file);
			try {
				while (reader.readSequence() != null)
					count++;
			} finally {
				reader.close();
			}
		} else {
			FastaFileSequenceReader reader = new FastaFileSequenceReader(file);
			try {
				while (reader.readSequence() != null)
					count++;
			} finally {
				reader.close();
			}
		}
		return count;
	}

	/** Reverses each record's sequence (and a FASTQ record's quality); headers are kept. */
	public static void reverse(File in, File out) throws IOException {
		transform(in, out, SequenceUtils::reverse, true);
	}

	/** Complements each record's sequence: A-T, C-G (U for RNA), case and other letters kept. */
	public static void complement(File in, File out) throws IOException {
		transform(in, out, SequenceUtils::complement, false);
	}

	public static void reverseComplement(File in, File out) throws IOException {
		transform(in, out, s -> reverse(complement(s)), true);
	}

	/** T becomes U in the sequences; headers are never changed. */
	public static void translateDNAToRNA(File in, File out) throws IOException {
		transform(in, out, s -> s.replace('T', 'U').replace('t', 'u'), false);
	}

	/** U becomes T in the sequences; headers are never changed. */
	public static void translateRNAToDNA(File in, File out) throws IOException {
		transform(in, out, s -> s.replace('U', 'T').replace('u', 't'), false);
	}

	/**
	 * Translates an in-frame coding sequence with the standard code, one letter per codon; a
	 * codon with other letters than ACGTU gives X, a trailing incomplete codon is dropped.
	 */
	public static String translateDNASequenceToAminoacid(CharSequence dna) {
		StringBuilder protein = new StringBuilder(dna.length() / 3);
		for (int i = 0; i + 3 <= dna.length(); i += 3) {
			int index = 0;
			for (int j = 0; j < 3 && index >= 0; j++) {
				int base = BASES.indexOf(Character.toUpperCase(dna.charAt(i + j)) == 'U' ? 'T'
						: Character.toUpperCase(dna.charAt(i + j)));
				index = base < 0 ? -1 : index * 4 + base;
			}
			protein.append(index < 0 ? 'X' : STANDARD_CODE.charAt(index));
		}
		return protein.toString();
	}

	private static String reverse(String s) {
		return new StringBuilder(s).reverse().toString();
	}

	private static String complement(String s) {
		boolean rna = s.indexOf('U') >= 0 || s.indexOf('u') >= 0;
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			char upper;
			switch (Character.toUpperCase(c)) {
			case 'A': upper = rna ? 'U' : 'T'; break;
			case 'T': case 'U': upper = 'A'; break;
			case 'C': upper = 'G'; break;
			case 'G': upper = 'C'; break;
			default: continue;
			}
			chars[i] = Character.isLowerCase(c) ? Character.toLowerCase(upper) : upper;
		}
		return new String(chars);
	}

	private static void transform(File in, File out, UnaryOperator<String> operation, boolean reverseQuality)
			throws IOException {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(out))) {
			if (getFileFormat(in.getName()) == FORMAT_FASTQ) {
				FastqFileSequenceReader reader = new FastqFileSequenceReader(in);
				try {
					FastqSequence sequence;
					while ((sequence = reader.readSequence()) != null) {
						writer.write(sequence.getName() + "\n" + operation.apply(sequence.getSequence()) + "\n+\n"
								+ (reverseQuality ? reverse(sequence.getQuality()) : sequence.getQuality()) + "\n");
					}
				} finally {
					reader.close();
				}
			} else {
				FastaFileSequenceReader reader = new FastaFileSequenceReader(in);
				try {
					FastaSequence sequence;
					while ((sequence = reader.readSequence()) != null) {
						writer.write(sequence.getName());
						writer.write('\n');
						String result = operation.apply(sequence.getSequence());
						for (int i = 0; i < result.length(); i += FASTA_LINE_WIDTH) {
							writer.write(result, i, Math.min(FASTA_LINE_WIDTH, result.length() - i));
							writer.write('\n');
						}
					}
				} finally {
					reader.close();
				}
			}
		}
	}
}
