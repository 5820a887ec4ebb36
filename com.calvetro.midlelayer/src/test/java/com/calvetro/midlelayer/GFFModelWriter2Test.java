/*
 * Writes one feature with GFFModelWriter2 and checks the resulting line. SeqName fills the first
 * column, and the seven columns with no value print '.'. The attributes follow in the order they
 * were set, separated by ';'. A list is joined with ',', the space in "a b" becomes %20, and an
 * empty list leaves "Note=" with nothing after it. The writer is used in open, write, close order
 * before the file is read back.
 */
package com.calvetro.midlelayer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GFFModelWriter2Test {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesAnEmptyListValue() throws IOException {
		AnnotatedFeature feature = new AnnotatedFeature();
		feature.setAttribute("SeqName", "chr1");
		feature.setAttribute("ID", "g1");
		feature.setAttribute("Dbxref", List.of("a b", "c"));
		feature.setAttribute("Note", new ArrayList<String>());
		File file = folder.newFile("out.gff");
		GFFModelWriter2 writer = new GFFModelWriter2(file, null);
		writer.open();
		writer.write(feature);
		writer.close();
		assertEquals("chr1\t.\t.\t.\t.\t.\t.\t.\tID=g1;Dbxref=a%20b,c;Note=\n", Files.readString(file.toPath()));
	}
}
