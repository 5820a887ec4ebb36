/*
 * Checks the sorting runnables and SortSequencesJob on small FASTA and FASTQ files in a temporary
 * folder, reading each output back and comparing it whole. Runnables go through TestFiles.run and
 * jobs through their own run, both with a monitor that is never cancelled, so each output is
 * complete when it is checked. There is one test each for natural order, name-list order, grouping
 * by a name prefix and length order. Each test also passes a missing input, which is skipped,
 * reported in a dialog or turned into a failure.
 */
package com.calvetro.seqeditor.jobs;

import static com.calvetro.testing.TestFiles.FASTA;
import static com.calvetro.testing.TestFiles.FASTQ;
import static com.calvetro.testing.TestFiles.read;
import static com.calvetro.testing.TestFiles.run;
import static com.calvetro.testing.TestFiles.runClosingDialogs;
import static com.calvetro.testing.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvetro.dbmanager.runnables.FileSortNaturalSequencesInfileRunnable;
import com.calvetro.dbmanager.runnables.FileSortNaturalSequencesRunnable;
import com.calvetro.dbmanager.runnables.FileSortWithFileSequencesInfileRunnable;
import com.calvetro.dbmanager.runnables.FileSortWithFileSequencesRunnable;
import com.calvetro.utils.SequenceFileInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sorting records in natural order, in the order of a name list and by length.
 */
public class SortTest {
	/**
	 * Every test gets a fresh root, so names reused across tests, such as out.fa or groups, never
	 * clash.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Natural order compares the trailing numbers as numbers, so seq_10 comes after seq_2. The
	 * wrapped seq_10 record keeps both of its sequence lines.
	 */
	private static final String FASTA_SORTED = ">seq_1 one\nAATT\n>seq_2\nGGCC\n>seq_10 ten\nACGTAC\nGT\n";
	/**
	 * The FASTQ form of the same rule: r_2 comes before r_10, and each record keeps all four of
	 * its lines.
	 */
	private static final String FASTQ_SORTED = "@r_2\nGG\n+\nII\n@r_10\nACGT\n+\nIIII\n";
	/** Groups "chr" (parts 2 and 1), "x" (part 3 alone) and "b" (no part). */
	private static final String PARTS = ">chr_2\nGG\n>chr_1\nAC\n>x_3\nTT\n>b\nCC\n";

	/**
	 * Writes the content under the temporary root and returns the file, so tests can create inputs
	 * in one expression.
	 */
	private File file(String name, String content) throws Exception {
		return write(tmp.getRoot(), name, content);
	}

	@Test
	public void naturalOrderKeepsWrappedRecordsWholeAndSortsFastqToo() throws Exception {
		File out = new File(tmp.getRoot(), "out.fa");
		// The same out file takes both runs, and the whole-text comparisons show that the second
		// run replaces the first output rather than adding to it.
		run(new FileSortNaturalSequencesRunnable(new SequenceFileInfo(file("a.fa", FASTA)), out));
		assertEquals(FASTA_SORTED, read(out));
		run(new FileSortNaturalSequencesRunnable(new SequenceFileInfo(file("b.fq", FASTQ)), out));
		assertEquals(FASTQ_SORTED, read(out));

		// In place, with a missing file in the list that is skipped.
		File fasta = file("c.fa", FASTA), fastq = file("d.fq", FASTQ), joined = file("e.fa", ">c_2\nGG\n>c_1\nAC\nGT\n>d\nTT\n");
		// The missing file comes first in the array, and the files after it are still sorted in
		// place.
		run(new FileSortNaturalSequencesInfileRunnable(new File[] { new File(tmp.getRoot(), "missing.fa"), fasta, fastq },
				null, true));
		assertEquals(FASTA_SORTED, read(fasta));
		assertEquals(FASTQ_SORTED, read(fastq));
		FileSortNaturalSequencesInfileRunnable join = new FileSortNaturalSequencesInfileRunnable(new File[] { joined },
				null, true);
		// With joining on, c_2 and c_1 become one record named c_1. Its sequence is c_1's lines
		// followed by c_2's GG, which gives "AC\nGTGG"; d stays on its own.
		join.setJoinSequencesByIndex(true);
		run(join);
		assertEquals(">c_1\nAC\nGTGG\n>d\nTT\n", read(joined));

		File folder = tmp.newFolder("groups");
		// In prefix mode, chr_1 and chr_2 join as chr_C with the parts in number order (AC then
		// GG). x_3, the only part of its group, becomes x, and b is unchanged. The groups are
		// written in name order to a file named like the input.
		new SortSequencesJob("Sort", new String[] { file("f.fa", PARTS).getPath() }, true, true, folder.getPath())
				.run(new NullProgressMonitor());
		assertEquals(">b\nCC\n>chr_C\nACGG\n>x\nTT\n", read(new File(folder, "f.fa")));
	}

