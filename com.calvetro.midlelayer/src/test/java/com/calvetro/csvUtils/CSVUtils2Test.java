/*
 * Tests CSVUtils2 and GFFUtils on small files written to a fresh temporary folder. The cases cover
 * separator detection, comment and blank lines, quoted fields, padding and trimming of rows, tab
 * splitting of GTF and GFF files, the stop at a GFF "##FASTA" section, and the exceptions thrown
 * before parsing or for a missing file.
 */
package com.calvetro.csvUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVUtils2Test {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws IOException {
		File file = folder.newFile(name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	public void annotationCsvFindsSeparatorAndSkipsComments() throws Exception {
		// ';' must be chosen as the separator, since "x,y" stays one field. The comment and blank
		// lines are dropped, leaving 3 counted lines: the header and two rows. The quoted field
		// "a;b""c" comes back as a;b"c.
		CSVUtils2 utils = CSVUtils2.createNewUtils(
				write("a.csv", "# exported\nname;start;note\ns1;10;\"a;b\"\"c\"\n\ns2;20;x,y\n").getPath(), false, false);
		utils.parse();
		assertEquals(3, utils.getLineCount());
		assertEquals(3, utils.getColumnCount());
		assertEquals(Arrays.asList("name", "start", "note"), utils.getHeaders());
		List<List<String>> model = utils.getModel(true, false);
		assertEquals(Arrays.asList(Arrays.asList("s1", "10", "a;b\"c"), Arrays.asList("s2", "20", "x,y")), model);
	}

	@Test
	public void gtfIsSplitOnTabs() throws Exception {
		// The attributes column holds many ';' yet 9 columns are expected, so a .gtf file is split
		// only on tabs.
		CSVUtils2 utils = CSVUtils2.createNewUtils(
				write("a.gtf", "c1\tsrc\tCDS\t1\t9\t.\t+\t0\tgene_id \"g1\"; a \"1\"; b \"2\"; c \"3\"; d \"4\"; e \"5\"; f \"6\"; g \"7\"; h \"8\";\n"),
				false, false);
		utils.parse();
		assertEquals(9, utils.getColumnCount());
	}

	@Test
	public void rowsArePaddedAndUntrimmed() throws Exception {
		// Built directly with the separator given, "#id; x" is kept as a row, and the column count
		// is 3, from the widest row. Shorter rows are padded with "", and spaces survive when both
		// flags are false. With both flags true the first field is "b", so the "#id" row is
		// skipped and " b " is trimmed.
		CSVUtils2 utils = new CSVUtils2(write("b.csv", "#id; x\n b ;1;2\nc\n"));
		utils.parseColumnCount(';', new NullProgressMonitor());
		int columns = utils.getColumnCount();
		assertEquals(3, columns);
		List<List<String>> rows = utils.getRowsBuffered(columns, ';', '"', false, false, new NullProgressMonitor());
		assertEquals(Arrays.asList(Arrays.asList("#id", " x", ""), Arrays.asList(" b ", "1", "2"),
				Arrays.asList("c", "", "")), rows);
		assertEquals("b", utils.getRowsBuffered(columns, ';', true, true, new NullProgressMonitor()).get(0).get(0));
	}

	@Test
	public void gffHasNineNamedColumnsAndStopsAtFasta() throws Exception {
		// The "##gff-version" line is skipped, and nothing after "##FASTA" becomes a row, which
		// gives a count of 2. The tenth tab field stays inside the ninth column as "ID=c1\tmore".
		File gff = write("a.gff3", "##gff-version 3\nc1\tsrc\tgene\t1\t90\t.\t+\t.\tID=g1\n"
				+ "c1\tsrc\tCDS\t5\t40\t.\t-\t0\tID=c1\tmore\n##FASTA\n>c1\nACGT\n");
		GFFUtils utils = (GFFUtils) GFFUtils.createNewUtils(gff, false, true);
		utils.parse();
		assertEquals(2, utils.getLineCount());
		List<String> headers = utils.getHeaders();
		assertEquals(9, headers.size());
		assertEquals("Feature", headers.get(2));
		List<List<String>> model = utils.getModel(false, false);
		assertEquals(2, model.size());
		assertEquals(Arrays.asList("c1", "src", "CDS", "5", "40", ".", "-", "0", "ID=c1\tmore"), model.get(1));
	}

	@Test
	public void countsAreRefusedBeforeParsing() throws Exception {
		CSVUtils2 utils = CSVUtils2.createNewUtils(write("c.csv", "a,b\n").getPath(), false, false);
		// The AssertionError is not of the caught type, so it escapes and fails the test when no
		// exception comes.
		try {
			utils.getLineCount();
			throw new AssertionError("line count before parse");
		} catch (CSVUtils2.LineCountNotDoneException expected) {
		}
		try {
			CSVUtils2.createNewUtils(new File(folder.getRoot(), "missing.csv").getPath(), false, false);
			throw new AssertionError("missing file opened");
		} catch (CSVUtils2.CannotOpenFileException expected) {
			assertTrue(expected.getMessage().contains("missing.csv"));
		}
	}
}
