/*
 * Runs the sequence tool runnables on a two-record FASTA, the shared FASTQ and a path that is
 * never written. A fresh set of files and an empty out folder is made before every test. Each
 * runnable writes into out under a name built from the input plus a suffix, and the test reads
 * that file back. Each test also shows how its runnable treats the missing input: skipped,
 * reported as an empty result, a CANCEL status or a wrapped FileNotFoundException.
 */
package com.calvetro.dbmanager.runnables;

import static com.calvetro.testing.TestFiles.FASTQ;
import static com.calvetro.testing.TestFiles.names;
import static com.calvetro.testing.TestFiles.read;
import static com.calvetro.testing.TestFiles.run;
import static com.calvetro.testing.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvetro.javabiotoolkit.GeneticCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Orientation, geometry, ORFs, translation, motifs, sizes and metrics over small files.
 */
public class SequenceToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** s holds one ORF in frame +1: ATG AAA TTT, then the stop TAG. */
	private static final String SEQS = ">s\nATGAAATTTTAGCC\n>t\nCCCC\n";
	/**
	 * Remade before each test; missing names a file that is never created.
	 */
	private File fasta;
	private File fastq;
	private File missing;
	private File out;

	@Before
	public void files() throws Exception {
		fasta = write(tmp.getRoot(), "x.fa", SEQS);
		fastq = write(tmp.getRoot(), "y.fq", FASTQ);
		missing = new File(tmp.getRoot(), "missing.fa");
		out = tmp.newFolder("out");
	}

	private String outFile(String name) throws Exception {
		return read(new File(out, name));
	}

	/**
	 * Expects work to fail with InvocationTargetException whose cause is FileNotFoundException,
	 * the form an unreadable input takes through run.
	 */
	private static void assertFailsOnMissingFile(OrThrow work) throws Exception {
		try {
			work.run();
			fail("the input does not exist");
		} catch (InvocationTargetException expected) {
			assertTrue(expected.getCause() instanceof FileNotFoundException);
		}
	}

	private interface OrThrow {
		void run() throws Exception;
	}

	@Test
	public void orientation() throws Exception {
		// missing among the inputs is skipped, and the others still get outputs named with
		// _reversecomplement before the extension.
		run(new OrientationRunnable(new File[] { fasta, fastq, missing }, out, OrientationRunnable.MODE_REVERSE_COMPLEMENT,
				false));
		assertEquals(">s\nGGCTAAAATTTCAT\n>t\nGGGG\n", outFile("x_reversecomplement.fa"));
		// ACGT is its own reverse complement, so r_10 stays the same while r_2 GG becomes CC.
		assertEquals("@r_10\nACGT\n+\nIIII\n@r_2\nCC\n+\nII\n", outFile("y_reversecomplement.fq"));
		// With true the input is overwritten and nothing reaches out; the FASTQ is still the
		// original because the first run wrote only to out.
		run(new OrientationRunnable(new File[] { fastq }, out, OrientationRunnable.MODE_REVERSE, true));
		assertEquals("@r_10\nTGCA\n+\nIIII\n@r_2\nGG\n+\nII\n", read(fastq));
		assertFalse(new File(out, "y_reverse.fq").exists());
	}

	@Test
	public void geometry() throws Exception {
		run(new GeometryRunnable(new File[] { fasta, missing }, out, GeometryRunnable.MODE_RNA));
		// MODE_RNA turns T into U; converting that output with MODE_DNA restores SEQS, the
		// suffixes stacking as x_rna_dna.
		assertEquals(">s\nAUGAAAUUUUAGCC\n>t\nCCCC\n", outFile("x_rna.fa"));
		run(new GeometryRunnable(new File[] { new File(out, "x_rna.fa") }, out, GeometryRunnable.MODE_DNA));
		assertEquals(SEQS, outFile("x_rna_dna.fa"));
	}

	@Test
	public void orfs() throws Exception {
		GeneticCode code = GeneticCode.standardGeneticCode();
		IStatus status = new FindOrfsInFolderTimeRunnable(code, 6, true, Arrays.asList(1), new File[] { fasta }, out)
				.run(new NullProgressMonitor());
		assertTrue(status.isOK());
		// The span s(1-12) counts the stop codon, but the written sequence drops it, nine bases
		// that translate to MKF; t yields nothing.
		assertEquals(">s(1-12) [FRAME_1_PLUS]\nATGAAATTT\n", outFile("x_orfs.fa"));
		assertEquals(">s(1-12) [FRAME_1_PLUS]\nMKF\n", outFile("x_orfs_aa.fa"));

		File file = tmp.newFolder("file");
		// The in-file variant writes coordinates, ORFs, translations and the sequences that hold
		// an ORF into four files; frame -1 adds no row for s.
		status = new FindOrfsInFileTimeRunnable(code, 6, true, Arrays.asList(1, -1), true, true, true,
				new File[] { fasta }, file).run(new NullProgressMonitor());
		assertTrue(status.isOK());
		assertEquals("sequence\tframe\tstart\tend\tlength\ns\t1\t1\t12\t12\n", read(new File(file, "x_coords.fa")));
		assertEquals(">s(1-12) [FRAME_1_PLUS]\nATGAAATTT\n", read(new File(file, "x_orfs.fa")));
		assertEquals(">s(1-12) [FRAME_1_PLUS]\nMKF\n", read(new File(file, "x_translated_orfs.fa")));
		assertEquals(">s\nATGAAATTTTAGCC\n", read(new File(file, "x_sequences.fa")));
		// A missing input gives a CANCEL status rather than an exception.
		assertEquals(IStatus.CANCEL, new FindOrfsInFileTimeRunnable(code, 6, false, Arrays.asList(1), false, false,
				false, new File[] { missing }, file).run(new NullProgressMonitor()).getSeverity());
	}

	@Test
	public void translate() throws Exception {
		GeneticCode code = GeneticCode.standardGeneticCode();
		run(new TranslateToProteinsRunnable(code, Arrays.asList(1, -1), new File[] { fasta }, out));
		assertEquals(Arrays.asList("x_translated.fa"), names(out));
		// Stops print as $ and trailing bases short of a codon are dropped: frame -1 of s reads
		// GGC TAA AAT TTC on the reverse complement, giving G$NF; one file holds all frames.
		assertEquals(">s [FRAME_1_PLUS]\nMKF$\n>s [FRAME_1_MINUS]\nG$NF\n>t [FRAME_1_PLUS]\nP\n>t [FRAME_1_MINUS]\nG\n",
				outFile("x_translated.fa"));
		File single = new File(out, "frame2.fa");
		run(new TranslateToProteinsInFileTimeRunnable(code, Arrays.asList(2), fasta, single));
		// Frame 2 starts at the second base: TGA AAT TTT AGC gives $NFS.
		assertEquals(">s [FRAME_2_PLUS]\n$NFS\n>t [FRAME_2_PLUS]\nP\n", read(single));
		assertFailsOnMissingFile(() -> run(new TranslateToProteinsRunnable(code, Arrays.asList(1), new File[] { missing }, out)));
	}

	@Test(timeout = 30000)
	public void motifs() throws Exception {
		// A blank line of the motif list is an empty motif, skipped.
		FindMotifsRunnable find = new FindMotifsRunnable(new File[] { fasta }, out, Arrays.asList("aaa", ""), false, false, 1);
		// The lowercase motif aaa finds AAA in s; t has none, so one sequence matches.
		run(find);
		assertEquals(">s\nATGAAATTTTAGCC\n", outFile("x_motifs.fa"));
		assertEquals(1, find.getCountMatchingSequences());
		run(new FindMotifsRunnable(new File[] { fasta }, out, Arrays.asList("T{3}", ""), true, false, 3));
		// T{3} acts as a regular expression; the region 6-9 is zero-based with an exclusive end,
		// and only one region is listed for the run of four Ts.
		assertEquals("Sequence\tMotif\tRegion\n>s\tT{3}\t6-9\n", outFile("x_motifs.tsv"));
		// '%' is a quality score like any other and stays outside the cut motif.
		run(new FindMotifsRunnable(new File[] { write(tmp.getRoot(), "q.fq", "@r\nACGT\n+\n%I%%\n") }, out,
				Arrays.asList("GT"), false, true, 2));
		assertEquals("@r\nAC\n+\n%I\n", outFile("q_motifs.fq"));

		File report = new File(out, "tt.tsv");
		run(new FindMotifsInFileTimeRunnable(fasta, "TT", 0, false, report));
		// This runnable lists overlapping matches with 1-based inclusive positions: TTTT at 7-10
		// gives 7-8, 8-9 and 9-10; the header line ends in an extra tab.
		assertEquals("sequence\tmotif\tstart\tend\t\ns\tTT\t7\t8\ns\tTT\t8\t9\ns\tTT\t9\t10\n", read(report));
		run(new FindMotifsInFileTimeRunnable(fasta, "", 0, false, report));
		// An empty motif leaves only the header.
		assertEquals("sequence\tmotif\tstart\tend\t\n", read(report));
	}

	@Test
	public void sizes() throws Exception {
		run(new InferSequenceSizesRunnable(new File[] { fasta }, out, false));
		assertEquals("sequence\tlength\ns\t14\nt\t4\n", outFile("x_seqlen.csv"));
		assertFailsOnMissingFile(() -> run(new InferSequenceSizesRunnable(new File[] { missing }, out, false)));
	}

	@Test
	public void metrics() throws Exception {
		run(new OverallMetricsRunnable(new File[] { fasta, missing }, out));
		String report = outFile("x_metrics.txt");
		// Two scaffolds of 14 and 4 give a total of 18 and a median of 9, the mean of the two
		// middle values.
		assertTrue(report, report.startsWith("Number of scaffolds\t2\nTotal size of scaffolds\t18\n"
				+ "Longest scaffold\t14\nShortest scaffold\t4\n"));
		assertTrue(report, report.contains("\nMedian scaffold size\t9\n"));
		// The missing input still gets a report, with zero scaffolds.
		assertTrue(outFile("missing_metrics.txt").startsWith("Number of scaffolds\t0\n"));
	}
}
