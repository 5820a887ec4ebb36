package com.calvetro.fileSequenceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Test helper run by the build before the tests: writes res/test_sequences.fa, the fixture of
 * FastaFileSequenceReaderTest, with 90276 records made by a fixed rule (wrapped lines, a blank line
 * every hundred records). The file is generated, not kept in git.
 */
public class SequencesFixtureWriter {
	static final int RECORDS = 90276;

	public static void main(String[] args) throws IOException {
		File file = new File(args[0]);
		if (file.isFile())
			return;
		file.getParentFile().mkdirs();
		String bases = "ACGT";
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			for (int i = 0; i < RECORDS; i++) {
				writer.write(">seq" + i + " length=" + (20 + i % 70) + "\n");
				StringBuilder sequence = new StringBuilder();
				for (int j = 0; j < 20 + i % 70; j++)
					sequence.append(bases.charAt((i * 7 + j * 3) % 4));
				for (int j = 0; j < sequence.length(); j += 60)
					writer.write(sequence.substring(j, Math.min(sequence.length(), j + 60)) + "\n");
				if (i % 100 == 0)
					writer.write("\n");
			}
		}
	}
}
