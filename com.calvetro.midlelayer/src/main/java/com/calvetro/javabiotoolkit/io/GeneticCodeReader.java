package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.exceptions.GeneticCodeIncorrectSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Reads a genetic code file in the form GeneticCode.toString() writes, with the platform charset.
 * The file must list each of the 64 codons once. Blank lines are skipped.
 */
public class GeneticCodeReader {

	private final GeneticCode geneticCode = new GeneticCode();

	/**
	 * Reads the whole file.
	 * 
	 * @throws GeneticCodeIncorrectSyntaxException if the file is empty, a line is not a codon, a
	 *             tab, an amino acid code and optional "start" or "stop" fields, a codon is listed
	 *             twice or a codon is missing
	 */
	public GeneticCodeReader(File file) throws IOException, GeneticCodeIncorrectSyntaxException {
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), Charset.defaultCharset()))) {
			String line = in.readLine();
			if (line == null) {
				throw new GeneticCodeIncorrectSyntaxException(file + " is empty.");
			}
			geneticCode.setDescription(line);
			Set<String> codons = new HashSet<String>();
			int lineNumber = 1;
			while ((line = in.readLine()) != null) {
				lineNumber++;
				if (!line.isBlank()) {
					readCodonLine(line.strip(), codons, file + ", line " + lineNumber + ": ");
				}
			}
			if (codons.size() != 64) {
				throw new GeneticCodeIncorrectSyntaxException(file + " lists " + codons.size() + " of the 64 codons.");
			}
		}
	}

	private void readCodonLine(String line, Set<String> codons, String where) throws GeneticCodeIncorrectSyntaxException {
		String[] fields = line.split("\t");
		String codon = fields[0].toUpperCase(Locale.ROOT);
		if (fields.length < 2 || !codon.matches("[ACGT]{3}") || fields[1].length() != 1) {
			throw new GeneticCodeIncorrectSyntaxException(where + "expected a codon, a tab and an amino acid: " + line);
		}
		if (!codons.add(codon)) {
			throw new GeneticCodeIncorrectSyntaxException(where + "the codon " + codon + " is listed twice.");
		}
		DNASequence dna = new DNASequence(codon);
		try {
			geneticCode.addCodon(dna, AminoAcid.valueOf(fields[1].charAt(0)));
		} catch (IllegalArgumentException e) {
			throw new GeneticCodeIncorrectSyntaxException(where + "unknown amino acid " + fields[1]);
		}
		for (int i = 2; i < fields.length; i++) {
			if (fields[i].equalsIgnoreCase("start")) {
				geneticCode.addStartCodon(dna);
			} else if (fields[i].equalsIgnoreCase("stop")) {
				geneticCode.addStopCodon(dna);
			} else {
				throw new GeneticCodeIncorrectSyntaxException(where + "expected start or stop: " + fields[i]);
			}
		}
	}

	public GeneticCode geneticCode() {
		return geneticCode;
	}
}
