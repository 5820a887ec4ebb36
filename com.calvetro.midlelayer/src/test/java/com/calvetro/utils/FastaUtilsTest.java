/*
 * Tests FastaUtils on one five-record file that is rewritten before each test. The areas are:
 * listing headers, copying a range of records counted from one, extracting records named in a
 * header list, wrapping a sequence, and failing on a missing input.
 */
package com.calvetro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastaUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final FastaUtils fastaUtils = new FastaUtils();
	private String input;

	@Before
	public void writeInput() throws IOException {
		File file = folder.newFile("in.fa");
		// s1 spans two lines, s4 has no sequence lines, and the text ends with a newline.
		Files.writeString(file.toPath(), ">s1 one\nAAAA\nCC\n>s2\nGGGG\n>s3 three\nTTTT\n>s4\n>s5\nNN\n");
		input = file.getPath();
	}

	private String out(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	private static String read(String path) throws IOException {
		return Files.readString(new File(path).toPath());
	}

	@Test
	public void defListHasEveryHeaderWithItsMark() {
		// Each header keeps its '>' and its description.
		assertArrayEquals(new String[] { ">s1 one", ">s2", ">s3 three", ">s4", ">s5" }, fastaUtils.getDefList(input));
	}

	@Test
	public void splitSequencesCountsFromOne() throws IOException {
		// Records are counted from 1. (1, 2) gives s1 and s2. (3, 2) gives s3 and the empty s4.
		// The three-argument form runs from record 4 to the end of the file.
		fastaUtils.splitSequences(input, 1, 2, out("a.fa"));
		assertEquals(">s1 one\nAAAA\nCC\n>s2\nGGGG\n", read(out("a.fa")));
		fastaUtils.splitSequences(input, 3, 2, out("b.fa"));
		assertEquals(">s3 three\nTTTT\n>s4\n", read(out("b.fa")));
		fastaUtils.splitSequences(input, 4, out("c.fa"));
		assertEquals(">s4\n>s5\nNN\n", read(out("c.fa")));
	}

	@Test
	public void sequencesFromDefListKeepFileOrder() throws IOException {
		// The headers are asked for in reverse order, but the output follows the file's order. An
		// empty list gives an empty file.
		fastaUtils.getSequencesFromDefList(new String[] { ">s5", ">s1 one" }, input, out("d.fa"));
		assertEquals(">s1 one\nAAAA\nCC\n>s5\nNN\n", read(out("d.fa")));
		fastaUtils.getSequencesFromDefList(new String[0], input, out("none.fa"));
		assertEquals("", read(out("none.fa")));
	}

	@Test
	public void formatSequenceWrapsWithoutTrailingNewline() {
		// Seven bases at width 3 split as 3, 3 and 1. When the length is an exact multiple of the
		// width, no break follows the last line.
		assertEquals("ACG\nTAC\nG", FastaUtils.formatSequence("ACGTACG", 3));
		assertEquals("ACGTAC", FastaUtils.formatSequence("ACGTAC", 6));
		assertEquals("ACG\nTAC", FastaUtils.formatSequence("ACGTAC", 3));
	}

	@Test(expected = UncheckedIOException.class)
	public void missingInputFails() {
		// The failure is unchecked, so getDefList declares no IOException.
		fastaUtils.getDefList(out("missing.fa"));
	}
}
