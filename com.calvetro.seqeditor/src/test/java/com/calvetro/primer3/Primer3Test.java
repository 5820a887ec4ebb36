/*
 * Writes primer3 input for known templates, runs the primer3 engine jar on it as a separate Java
 * process, and parses the output back into P3RetVal results. The input checks compare the written
 * lines exactly. The engine checks confirm that each parsed pair points back to the seq args of
 * its template, lies on the template and carries plausible primer3 values. Multiplex cases parse
 * one result per target, combine them into sets and check what happens when one target has no
 * pair.
 */
package com.calvetro.primer3;

import static com.calvetro.primer3.Templates.T1;
import static com.calvetro.primer3.Templates.T2;
import static com.calvetro.primer3.Templates.T3;
import static com.calvetro.primer3.Templates.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvetro.primer3.primer.MultiplexResult;
import com.calvetro.primer3.primer.MultiplexSet;
import com.calvetro.primer3.primer.PrimerPair;
import com.calvetro.primer3.primer.PrimerRecord;
import com.calvetro.primers.InputSeqArgs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The primer3 input written for known templates, and the result read back after primer3_core ran
 * through the engine jar the build makes.
 */
public class Primer3Test {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every path lies under the temporary folder, so tests never share files.
	 */
	private String path(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	/** Runs resources/primer3-2.4.0.jar as BasicPrimerFinder does; returns the output file. */
	private String runEngine(String inputPath) throws Exception {
		// The jar comes from the test classpath; stdout becomes the file parsed afterwards, stderr
		// goes beside it as .err, and a non-zero exit fails the test.
		File jar = new File(getClass().getClassLoader().getResource("resources/primer3-2.4.0.jar").toURI());
		String output = inputPath + ".out";
		Process engine = new ProcessBuilder("java", "-jar", jar.getPath(), inputPath)
				.redirectOutput(new File(output)).redirectError(new File(inputPath + ".err")).start();
		assertEquals(0, engine.waitFor());
		return output;
	}

	/**
	 * Takes only A, C, G and T: any other letter makes indexOf return -1 and charAt throw.
	 */
	private static String revcomp(String seq) {
		StringBuilder rc = new StringBuilder();
		for (int i = seq.length() - 1; i >= 0; i--)
			rc.append("TGCA".charAt("ACGT".indexOf(seq.charAt(i))));
		return rc.toString();
	}

	@Test
	public void inputFileHoldsTheSequenceThenTheSettings() throws IOException {
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		pa.set("PRIMER_NUM_RETURN", "3");
		pa.setLiberalBase(true);
		pa.getPrimersArgs().repeatLibraryFilename = "/lib/primers.fa";
		pa.setDump(true);
		P3ReaderWriter.writeP3File(path("in"), input("seq 1", "ACGTRACGT", pa), pa);

		// Only settings changed from the defaults follow the sequence lines, booleans written as
		// 1, and a lone = closes the record.
		assertEquals(Arrays.asList("SEQUENCE_ID=seq 1", "SEQUENCE_TEMPLATE=ACGTRACGT", "PRIMER_NUM_RETURN=3",
				"PRIMER_LIBERAL_BASE=1", "PRIMER_MISPRIMING_LIBRARY=/lib/primers.fa", "P3_DUMP=1", "="),
				Files.readAllLines(Paths.get(path("in"))));
	}

	@Test
	public void multiplexInputHasARecordPerTargetAskingForCandidates() throws IOException {
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		InputSeqArgs a = input("A", "AAAA", pa), b = input("B", "CCCC", pa);
		a.getSeqArgs().setMultiplex("G1");
		b.getSeqArgs().setMultiplex("G1");
		P3ReaderWriter.writeP3File(path("in"), Arrays.asList(a, b), pa);

		// Each target gets its own record carrying the group name and PRIMER_NUM_RETURN=50, though
		// the settings never set it.
		assertEquals(Arrays.asList("SEQUENCE_ID=A", "SEQUENCE_TEMPLATE=AAAA", "SEQUENCE_MULTIPLEX_GROUP=G1",
				"PRIMER_NUM_RETURN=50", "=", "SEQUENCE_ID=B", "SEQUENCE_TEMPLATE=CCCC", "SEQUENCE_MULTIPLEX_GROUP=G1",
				"PRIMER_NUM_RETURN=50", "="), Files.readAllLines(Paths.get(path("in"))));
	}

	@Test
	public void pairsOfAKnownTemplateSitOnItWithPrimer3Values() throws Exception {
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		pa.set("PRIMER_THERMODYNAMIC_OLIGO_ALIGNMENT", "0");
		InputSeqArgs args = input("T1", T1, pa);
		P3ReaderWriter.writeP3File(path("in"), args, pa);
		// Adjusting happens after the input file is written, so it does not change the file, but
		// these same seq args are the ones the output is parsed against.
		args.getSeqArgs()._adjust_seq_args(pa, new P3RetVal(pa, args.getSeqArgs()));
		List<P3RetVal> retvals = P3RetVal.read_from_file(runEngine(path("in")), pa, Arrays.asList(args.getSeqArgs()));

		assertEquals(1, retvals.size());
		P3RetVal retval = retvals.get(0);
		assertEquals("", retval.get_glob_err());
		// Five pairs come back, in order of rising penalty, as the lastPenalty check below
		// confirms.
		assertEquals(5, retval.best_pairs.pairs.size());
		double lastPenalty = 0;
		for (PrimerPair pair : retval.best_pairs.pairs) {
			PrimerRecord left = pair.left, right = pair.right;
			assertSame(args.getSeqArgs(), left.sa);
			assertEquals(OligoType.OT_LEFT, left.rec_type);
			assertEquals(OligoType.OT_RIGHT, right.rec_type);
			// left: [start, start+length); right: start is its 5' base, the highest position
			assertEquals(T1.substring(left.start, left.start + left.length), new String(left.getOligoSeq()));
			assertEquals(T1.substring(right.start - right.length + 1, right.start + 1), new String(right.getOligoSeq()));
			assertEquals(revcomp(new String(right.getOligoSeq())), new String(right.getOligoRevSeq()));
			// The product runs from the left 5' base to the right 5' base inclusive: left at 20
			// and right at 219 give 200.
			int size = right.start - left.start + 1;
			assertTrue(size >= 100 && size <= 300);
			assertTrue(left.temp >= 57 && left.temp <= 63 && right.temp >= 57 && right.temp <= 63);
			String oligo = new String(left.getOligoSeq());
			// gc_content is a percentage: a 20-mer with 10 G or C gives 50.0.
			assertEquals(100.0 * oligo.replaceAll("[AT]", "").length() / oligo.length(), left.gc_content, 1e-3);
			assertTrue(left.self_any > 0 && left.self_any <= 8 && left.self_end <= 3);
			assertTrue(left.end_stability > 0);
			// A pair's quality is the sum of its two primer penalties.
			assertEquals(left.quality + right.quality, pair.pair_quality, 1e-3);
			assertTrue(pair.product_tm > 70 && pair.pair_quality >= lastPenalty);
			assertTrue(pair.intl == null);
			lastPenalty = pair.pair_quality;
		}
	}

	@Test
	public void primer3ErrorsReachTheRetval() throws Exception {
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		// A 12-base template cannot hold a product of the sizes accepted above, so primer3 reports
		// a global error naming PRODUCT_SIZE_RANGE and no pair is parsed.
		InputSeqArgs args = input("short", "ACGTACGTACGT", pa);
		P3ReaderWriter.writeP3File(path("in"), args, pa);
		P3RetVal retval = P3RetVal.read_from_file(runEngine(path("in")) , pa, Arrays.asList(args.getSeqArgs())).get(0);

		assertTrue(retval.get_glob_err().contains("PRODUCT_SIZE_RANGE"));
		assertTrue(retval.best_pairs.pairs.isEmpty());
	}

	@Test
	public void multiplexSetsTakeOneCompatiblePairPerTarget() throws Exception {
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		List<InputSeqArgs> inputs = Arrays.asList(input("T1", T1, pa), input("T2", T2, pa), input("T3", T3, pa));
		P3ReaderWriter.writeP3File(path("in"), inputs, pa);
		// Parses one result per input, in input order, then combines their candidates into
		// multiplex sets.
		MultiplexResult result = P3RetVal.read_from_multiplex_file(runEngine(path("in")), pa, inputs);

		assertEquals(3, result.getRetVals().length);
		// T1 yields 50 candidates, the count written into each multiplex record.
		assertEquals(50, result.getRetVals()[0].best_pairs.pairs.size());
		assertEquals(5, result.getMultiplexSet().size());
		double lastPenalty = 0;
		for (MultiplexSet set : result.getMultiplexSet()) {
			// Sets are keyed by sequence name in input order.
			assertEquals(Arrays.asList("T1", "T2", "T3"), List.copyOf(set.getPairs().keySet()));
			assertEquals(3, set.getNTargets());
			double minTm = 100, maxTm = 0;
			for (InputSeqArgs target : inputs) {
				PrimerPair pair = set.getPairs().get(target.getSequenceName());
				assertSame(target.getSeqArgs(), pair.left.sa);
				assertTrue(result.getRetVals()[inputs.indexOf(target)].best_pairs.pairs.contains(pair));
				minTm = Math.min(minTm, Math.min(pair.left.temp, pair.right.temp));
				maxTm = Math.max(maxTm, Math.max(pair.left.temp, pair.right.temp));
			}
			// Across the six primers of a set the Tm spread stays within 5 degrees, and sets come
			// in order of rising penalty.
			assertTrue(maxTm - minTm <= 5);
			assertTrue(set.penalty >= lastPenalty);
			lastPenalty = set.penalty;
		}
	}

	@Test
	public void multiplexWithoutAPairForATargetThrowsWhy() throws Exception {
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		List<InputSeqArgs> inputs = Arrays.asList(input("T1", T1, pa), input("short", "ACGTACGTACGT", pa));
		P3ReaderWriter.writeP3File(path("in"), inputs, pa);
		try {
			P3RetVal.read_from_multiplex_file(runEngine(path("in")), pa, inputs);
			fail();
		} catch (IOException e) {
			// The message starts with the target that lacks a pair and does not name T1, which had
			// pairs.
			assertTrue(e.getMessage().startsWith("short: "));
			assertFalse(e.getMessage().contains("T1"));
		}
	}
}
