/*
 * Tests FASTAWriter built over a FASTAReader. The cases are: appending a record wrapped to the
 * file's line width, refusing a file whose records are wrapped at two widths, replacing the single
 * record with a matching header, and refusing a header that two records share. replace works on a
 * reader that has already been parsed and leaves that reader's records up to date.
 */
package com.calvetro.javabiotoolkit.io;

import static org.junit.Assert.assertEquals;

import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FASTAWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final NullProgressMonitor monitor = new NullProgressMonitor();

	private File fasta(String text) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	private static String text(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
	}

	private static DNASequence dna(String description, String residues) {
		DNASequence dna = new DNASequence(residues);
		dna.setDescription(description);
		return dna;
	}

	@Test
	public void appendWrapsLikeTheFile() throws Exception {
		// The file is wrapped at 4 and has no final newline. The append first ends the last line,
		// then writes nine bases as 4, 4 and 1 with "\n".
		File wrapped = fasta(">a\nACGT\nAC");
		new FASTAWriter(new FASTAReader(wrapped)).append(dna("b", "ACGTACGTA"), true, monitor);
		assertEquals(">a\nACGT\nAC\n>b\nACGT\nACGT\nA\n", text(wrapped));

		// An empty file has no width of its own: the default 72 is used.
		File empty = fasta("");
		// The 80 bases split into 72 and 8. This line uses the platform separator, unlike the
		// wrapped file above.
		new FASTAWriter(new FASTAReader(empty)).append(dna("c", "A".repeat(80)), true, monitor);
		String separator = System.lineSeparator();
		assertEquals(">c" + separator + "A".repeat(72) + separator + "A".repeat(8) + separator, text(empty));
	}

	@Test(expected = FastaWriterIllegalWrapException.class)
	public void appendRefusesAFileWrappedAtTwoWidths() throws Exception {
		// Record a's first line is 4 bases and record b's is 3, so no single width fits the file.
		File file = fasta(">a\nACGT\nAC\n>b\nACG\nA\n");
		new FASTAWriter(new FASTAReader(file)).append(dna("c", "ACGT"), true, monitor);
	}

	@Test
	public void replaceRewritesOnlyTheMatchingRecord() throws Exception {
		File file = fasta(">s1\nAAAA\nA\n>s2 two\nCCCC\n>s3\nGGGG\nGG\n");
		FASTAReader reader = new FASTAReader(file);
		reader.parse(false, monitor);
		// Seven T's are written as TTTT and TTT at the file's width of 4. Afterwards the reader
		// still has 3 records, and record 1 now reports length 7.
		new FASTAWriter(reader).replace(dna("s2 two", "TTTTTTT"), monitor);

		assertEquals(">s1\nAAAA\nA\n>s2 two\nTTTT\nTTT\n>s3\nGGGG\nGG\n", text(file));
		assertEquals(3, reader.getFastaRecords().size());
		assertEquals(7, reader.getFastaRecords().get(1).length());
	}

	@Test(expected = FastaWriterMultipleSequenceException.class)
	public void replaceRefusesAnAmbiguousHeader() throws Exception {
		FASTAReader reader = new FASTAReader(fasta(">s1\nAAAA\n>s1\nCCCC\n"));
		reader.parse(false, monitor);
		// Two records carry the header s1, so there is no single record to replace.
		new FASTAWriter(reader).replace(dna("s1", "GGGG"), monitor);
	}
}
