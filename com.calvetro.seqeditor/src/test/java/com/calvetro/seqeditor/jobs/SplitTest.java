/*
 * Writes five FASTA records to in.fa before each test, along with an empty out folder, then runs
 * each splitting runnable or job and checks the files it writes. Records A1 (10 bases) and B2 (six
 * N then AC) are followed by A3 (3 bases), C4 (wrapped over two lines) and D5 (two N then AC).
 * Outputs are checked by the sorted names in a folder and by their full text. That text shows the
 * runnables rewriting C4 on one line while the jobs keep it as read. Jobs are called directly with
 * a NullProgressMonitor, so they finish before the assertions.
 */
package com.calvetro.seqeditor.jobs;

import static com.calvetro.testing.TestFiles.names;
import static com.calvetro.testing.TestFiles.read;
import static com.calvetro.testing.TestFiles.run;
import static com.calvetro.testing.TestFiles.runClosingDialogs;
import static com.calvetro.testing.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvetro.dbmanager.runnables.SearchSequencesByTermsRunnable;
import com.calvetro.dbmanager.runnables.SplitByBlocksRunnable;
import com.calvetro.dbmanager.runnables.SplitByLengthRunnable;
import com.calvetro.dbmanager.runnables.SplitByNBasePercentRunnable;
import com.calvetro.extractSequencesWithCSV.ExtractSequencesWithCSV;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Splitting a FASTA file by blocks, length, N content, name terms, a record range, a CSV list and
 * into sub-sequences, through the runnables and the jobs that the program starts.
 */
public class SplitTest {
	/**
	 * A fresh root for each test, so the out and job folders never hold files from another test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sizes and N shares: A1 10 bases with no N, B2 8 bases with 6 N (75 percent), A3 3 bases, C4
	 * 4 bases, D5 4 bases with 2 N (50 percent).
	 */
	private static final String A1 = ">a1 x\nACGTACGTAC\n", B2 = ">b2\nNNNNNNAC\n", A3 = ">a3 y\nACG\n",
			C4 = ">c4\nAC\nGT\n", D5 = ">d5\nNNAC\n";
	private File in;
	private File out;

	/**
	 * Runs before every test. Some tests rewrite in.fa in place, and this gives each test an
	 * unchanged copy.
	 */
	@Before
	public void files() throws Exception {
		in = write(tmp.getRoot(), "in.fa", A1 + B2 + A3 + C4 + D5);
		out = tmp.newFolder("out");
	}

	/**
	 * Reads a file from the out folder by name.
	 */
	private String outFile(String name) throws Exception {
		return read(new File(out, name));
	}

	@Test
	public void blocks() throws Exception {
		// Two records per block split the five records into three files: A1 and B2, then A3 and
		// C4, then D5 alone. The last block may be short.
		run(new SplitByBlocksRunnable(new File[] { in }, out, 2));
		assertEquals(Arrays.asList("in_1.fa", "in_2.fa", "in_3.fa"), names(out));
		assertEquals(A3 + ">c4\nACGT\n", outFile("in_2.fa"));
		assertEquals(D5, outFile("in_3.fa"));

		File jobOut = tmp.newFolder("job");
		// Three records per block give A1, B2 and A3 in the first file, and C4 and D5 in the
		// second.
		new SplitBlockFilesJob("Split", new String[] { in.getPath() }, 3, jobOut.getPath()).run(new NullProgressMonitor());
		assertEquals(Arrays.asList("in_1.fa", "in_2.fa"), names(jobOut));
		assertEquals(C4 + D5, read(new File(jobOut, "in_2.fa")));
		// A block larger than the file writes nothing.
		File none = tmp.newFolder("none");
		// Six records per block is more than the five in the file, so the folder stays empty, with
		// no short block written.
		new SplitBlockFilesJob("Split", new String[] { in.getPath() }, 6, none.getPath()).run(new NullProgressMonitor());
		assertEquals(Collections.emptyList(), names(none));
	}

	@Test
	public void length() throws Exception {
		// With a threshold of 4 in lower mode, A3 (3) and C4 and D5 (4 each) match, so a length
		// equal to the threshold counts. A1 (10) and B2 (8) do not match.
		run(new SplitByLengthRunnable(new File[] { in }, out, 4, SplitByLengthRunnable.COMPARE_MODE_LOWER,
				SplitByLengthRunnable.OUTPUT_MODE_BOTH, false));
		assertEquals(A3 + ">c4\nACGT\n" + D5, outFile("in_matching.fa"));
		assertEquals(A1 + B2, outFile("in_non_matching.fa"));

		// COM_GT with 4 puts A1 and B2 in in.fa and the rest in in_nomatch.fasta. The missing
		// second input gets no output file, and the first input is still split.
		new SplitByLengthJob(new String[] { in.getPath(), new File(tmp.getRoot(), "missing.fa").getPath() }, 4,
				SplitByLengthJob.COM_GT, out.getPath()).run(new NullProgressMonitor());
		assertEquals(A1 + B2, outFile("in.fa"));
		assertEquals(A3 + C4 + D5, outFile("in_nomatch.fasta"));
		assertFalse(new File(out, "missing.fa").exists());
	}

