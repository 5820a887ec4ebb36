/*
 * Runs the search runnables on small FASTA and FASTQ files written into a JUnit temporary folder.
 * Each case wraps a written file in a SequenceFileInfo and runs a runnable through the shared run
 * helper. It then reads back the output file, the rewritten input or the runnable's report
 * getters. Replace, in-place replace, count, show by index or name and interval saving are
 * covered, along with the failures on an empty term and on a deleted input.
 */
package com.calvetro.dbmanager.runnables;

import static com.calvetro.testing.TestFiles.FASTA;
import static com.calvetro.testing.TestFiles.FASTQ;
import static com.calvetro.testing.TestFiles.read;
import static com.calvetro.testing.TestFiles.run;
import static com.calvetro.testing.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvetro.dbmanager.DBManagerSearchMatch;
import com.calvetro.utils.SequenceFileInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Search and replace, count and show over FASTA and FASTQ files, as the sequence file views run
 * them.
 */
public class SearchRunnablesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Two FASTA records separated by a blank line, whose headers hold the term as chr and CHR, so
	 * a replace can show whether its matching heeds case.
	 */
	private static final String FASTA_CHR = ">seq_1 chr\nACGT\n\n>seq_2 CHR\nGG\n";
	private static final String FASTQ_CHR = "@r1 chr\nACGT\n+\nIIII\n";

	/**
	 * Writes content under the temporary root and wraps it, giving each case its own fresh input.
	 */
	private SequenceFileInfo info(String name, String content) throws Exception {
		return new SequenceFileInfo(write(tmp.getRoot(), name, content));
	}

	/**
	 * Flattens a match report into its per-file counts, kept in report order.
	 */
	private static List<Integer> counts(List<DBManagerSearchMatch> matches) {
		List<Integer> counts = new ArrayList<Integer>();
		for (DBManagerSearchMatch match : matches)
			counts.add(match.getCount());
		return counts;
	}

	@Test
	public void replaceChangesHeadersOnlyAndRejectsAnEmptyTerm() throws Exception {
		File out = new File(tmp.getRoot(), "out.fa");
		FileSearchReplaceRunnable replace = new FileSearchReplaceRunnable(info("a.fa", FASTA_CHR), out, "chr", "X",
				false, false, false);
		run(replace);
		// With the three flags false, both chr and CHR are replaced while the sequence lines stay
		// untouched: 2 replacements.
		assertEquals(">seq_1 X\nACGT\n\n>seq_2 X\nGG\n", read(out));
		assertEquals(2, replace.getReplacementCount());

		SequenceFileInfo fasta = info("b.fa", FASTA_CHR);
		SequenceFileInfo fastq = info("c.fq", FASTQ_CHR);
		FileSearchReplaceInfileRunnable infile = new FileSearchReplaceInfileRunnable(Arrays.asList(fasta, fastq),
				"chr", "Y", false, true, true, false);
		run(infile);
		// With these flags only the lowercase chr is replaced, so seq_2 CHR survives; both inputs
		// are rewritten in place and each reports 1.
		assertEquals(">seq_1 Y\nACGT\n\n>seq_2 CHR\nGG\n", read(fasta.getInputFile()));
		assertEquals("@r1 Y\nACGT\n+\nIIII\n", read(fastq.getInputFile()));
		assertEquals(Arrays.asList(1, 1), counts(infile.getReplacementReport()));

		try {
			// An empty term is refused with IllegalArgumentException.
			run(new FileSearchReplaceRunnable(info("d.fa", FASTA_CHR), out, "", "X", false, false, false));
			fail("an empty term matches everywhere");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void countCountsEachFileAndCopiesTheMatchesOfAll() throws Exception {
		File out = new File(tmp.getRoot(), "matches.txt");
		FileSearchCountRunnable count = new FileSearchCountRunnable(Arrays.asList(info("a.fa", ">x1\nAC\n\n>y\nGG\n"),
				info("b.fq", "@q\nAC\n+\nII\n@x2\nGG\n+\nII\n")), "X", false, false, false, out);
		run(count);
		// The uppercase term X matches the headers x1 and x2, one per file; the output gathers the
		// matching records of both files in input order, the FASTA one keeping its blank line.
		assertEquals(Arrays.asList(1, 1), counts(count.getCountMatches()));
		assertEquals(">x1\nAC\n\n@x2\nGG\n+\nII\n", read(out));

		SequenceFileInfo removed = info("gone.fa", FASTA);
		// The file goes only after its info is built, so the failure comes when the runnable reads
		// it, wrapped as InvocationTargetException.
		removed.getInputFile().delete();
		try {
			run(new FileSearchCountRunnable(Arrays.asList(removed), "seq", false, false, false));
			fail("the file is gone");
		} catch (InvocationTargetException expected) {
			assertTrue(expected.getCause() instanceof FileNotFoundException);
		}
	}

	@Test
	public void showTakesRecordsByIndexOrNameAndSavesAnInterval() throws Exception {
		SequenceFileInfo fasta = info("a.fa", FASTA);
		SequenceFileInfo fastq = info("b.fq", FASTQ);
		ShowSequencesRunnable byIndex = new ShowSequencesRunnable(fasta, 1, 1);
		run(byIndex);
		// Index 1 counts from 0 and picks seq_2; the FASTA text starts with a newline and has none
		// after the sequence, unlike the FASTQ text.
		assertEquals("\n>seq_2\nGGCC", byIndex.getSequences());
		byIndex = new ShowSequencesRunnable(fastq, 1, 1);
		run(byIndex);
		assertEquals("@r_2\nGG\n+\nII\n", byIndex.getSequences());

		List<String> names = new ArrayList<String>(Arrays.asList("seq_1 one", "nope", "seq_10 ten"));
		ShowSequencesByNameRunnable byName = new ShowSequencesByNameRunnable(fasta, names);
		run(byName);
		// Names match whole header lines, so seq_1 one does not pull in seq_10 ten; records come
		// in file order, and found names are taken out of the passed list, leaving nope.
		assertEquals(">seq_10 ten\nACGTACGT\n>seq_1 one\nAATT\n", byName.getSequences());
		assertEquals(Arrays.asList("seq_10 ten", "seq_1 one"), byName.getFoundNames());
		assertEquals(Arrays.asList("nope"), names);
		byName = new ShowSequencesByNameRunnable(fastq, new ArrayList<String>(Arrays.asList("r_2")));
		run(byName);
		assertEquals("@r_2\nGG\n+\nII\n", byName.getSequences());

		File out = new File(tmp.getRoot(), "interval.fa");
		// Bounds 2 and 3 count from 1 and are inclusive, taking seq_2 and seq_1; bounds 1 and 1 on
		// the FASTQ take r_10 alone.
		run(new SaveFileIntervalRunnable(fasta.getInputFile(), fasta, out, 2, 3));
		assertEquals(">seq_2\nGGCC\n>seq_1 one\nAATT\n", read(out));
		run(new SaveFileIntervalRunnable(fastq.getInputFile(), fastq, out, 1, 1));
		assertEquals("@r_10\nACGT\n+\nIIII\n", read(out));
	}
}
