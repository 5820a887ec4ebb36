/*
 * Checks that SequenceFileInfo decides between FASTA and FASTQ from the file's content, not its
 * extension, and counts the sequences. Content that is neither format, and a missing file, both
 * raise IOException from the constructor.
 */
package com.calvetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SequenceFileInfoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws IOException {
		File file = folder.newFile(name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	public void formatComesFromTheContent() throws IOException {
		// A .txt file that opens with a blank line is still read as FASTA with two records.
		SequenceFileInfo fasta = new SequenceFileInfo(write("a.txt", "\n>s1\nAC\nGT\n>s2\nTT\n"));
		assertTrue(fasta.isFASTA());
		assertEquals(2, fasta.getSequenceCount());

		// The file is named .fa but holds FASTQ. r1's quality line begins with '@', yet the count
		// stays 2, so that line is not taken as a record.
		SequenceFileInfo fastq = new SequenceFileInfo(write("b.fa", "@r1\nACGT\n+\n@III\n@r2\nGG\n+\nII\n"));
		assertFalse(fastq.isFASTA());
		assertEquals(2, fastq.getSequenceCount());
	}

	@Test(expected = IOException.class)
	public void otherContentIsRejected() throws IOException {
		new SequenceFileInfo(write("c.csv", "a;b\n1;2\n"));
	}

	@Test(expected = IOException.class)
	public void missingFileIsRejected() throws IOException {
		new SequenceFileInfo(new File(folder.getRoot(), "missing.fa"));
	}
}
