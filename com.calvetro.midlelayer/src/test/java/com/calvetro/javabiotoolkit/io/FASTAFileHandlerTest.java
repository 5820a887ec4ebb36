/*
 * Tests FASTAFileHandler on small ASCII FASTA files in a temporary folder. The areas covered are:
 * loading records by index as DNASequence, detecting whether a file holds DNA or a mix, refusing
 * invalid residues, replacing one record in place, and rewriting the whole file from aligned
 * lists. Helpers write text to a new temporary file, build a handler with the default charset, and
 * read back either the file bytes or the handler's headers. Since the handler's record list is
 * updated by replace and write, the headers helper shows the order and names after each change.
 */
package com.calvetro.javabiotoolkit.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler.FastaRecordType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FASTAFileHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final NullProgressMonitor monitor = new NullProgressMonitor();

	private File fasta(String text) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	private FASTAFileHandler handler(File file) throws IOException {
		return FASTAFileHandler.createFastaFileHandler(file, Charset.defaultCharset(), monitor);
	}

	private static String content(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
	}

	private static List<String> headers(FASTAFileHandler handler) {
		return handler.getFastaRecords().stream().map(r -> r.getDescriptionSB().toString()).toList();
	}

	@Test
	public void loadsRecordsByIndexAndDetectsTheirType() throws Exception {
		// s2's residues are spread over two lines, AACC and GGT, and load joined as AACCGGT. Its
		// description keeps the text after the space.
		FASTAFileHandler dna = handler(fasta(">s1\nACGT\n>s2 second\nAACC\nGGT\n"));
		assertEquals(FastaRecordType.DNA, dna.getRecordType());
		DNASequence s2 = dna.getDnaSequence(1);
		assertEquals("s2 second", s2.getDescription());
		assertEquals("AACCGGT", s2.toString());

		// One DNA record plus one protein record, MKWLE, gives the Mixed type.
		assertEquals(FastaRecordType.Mixed, handler(fasta(">d\nACGT\n>p\nMKWLE\n")).getRecordType());
	}

	@Test(expected = InvalidSequenceCharacterException.class)
	public void invalidResiduesAreRefused() throws Exception {
		handler(fasta(">s1\nAC1GT\n")).getDnaSequence(0);
	}

	@Test
	public void replaceKeepsTheRecordOrder() throws Exception {
		// All three records are wrapped at width 4.
		File file = fasta(">s1\nAAAA\nAA\n>s2\nCCCC\n>s3\nGGGG\nG\n");
		FASTAFileHandler handler = handler(file);
		DNASequence s2 = handler.getDnaSequence(1);
		s2.addRenameEvent("s2 renamed");
		s2.getSequenceStringBuilder().append("TTTTT");
		// The rename and the five extra T's are made on the loaded sequence, then written over
		// record 1.
		handler.replace(s2, handler.getFastaRecords().get(1), monitor);

		assertEquals(List.of("s1", "s2 renamed", "s3"), headers(handler));
		assertEquals("CCCCTTTTT", handler.getDnaSequence(1).toString());
		assertEquals("GGGGG", handler.getDnaSequence(2).toString());
		// Only s2's block changes. Its nine bases, CCCC plus TTTTT, are rewritten at the file's
		// width of 4, and the bytes of s1 and s3 stay as they were.
		assertEquals(">s1\nAAAA\nAA\n>s2 renamed\nCCCC\nTTTT\nT\n>s3\nGGGG\nG\n", content(file));
	}

	@Test
	public void writeRewritesTheFileInListOrder() throws Exception {
		// This file has no trailing newline after its last line.
		File file = fasta(">s1\nAAAA\nA\n>s2\nCCCC\nCC");
		FASTAFileHandler handler = handler(file);
		List<FASTAFileRecord> records = handler.getFastaRecords();
		DNASequence s1 = handler.getDnaSequence(0);
		s1.getSequenceStringBuilder().append("GG");

		// s2 was never loaded: its block is copied as it is; the third entry is new and empty.
		handler.write(List.of("s2 first", "s1", "new"), Arrays.asList((BioSequence) null, s1, null),
				Arrays.asList(records.get(1), records.get(0), null), monitor);

		assertEquals(List.of("s2 first", "s1", "new"), headers(handler));
		assertEquals(">s2 first\nCCCC\nCC\n>s1\nAAAA\nAGG\n>new\n", content(file));
	}

	@Test
	public void aReplaceOrACopyingWriteOfAMissingFileRaisesFileNotFound() throws Exception {
		File file = fasta(">s1\nAAAA\n>s2\nCCCC\n");
		FASTAFileHandler handler = handler(file);
		List<FASTAFileRecord> records = handler.getFastaRecords();
		DNASequence s1 = handler.getDnaSequence(0);
		// The file is deleted after s1 is loaded. Both calls below still need the original bytes
		// (replace to copy the other records, write to copy s2's block), so each one fails.
		assertTrue(file.delete());

		assertThrows(FileNotFoundException.class, () -> handler.replace(s1, records.get(0), monitor));
		assertThrows(FileNotFoundException.class, () -> handler.write(List.of("s1", "s2"),
				Arrays.asList((BioSequence) s1, null), records, monitor));
	}
}
