/*
 * Writes small FASTA and FASTQ files into a temporary folder and checks several things against
 * them: the readers' record splitting, the format chosen by file extension, the whole-file
 * orientation and DNA/RNA conversions, and codon translation. Outputs are compared as exact text.
 */
package com.calvetro.fileSequenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SequenceFilesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws IOException {
		File file = folder.newFile(name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	private String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}

	@Test
	public void fastaReaderJoinsWrappedLinesAndSkipsBlankLines() throws IOException {
		// Record one spans two sequence lines and is followed by an empty line and a spaces-only
		// line, neither of which may add to its sequence.
		FastaFileSequenceReader reader = new FastaFileSequenceReader(
				write("a.fa", ">one first\nACGT\nTT\n\n   \n>two\nGG\n"));
		FastaSequence first = reader.readSequence();
		assertEquals(">one first", first.getName());
		assertEquals("ACGTTT", first.getSequence());
		FastaSequence second = reader.readSequence();
		assertEquals(">two", second.getName());
		assertEquals("GG", second.getSequence());
		assertNull(reader.readSequence());
		assertNull(reader.readSequence());
		reader.close();
	}

	@Test
	public void fastaReaderReadsAFirstRecordWithoutSequenceLines() throws IOException {
		// A header followed directly by another header yields an empty sequence.
		FastaFileSequenceReader reader = new FastaFileSequenceReader(write("h.fa", ">empty\n>two\nGG\n"));
		assertEquals("", reader.readSequence().getSequence());
		assertEquals("GG", reader.readSequence().getSequence());
		reader.close();
		reader = new FastaFileSequenceReader(write("only.fa", ">only\n"));
		assertEquals(">only", reader.readSequence().getName());
		assertNull(reader.readSequence());
		reader.close();
	}

	@Test
	public void fastqReaderReadsFourLineRecords() throws IOException {
		FastqFileSequenceReader reader = new FastqFileSequenceReader(
				write("a.fq", "@r1\nACGT\n+\nIIII\n\n@r2\nGG\n+r2\n#I\n"));
		FastqSequence first = reader.readSequence();
		assertEquals("@r1", first.getName());
		assertEquals("ACGT", first.getSequence());
		assertEquals("IIII", first.getQuality());
		assertEquals("#I", reader.readSequence().getQuality());
		assertNull(reader.readSequence());
		reader.close();
		// Reopens the same file by name; the .fq extension routes counting through the FASTQ
		// reader.
		assertEquals(2, SequenceUtils.countSequences(new File(folder.getRoot(), "a.fq")));
	}

	@Test
	public void formatIsTakenFromTheExtension() {
		assertEquals(SequenceUtils.FORMAT_FASTQ, SequenceUtils.getFileFormat("reads.FASTQ"));
		assertEquals(SequenceUtils.FORMAT_FASTQ, SequenceUtils.getFileFormat("reads.fq"));
		assertEquals(SequenceUtils.FORMAT_FASTA, SequenceUtils.getFileFormat("genome.fa"));
	}

	@Test
	public void orientationKeepsHeadersAndCase() throws IOException {
		File in = write("in.fa", ">s1 T\nAACg\nTN\n>s2\nGGT\n");
		File out = new File(folder.getRoot(), "out.fa");
		SequenceUtils.reverse(in, out);
		// Sequence lines are joined before reversing, so "AACg" plus "TN" gives "NTgCAA". The T in
		// the header is untouched.
		assertEquals(">s1 T\nNTgCAA\n>s2\nTGG\n", read(out));
		SequenceUtils.complement(in, out);
		assertEquals(">s1 T\nTTGcAN\n>s2\nCCA\n", read(out));
		SequenceUtils.reverseComplement(in, out);
		// This is the reverse of the complement: "TTGcAN" becomes "NAcGTT", and GGT becomes ACC.
		assertEquals(">s1 T\nNAcGTT\n>s2\nACC\n", read(out));
	}

	@Test
	public void fastqReverseAlsoReversesTheQuality() throws IOException {
		File out = new File(folder.getRoot(), "out.fq");
		SequenceUtils.reverseComplement(write("in.fq", "@r1 T\nAACG\n+\nABCD\n"), out);
		// AACG complements to TTGC and reverses to CGTT, and the quality ABCD is reversed to DCBA.
		// The '+' line is written bare.
		assertEquals("@r1 T\nCGTT\n+\nDCBA\n", read(out));
	}

	@Test
	public void dnaAndRnaConversionLeavesHeadersAlone() throws IOException {
		File out = new File(folder.getRoot(), "out.fa");
		SequenceUtils.translateDNAToRNA(write("in.fa", ">T t\nATtG\n"), out);
		assertEquals(">T t\nAUuG\n", read(out));
		File back = new File(folder.getRoot(), "back.fa");
		SequenceUtils.translateRNAToDNA(out, back);
		assertEquals(">T t\nATtG\n", read(back));
		File fastq = new File(folder.getRoot(), "out.fq");
		SequenceUtils.translateDNAToRNA(write("in.fq", "@T\nTT\n+\nTT\n"), fastq);
		// In FASTQ only the sequence changes; the quality "TT" stays as it is.
		assertEquals("@T\nUU\n+\nTT\n", read(fastq));
	}

	@Test
	public void translationUsesTheStandardCode() {
		// Codons index the TCAG-ordered table in base 4: ATG is 2*16+0*4+3 = 35, which is M.
		assertEquals("MW*", SequenceUtils.translateDNASequenceToAminoacid("ATGTGGTAA"));
		// Lowercase u counts as T, so aug gives M. NCC contains a non-base letter and gives X, and
		// the trailing gg is dropped.
		assertEquals("MX", SequenceUtils.translateDNASequenceToAminoacid("augNCCgg"));
	}
}