	@Test
	public void nameListOrderSkipsUnlistedNamesAndReportsAMissingFile() throws Exception {
		// The list holds ">seq_2", "r_10", a blank line, "seq_10 ten", "@r_2" and a name with no
		// record. The leading > or @ is ignored when matching, and lines that match nothing are
		// skipped.
		File list = file("list.txt", ">seq_2\nr_10\n\nseq_10 ten\n@r_2\nmissing\n");
		File out = new File(tmp.getRoot(), "out.fa");
		FileSortWithFileSequencesRunnable sort = new FileSortWithFileSequencesRunnable(
				new SequenceFileInfo(file("a.fa", FASTA)), list, out);
		run(sort);
		// Records are written in list order, and seq_1 one is dropped because it is not listed.
		// The count of 2 covers only the records found.
		assertEquals(">seq_2\nGGCC\n>seq_10 ten\nACGTAC\nGT\n", read(out));
		assertEquals(2, sort.getSequencesFoundCount());
		run(new FileSortWithFileSequencesRunnable(new SequenceFileInfo(file("b.fq", FASTQ)), list, out));
		// The same list serves the FASTQ file: "r_10" and "@r_2" give r_10 first.
		assertEquals("@r_10\nACGT\n+\nIIII\n@r_2\nGG\n+\nII\n", read(out));

		File folder = tmp.newFolder("sorted");
		File fastq = file("d.fq", FASTQ);
		File[] inputs = { file("c.fa", FASTA), new File(tmp.getRoot(), "missing.fa"), fastq };
		// The work runs on a worker thread so the dialog cannot block the test. Exactly one
		// dialog, titled with the runnable's TITLE, opens on the display's thread; it is the
		// report of the missing file.
		assertEquals(Arrays.asList(FileSortWithFileSequencesInfileRunnable.TITLE + "@ui"), runClosingDialogs(() -> {
			run(new FileSortWithFileSequencesInfileRunnable(inputs, list, folder, false));
			return null;
		}));
		assertEquals(">seq_2\nGGCC\n>seq_10 ten\nACGTAC\nGT\n", read(new File(folder, "c_sort.fa")));
		// c_sort.fa lands in the target folder, but d_sort.fq lands beside its input in the
		// temporary root.
		assertEquals("@r_10\nACGT\n+\nIIII\n@r_2\nGG\n+\nII\n", read(new File(tmp.getRoot(), "d_sort.fq")));

		File groups = tmp.newFolder("groups");
		// Groups follow the list order: chr first, with its parts in number order and kept as
		// separate records, then b. Group x is not listed, so it is left out.
		new SortSequencesJob("Sort", new String[] { file("e.fa", PARTS).getPath() },
				new ArrayList<String>(Arrays.asList("chr", "b")), groups.getPath()).run(new NullProgressMonitor());
		assertEquals(">chr_1\nAC\n>chr_2\nGG\n>b\nCC\n", read(new File(groups, "e.fa")));
	}

	@Test
	public void prefixSortKeepsUnnumberedHeadersAndSkipsMissingFilesAndUnknownListNames() throws Exception {
		File in = file("g.fa", ">chr_2\nGG\n>chr_1\nAC\n>seq_a\nTT\n");
		File folder = tmp.newFolder("groups");
		// A file with the missing input's name already sits in the output folder. The check below
		// shows that the job leaves it untouched.
		File old = write(folder, "missing.fa", ">old\nTT\n");
		new SortSequencesJob("Sort", new String[] { new File(tmp.getRoot(), "missing.fa").getPath(), in.getPath() },
				true, true, folder.getPath()).run(new NullProgressMonitor());
		assertEquals(">old\nTT\n", read(old));
		// seq_a has no numeric part, so it forms its own group and keeps its header.
		assertEquals(">chr_C\nACGG\n>seq_a\nTT\n", read(new File(folder, "g.fa")));

		// "zz" matches no group and is skipped; seq_a is placed first because the list names it
		// first. This run overwrites g.fa from the run above.
		new SortSequencesJob("Sort", new String[] { in.getPath() },
				new ArrayList<String>(Arrays.asList("seq_a", "zz", "chr")), folder.getPath()).run(new NullProgressMonitor());
		assertEquals(">seq_a\nTT\n>chr_1\nAC\n>chr_2\nGG\n", read(new File(folder, "g.fa")));
	}

	@Test
	public void lengthOrderTagsHeadersWithTheSizeAndFailsOnAMissingFile() throws Exception {
		File folder = tmp.newFolder("out");
		SortSequencesByLengthRunnable sort = new SortSequencesByLengthRunnable(new File[] { file("reads.fa", FASTA) },
				folder, SortSequencesByLengthRunnable.SORT_MODE_DESCENDING);
		// Also writes reads_log.txt, with one line per record holding the name, a tab and the size
		// used for sorting.
		sort.setExportLog(true);
		run(sort);
		// Each header gets "_" and its size appended. seq_2 and seq_1 one have the same size, so
		// they keep their input order.
		assertEquals(">seq_10 ten_10\nACGTAC\nGT\n>seq_2_5\nGGCC\n>seq_1 one_5\nAATT\n",
				read(new File(folder, "reads.fa")));
		assertEquals("seq_10 ten\t10\nseq_2\t5\nseq_1 one\t5\n", read(new File(folder, "reads_log.txt")));
		try {
			// The run wraps the failure in an InvocationTargetException whose cause is a
			// FileNotFoundException.
			run(new SortSequencesByLengthRunnable(new String[] { new File(tmp.getRoot(), "missing.fa").getPath() },
					folder, SortSequencesByLengthRunnable.SORT_MODE_ASCENDING));
			fail("the input does not exist");
		} catch (InvocationTargetException expected) {
			assertTrue(expected.getCause() instanceof FileNotFoundException);
		}
	}
}
