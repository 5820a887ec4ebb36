/*
 * Writes a small FASTQ file to a temporary folder, parses it with FastqScanner, and checks two
 * things: each record's byte offset and length, by reading those bytes back, and the name order
 * given by sort methods 0, 1 and 2.
 */
package com.calvetro.dbmanager;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastqScannerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// CRLF, a two-byte character (in UTF-8), an empty read, and a last record with no final line end
	private static final String R10 = "@seq_10 x\r\nACGT\r\n+\u00e9\r\nIIII\r\n";
	private static final String R2 = "@seq_2\r\n\r\n+\r\n\r\n";
	private static final String R1 = "@seq_1\nGG\n+\n#I";

	private File file;

	@Before
	public void writeFile() throws IOException {
		file = folder.newFile("in.fq");
		// A leading newline puts the first record at offset 1, and the blank CRLF line between R10
		// and R2 belongs to neither record.
		Files.write(file.toPath(), ("\n" + R10 + "\r\n" + R2 + R1).getBytes(StandardCharsets.UTF_8));
	}

	private List<FastqFileRecord> parse(int sortMethod) throws IOException {
		FastqScanner scanner = new FastqScanner();
		scanner.setSortMethod(sortMethod);
		return scanner.parse(file);
	}

	private String copy(FastqFileRecord rec) throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			byte[] bytes = new byte[(int) rec.getLength()];
			raf.seek(rec.getOffset());
			raf.readFully(bytes);
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}

	private static String names(List<FastqFileRecord> records) {
		StringBuilder sb = new StringBuilder();
		for (FastqFileRecord rec : records) {
			sb.append(rec.getName()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void offsetsAndLengthsAreBytesCoveringWholeRecords() throws IOException {
		List<FastqFileRecord> records = parse(0);
		assertEquals("@seq_10 x;@seq_2;@seq_1;", names(records));
		// The é is one char but two UTF-8 bytes, so R10 is 27 chars and 28 bytes; R2 then starts
		// at 1 + 28 + 2 = 31 and R1 at 31 + 15 = 46.
		int r10Bytes = R10.length() + 1;
		assertEquals(1, records.get(0).getOffset());
		assertEquals(r10Bytes, records.get(0).getLength());
		assertEquals(1 + r10Bytes + 2, records.get(1).getOffset());
		assertEquals(1 + r10Bytes + 2 + R2.length(), records.get(2).getOffset());
		assertEquals(R10, copy(records.get(0)));
		assertEquals(R2, copy(records.get(1)));
		assertEquals(R1, copy(records.get(2)));
	}

	@Test
	public void sortMethodOneIsStringOrderAndTwoIsNaturalOrder() throws IOException {
		// Method 1 compares characters, so "@seq_10 x" sorts before "@seq_2"; method 2 reads the
		// digit runs as the numbers 1, 2 and 10.
		assertEquals("@seq_1;@seq_10 x;@seq_2;", names(parse(1)));
		assertEquals("@seq_1;@seq_2;@seq_10 x;", names(parse(2)));
	}
}