	@Test
	public void nPercent() throws Exception {
		// Only in_non_matching.fa is written, and it holds B2 (75 percent) and D5 (exactly 50
		// percent). So the lower-case "n" matches the N bases, and reaching 50 exactly is enough.
		run(new SplitByNBasePercentRunnable(new File[] { in }, out, "n", 50f, SplitByNBasePercentRunnable.OPERATION_REMOVE,
				SplitByNBasePercentRunnable.EXPORT_NON_MATCHING, false));
		assertEquals(Arrays.asList("in_non_matching.fa"), names(out));
		assertEquals(B2 + D5, outFile("in_non_matching.fa"));
		// In mask mode, records whose A and C share reaches 50 percent (A1 6/10, A3 2/3, C4 2/4,
		// D5 2/4) have each A and C turned into N. B2 (2/8) is written unchanged, and all five
		// records appear.
		run(new SplitByNBasePercentRunnable(new File[] { in }, out, "AC", 50f, SplitByNBasePercentRunnable.OPERATION_MASK,
				SplitByNBasePercentRunnable.EXPORT_MATCHING, false));
		assertEquals(">a1 x\nNNGTNNGTNN\n" + B2 + ">a3 y\nNNG\n>c4\nNNGT\n>d5\nNNNN\n", outFile("in_matching.fa"));

		File jobOut = tmp.newFolder("job");
		// Unlike the runnable, COM_GT with 50.0 is strict: only B2 (75 percent) matches, and D5 at
		// exactly 50 goes to in_nomatch.fasta.
		new SplitByNPercentJob(new String[] { in.getPath() }, 50.0, SplitByNPercentJob.COM_GT, jobOut.getPath())
				.run(new NullProgressMonitor());
		assertEquals(B2, read(new File(jobOut, "in.fa")));
		assertEquals(A1 + A3 + C4 + D5, read(new File(jobOut, "in_nomatch.fasta")));

		// Replacing the originals, the kept sequences take the input's place and no output stays.
		File replaced = tmp.newFolder("replaced");
		// With the last flag set, in.fa itself is rewritten with the records below 50 percent N,
		// C4 rejoined on one line.
		run(new SplitByNBasePercentRunnable(new File[] { in }, replaced, "n", 50f,
				SplitByNBasePercentRunnable.OPERATION_REMOVE, SplitByNBasePercentRunnable.EXPORT_MATCHING, true));
		assertEquals(A1 + A3 + ">c4\nACGT\n", read(in));
		assertEquals(Collections.emptyList(), names(replaced));

		try {
			// The run wraps the failure in an InvocationTargetException whose cause is a
			// FileNotFoundException.
			run(new SplitByNBasePercentRunnable(new File[] { new File(tmp.getRoot(), "missing.fa") }, out, "N", 50f,
					SplitByNBasePercentRunnable.OPERATION_REMOVE, SplitByNBasePercentRunnable.EXPORT_BOTH, false));
			fail("the input does not exist");
		} catch (InvocationTargetException expected) {
			assertTrue(expected.getCause() instanceof FileNotFoundException);
		}
	}

	@Test
	public void terms() throws Exception {
		// In exact mode, "a1 x" must equal the whole header including its description. Only A1 and
		// C4 match.
		run(new SearchSequencesByTermsRunnable(new File[] { in }, out, Arrays.asList("a1 x", "c4"),
				SearchSequencesByTermsRunnable.MATCH_EXACT, SearchSequencesByTermsRunnable.EXPORT_BOTH, false));
		assertEquals(A1 + ">c4\nACGT\n", outFile("in_matching.fa"));
		assertEquals(B2 + A3 + D5, outFile("in_non_matching.fa"));
		File copy = write(tmp.getRoot(), "copy.fa", read(in));
		// This run rewrites its input, so it works on a copy to keep in.fa for the job below. The
		// partial term "a" matches only a1 x and a3 y.
		run(new SearchSequencesByTermsRunnable(new File[] { copy }, out, Arrays.asList("a"),
				SearchSequencesByTermsRunnable.MATCH_PARTIAL, SearchSequencesByTermsRunnable.EXPORT_MATCHING, true));
		assertEquals(A1 + A3, read(copy));
		assertFalse(new File(out, "copy_matching.fa").exists());

		File jobOut = tmp.newFolder("job");
		// The term ">A" picks A1 and A3, and the output file is named after the term without its
		// ">".
		new SplitTermFilesJob("Split", new String[] { in.getPath() }, new String[] { ">A" }, jobOut.getPath())
				.run(new NullProgressMonitor());
		assertEquals(A1 + A3, read(new File(jobOut, "in_A.fasta")));
		assertEquals(B2 + C4 + D5, read(new File(jobOut, "in_nomatch.fasta")));
		// No terms: everything is unmatched.
		new SplitTermFilesJob("Split", new String[] { in.getPath() }, new String[0], jobOut.getPath())
				.run(new NullProgressMonitor());
		// The previous in_nomatch.fasta is replaced by a copy equal to the input byte for byte,
		// C4's wrapping included.
		assertEquals(read(in), read(new File(jobOut, "in_nomatch.fasta")));
	}

