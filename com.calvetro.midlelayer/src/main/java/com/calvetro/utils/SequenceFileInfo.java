package com.calvetro.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Format and record count of a sequence file, found by one scan in the constructor. The format is
 * read from the content, not the extension: the first non-blank line starts with '>' for FASTA or
 * '@' for FASTQ.
 */
public class SequenceFileInfo {
	private final File inputFile;
	private boolean fasta;
	private int sequenceCount;

	/**
	 * @throws IOException when the file cannot be read, or has content that is neither FASTA nor
	 *             FASTQ. An empty file is taken as FASTA with no records.
	 */
	public SequenceFileInfo(File inputFile) throws IOException {
		this.inputFile = inputFile;
		try (BufferedReader reader = Files.newBufferedReader(inputFile.toPath(), StandardCharsets.ISO_8859_1)) {
			String line;
			int lines = 0;
			while ((line = reader.readLine()) != null) {
				if (line.isBlank())
					continue;
				if (lines++ == 0) {
					fasta = line.charAt(0) == '>';
					if (!fasta && line.charAt(0) != '@')
						throw new IOException("Not a FASTA or FASTQ file: " + inputFile);
				}
				if (fasta && line.charAt(0) == '>')
					sequenceCount++;
			}
			if (lines == 0)
				fasta = true;
			else if (!fasta)
				// A FASTQ record is four lines; its quality line may start with '@' too.
				sequenceCount = (lines + 3) / 4;
		}
	}

	public File getInputFile() {
		return inputFile;
	}

	public int getSequenceCount() {
		return sequenceCount;
	}

	/** false means FASTQ. */
	public boolean isFASTA() {
		return fasta;
	}

	public void printInfo() {
		System.out.println("File: " + inputFile.getAbsolutePath());
		System.out.println("Format: " + (fasta ? "FASTA" : "FASTQ"));
		System.out.println("Sequences: " + sequenceCount);
	}
}
