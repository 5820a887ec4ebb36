/*
 * Tests FASTAReader's index. For each record the index holds a header, a name, a residue count,
 * and the byte offset and byte length of the raw sequence block. The tests also cover the two sort
 * methods, the exception raised for an unparsed reader, and telling DNA files from protein files.
 * A reader must be parsed before getFastaRecords is used, and a second parse after setSortMethod
 * rebuilds the list in the new order.
 */
package com.calvetro.javabiotoolkit.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FASTAReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File fasta(String text) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	@Test
	public void indexesWrappedRecordsInFileOrder() throws Exception {
		// The file mixes \n and \r\n, s2 has no sequence lines, and the last line has no
		// terminator.
		File file = fasta(">s1 first one\nACGT\nAC\n>s2\n>s3\r\nGGGG\r\nG");
		FASTAReader reader = new FASTAReader(file);
		reader.parse();
		List<FASTAFileRecord> records = reader.getFastaRecords();

		assertEquals(3, records.size());
		FASTAFileRecord s1 = records.get(0);
		assertEquals("s1 first one", s1.getDescriptionSB().toString());
		// The name is the header up to the first space. length() counts residues only: ACGT plus
		// AC gives 6.
		assertEquals("s1", s1.getSequenceName());
		assertEquals("s1 first one", s1.retrieveDescriptionSB().toString());
		assertEquals(6, s1.length());
		// sequenceBytes is the raw block, line breaks included, which callers copy as it is.
		assertEquals("ACGT\nAC\n", rawBlock(file, s1));
		assertEquals(0, records.get(1).length());
		assertEquals("s3", records.get(2).getDescriptionSB().toString());
		// s3's raw block keeps its \r\n and stops at the end of the file, yet length() still
		// counts 5 residues.
		assertEquals("GGGG\r\nG", rawBlock(file, records.get(2)));
		assertEquals(5, records.get(2).length());
	}

	private static String rawBlock(File file, FASTAFileRecord rec) throws IOException {
		// RandomAccessFile.readFully throws EOFException if the recorded block runs past the end
		// of the file, so a bad offset or length fails here.
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			byte[] bytes = new byte[(int) rec.sequenceBytes()];
			raf.seek(rec.sequenceOffset());
			raf.readFully(bytes);
			return new String(bytes, StandardCharsets.US_ASCII);
		}
	}

	@Test
	public void sortMethodsOrderRecordsByHeader() throws Exception {
		File file = fasta(">seq_10\nA\n>seq_2\nC\n>b\nG\n>a\nT\n");
		FASTAReader reader = new FASTAReader(file);

		// Sort method 1 uses String.compareTo, so "seq_10" comes before "seq_2" because '1' is
		// less than '2'.
		reader.setSortMethod(1);
		reader.parse();
		assertEquals(List.of("a", "b", "seq_10", "seq_2"), headers(reader));
		// The order callers rely on for Collections.binarySearch by header.
		int found = Collections.binarySearch(reader.getFastaRecords(), "seq_2",
				(Object r, Object key) -> ((FASTAFileRecord) r).getDescriptionSB().toString().compareTo((String) key));
		assertEquals(3, found);

		// Sort method 2 compares digit runs by value, so 2 comes before 10.
		reader.setSortMethod(2);
		reader.parse();
		assertEquals(List.of("a", "b", "seq_2", "seq_10"), headers(reader));
	}

	private static List<String> headers(FASTAReader reader) throws FastaReaderNotParsedException {
		List<String> headers = new ArrayList<String>();
		for (FASTAFileRecord rec : reader.getFastaRecords()) {
			headers.add(rec.getDescriptionSB().toString());
		}
		return headers;
	}

	@Test
	public void fileWithoutHeadersHasNoRecords() throws Exception {
		// The '>' is not at the start of a line, so it does not begin a header.
		FASTAReader reader = new FASTAReader(fasta("just some text > not a header\n"));
		try {
			reader.getFastaRecords();
			throw new AssertionError("records of an unparsed reader");
		} catch (FastaReaderNotParsedException expected) {
		}
		reader.parse(true);
		assertTrue(reader.getFastaRecords().isEmpty());
	}

	@Test
	public void fullParseTellsNucleotidesFromProteins() throws Exception {
		FASTAReader dna = new FASTAReader(fasta(">d\nACGTNACGTA\n"));
		dna.parse();
		// DNA text with one N passes isDnaFile with these two arguments. The protein text fails
		// isDnaFile and passes isProteinFile.
		assertTrue(dna.isDnaFile(0.15, 0.85));

		FASTAReader protein = new FASTAReader(fasta(">p\nMKVLQERSTW*\n"));
		protein.parse();
		assertTrue(!protein.isDnaFile(0.15, 0.85) && protein.isProteinFile());
	}
}
