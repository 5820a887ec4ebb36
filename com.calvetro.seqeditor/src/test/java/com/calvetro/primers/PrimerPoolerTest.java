/*
 * Feeds eight primers to PrimerPooler, runs it with a no-op monitor and checks how they are split
 * into pools. The primers are built so that only pairs 1 and 3 bind pairs 2 and 4. A second case
 * adds a genome in which two amplicons overlap and checks the amplicon report. A third replaces
 * the primer scanner with one that throws, to show that a failed genome scan ends the run without
 * an amplicon result.
 */
package com.calvetro.primers;

import static com.calvetro.primer3.Templates.source;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ucam.ssb22.pooler.AllPrimers;

/**
 * Pooling as the job runs it. The primers hold only A and G, except that the forward primers of
 * pairs 1 and 3 end in a C run and the primers of pairs 2 and 4 start with a G run: 1 and 3 each
 * bind 2 and 4 (dG about -10 kcal/mol) and nothing else binds.
 */
public class PrimerPoolerTest {
	/**
	 * Each pair's forward and reverse primers sit next to each other, so pools index 2k and 2k+1
	 * belong to pair k+1.
	 */
	static final String[][] PRIMERS = { { "P1_F", "AGAGAGAGAGCCCCCCCC" }, { "P1_R", "AAGAGAAAGAAGAGAAAG" },
			{ "P2_F", "GGGGGGGGAGAGAGAGAG" }, { "P2_R", "AGAAAGAGAAGAAAGAGA" }, { "P3_F", "AAGAAGAAGACCCCCCCC" },
			{ "P3_R", "GAAGAGAGAAAGAAGAGA" }, { "P4_F", "AAAGAGAAGAGAAAGAAG" }, { "P4_R", "GGGGGGGGAAGAAGAAGA" } };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static PrimerPooler pooler() {
		PrimerPooler pooler = new PrimerPooler();
		ArrayList<IInputSequenceSource> primers = new ArrayList<IInputSequenceSource>();
		for (String[] primer : PRIMERS)
			primers.add(source(primer[0], primer[1]));
		pooler.addSequences(primers);
		return pooler;
	}

	/**
	 * Reverses, then swaps each base through a lowercase letter so that an already swapped base is
	 * not swapped again, then uppercases.
	 */
	private static String revcomp(String seq) {
		return new StringBuilder(seq).reverse().toString().replace('A', 't').replace('T', 'a').replace('C', 'g')
				.replace('G', 'c').toUpperCase();
	}

	@Test
	public void bindingPairsGoToDifferentPools() {
		PrimerPooler pooler = pooler();
		pooler.run(new NullProgressMonitor());

		int[] pools = pooler.getPools();
		assertEquals(8, pools.length);
		// Both primers of a pair share a pool; pairs 1 and 3, at 0 and 4, share one pool, and 2
		// and 4 the other.
		for (int pair = 0; pair < 8; pair += 2)
			assertEquals(pools[pair], pools[pair + 1]);
		assertEquals(pools[0], pools[4]);
		assertEquals(pools[2], pools[6]);
		assertNotEquals(pools[0], pools[2]);
		assertEquals(2, pooler.getPoolsStats().size());
		// With the binding pairs split, pool 0 has nothing at or below -5.00.
		assertTrue(pooler.getHighestInteraction(0).startsWith("No interaction at or below -5.00"));
		double pairsCounted = 0;
		for (org.apache.commons.lang3.tuple.Pair<Double, Double> bin : pooler.getSelfOmitStats())
			pairsCounted += bin.getRight();
		// The self-omit bins count each unordered pair of distinct primers once: 8*7/2 = 28.
		assertEquals(8 * 7 / 2, pairsCounted, 0);
	}

	@Test
	public void overlappingAmpliconsInTheGenomeAreReported() throws Exception {
		String spacer = "TTTTTTTTTTTTTTTTTTTT";
		File genome = folder.newFile("genome.fa");
		// P1_F then P2_F sit on the forward strand, followed by the reverse complements of P1_R
		// then P2_R, so the two amplicons overlap; the line break falls inside both.
		Files.writeString(genome.toPath(), ">chr1 test\n" + spacer + PRIMERS[0][1] + spacer + PRIMERS[2][1] + spacer
				+ "\n" + revcomp(PRIMERS[1][1]) + spacer + revcomp(PRIMERS[3][1]) + spacer + "\n");
		PrimerPooler pooler = pooler();
		pooler.getPrimerPoolerArgs().setGenome(genome.getPath());
		pooler.run(new NullProgressMonitor());

		assertTrue(pooler.hasAmpliconsResult());
		assertTrue(pooler.hasOverlaps());
		assertEquals(2, pooler.getAmpliconsInfo().size());
		assertTrue(pooler.getAmpliconsReport(), pooler.getAmpliconsReport().contains("Overlap: P1_F/P1_R and P2_F/P2_R on chr1"));
		// Reporting the overlap leaves the pool split unchanged.
		assertNotEquals(pooler.getPools()[0], pooler.getPools()[2]);
	}

	@Test(timeout = 60000)
	public void aGenomeScanThatFailsEndsTheRun() throws Exception {
		File genome = folder.newFile("genome.fa");
		Files.writeString(genome.toPath(), ">chr1\nACGT\n");
		PrimerPooler pooler = new PrimerPooler();
		// The scan fails on its first count query; with counts off, run must still return
		// normally, and it leaves no amplicon result.
		pooler.ap = new AllPrimers() {
			@Override
			public int getNumberOfPrimers() {
				throw new IllegalStateException("scan failed");
			}
		};
		pooler.getPrimerPoolerArgs().setDoCounts(false);
		pooler.getPrimerPoolerArgs().setGenome(genome.getPath());
		pooler.run(new NullProgressMonitor());

		assertFalse(pooler.hasAmpliconsResult());
	}
}