	@Test
	public void subSequencesAreNotCutInsideRunsOfN() throws Exception {
		// One record of 28 bases with a run of four N after base 16.
		File gaps = write(tmp.getRoot(), "gaps.fa", ">r\nACGTACGTACGTACGTNNNNACGTACGT\n");
		// The expected pieces hold 8, 6, 8 and 6 bases, 28 in all, so no base is lost or repeated
		// at a cut. All four N stay together in r_3.
		new SplitByGapJob(new File[] { gaps }, 10, 2, out, false).run(new NullProgressMonitor());
		// The second cut moves back out of the run of N, as the first does.
		assertEquals(">r_1\nACGTACGT\n>r_2\nACGTAC\n>r_3\nGTNNNNAC\n>r_4\nGTACGT\n", outFile("gaps.fa"));
		// A file that cannot be read fails the job and is not replaced by an empty one.
		File gone = new File(tmp.getRoot(), "gone.fa");
		// The job reports a status that is not OK instead of throwing, and no file is created
		// under the unreadable name.
		assertFalse(new SplitByGapJob(new File[] { gone }, 10, 2, out, true).run(new NullProgressMonitor()).isOK());
		assertFalse(gone.exists());
	}

	@Test
	public void subAlignmentTakesARangeUpToTheLastRecord() throws Exception {
		File range = new File(out, "range.fa");
		// The values 4 and 2 yield exactly the fourth and fifth records, C4 and D5, with C4 still
		// wrapped.
		new SplitSubsetFilesJob("Subset", new String[] { in.getPath() }, 4, 2, range.getPath()).run(new NullProgressMonitor());
		assertEquals(C4 + D5, read(range));
		// A range past the last record writes nothing.
		File past = new File(out, "past.fa");
		// The values 5 and 2 would run past the fifth record, and the assertion below expects no
		// file at all, not a partial one.
		new SplitSubsetFilesJob("Subset", new String[] { in.getPath() }, 5, 2, past.getPath()).run(new NullProgressMonitor());
		assertFalse(past.exists());
	}

	@Test
	public void csvListExtractsNamedRecordsAndReportsAMissingFile() throws Exception {
		// Semicolon-separated rows of a record name and a new name. zz matches no record, and c4
		// appears twice.
		File csv = write(tmp.getRoot(), "list.csv", "a1 x;first\nc4;fourth\nzz;none\nc4;again\n");
		// In joined mode, the named records go to one file under their new names. c4 is extracted
		// once despite its second row, and the records not named go to a file of the same name
		// under non_matching.
		new ExtractSequencesWithCSV(in, csv, 0, Arrays.asList(1), out, ExtractSequencesWithCSV.MODE_JOINED, true, null)
				.run();
		assertEquals(">first\nACGTACGTAC\n>fourth\nAC\nGT\n", outFile("in_extraction.fa"));
		assertEquals(A3 + B2 + D5, read(new File(out, "non_matching/in_extraction.fa")));

		File jobOut = tmp.newFolder("job");
		String missing = new File(tmp.getRoot(), "missing.fa").getPath();
		// MODE_SINGLE writes one file per record found, named after the record ("a1 x.fa",
		// "c4.fa"), holding the record with its original header.
		SplitByCsvFileJob job = new SplitByCsvFileJob(new String[] { missing, in.getPath() }, csv, 0, null,
				ExtractSequencesWithCSV.MODE_SINGLE, false, null, null, ";", jobOut);
		// A one-element array, so the lambda on the worker thread can hand the status back.
		IStatus[] status = new IStatus[1];
		// The missing first input brings up a single error dialog on the display's thread, yet the
		// job still processes the second input and returns OK.
		assertEquals(Arrays.asList("Split Sequences Error@ui"), runClosingDialogs(() -> {
			status[0] = job.run(new NullProgressMonitor());
			return null;
		}));
		assertTrue(status[0].isOK());
		assertEquals(Arrays.asList("a1 x.fa", "c4.fa"), names(jobOut));
		assertEquals(A1, read(new File(jobOut, "a1 x.fa")));
	}
}
