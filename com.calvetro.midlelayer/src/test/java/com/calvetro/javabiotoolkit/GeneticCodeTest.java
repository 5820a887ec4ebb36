/*
 * Checks the standard genetic code in four areas: translation in the three forward frames,
 * translation of ambiguous codons, open reading frame search on both strands, and a round trip of
 * a customised code through its text form and GeneticCodeReader. JUnit 4 builds a new instance for
 * each test, so the standard code and the NullProgressMonitor in the fields are fresh every time.
 * The file tests write into a TemporaryFolder that the rule deletes after each test.
 */
package com.calvetro.javabiotoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvetro.javabiotoolkit.exceptions.GeneticCodeIncorrectSyntaxException;
import com.calvetro.javabiotoolkit.io.GeneticCodeReader;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.graphics.Point;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneticCodeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final NullProgressMonitor monitor = new NullProgressMonitor();
	private final GeneticCode standard = GeneticCode.standardGeneticCode();

	@Test
	public void translatesEachFrame() {
		// Frame 1 reads ATG AAA TGA CCC as M K $ P, so '$' marks a stop. Frame 2 starts at index 1
		// and reads TGA AAT GAC as $ N D, dropping the two leftover bases. Frame 3 starts at index
		// 2 and reads GAA ATG ACC as E M T.
		DNASequence dna = new DNASequence("ATGAAATGACCC");
		assertEquals("MK$P", translate(dna, 1));
		assertEquals("$ND", translate(dna, 2));
		assertEquals("EMT", translate(dna, 3));
	}

	/**
	 * Turns the 1-based frame number into the 0-based start index that translateSequence takes,
	 * and translates up to the full sequence length.
	 */
	private String translate(DNASequence dna, int frame) {
		return standard.translateSequence(dna, frame - 1, dna.getLength(), monitor).toString();
	}

	@Test
	public void ambiguousCodonsTranslateOnlyWhenUnanimous() {
		// GCN expands to four codons that all give alanine, so A comes back. RAY expands to AAC,
		// AAT, GAC and GAT, which split between N and D, so the result is X.
		assertEquals(AminoAcid.A, standard.translateCodon(new DNASequence("GCN")));
		assertEquals(AminoAcid.X, standard.translateCodon(new DNASequence("RAY")));
	}

	@Test
	public void orfsEndAtTheStopCodonAndAreGroupedByFrame() {
		// Frame +1: ATG AAA TAA at 0; frame +2: ATG CCC GGG TAG at 10.
		DNASequence dna = new DNASequence("ATGAAATAA" + "C" + "ATGCCCGGGTAG");
		// One list comes back per forward frame. The range's second value is the first base of the
		// stop codon, and the subsequence leaves the stop out. TAA starts at 6, so the range is
		// (0, 6) with text ATGAAA. TAG starts at 19, so the range is (10, 19). Position 10 falls
		// in frame +2 because 10 mod 3 is 1.
		List<List<Annotation>> frames = standard.findORFs2(dna, 0, 0, monitor);
		assertEquals(3, frames.size());
		assertEquals(new Point(0, 6), frames.get(0).get(0).getRange());
		assertEquals(new Point(10, 19), frames.get(1).get(0).getRange());
		assertTrue(frames.get(2).isEmpty());
		assertEquals("ATGAAA", dna.getAnnotationSubsequence(frames.get(0).get(0)));

		// With 7 as the third argument, the six-base ORF at 0 is dropped and the nine-base ORF at
		// 10 is kept.
		List<List<Annotation>> longOnly = standard.findORFs2(dna, 0, 7, monitor);
		assertTrue(longOnly.get(0).isEmpty());
		assertEquals(1, longOnly.get(1).size());
	}

	@Test
	public void orfsOnTheMinusStrand() {
		// The minus strand holds ATG CCC TGA, read from forward position 10 down to 2.
		DNASequence dna = new DNASequence("GG" + "TCAGGGCAT" + "C");
		int length = dna.getLength();

		// The minus-strand range runs downward. Its start, 10, is the forward position whose
		// complement is the A of ATG. Its end, 4, is where the stop's first base lies when read on
		// the minus strand. humanReadableStart is 10 + 1. humanReadableEnd, 6, is the 1-based
		// forward position of the last C before the stop (forward 5).
		List<List<Annotation>> frames = standard.findORFs(true, dna, 2, 0, monitor);
		assertTrue(frames.get(0).isEmpty());
		Annotation orf = frames.get(1).get(0);
		assertTrue(orf.getComplement());
		assertEquals(new Point(10, 4), orf.getRange());
		assertEquals("ATGCCC", dna.getAnnotationSubsequence(orf));
		assertEquals(11, orf.humanReadableStart());
		assertEquals(6, orf.humanReadableEnd());

		// The runnables' way: search the reverse complement, then map back with length - x.
		dna.complement(monitor).reverse(monitor);
		Annotation onReverse = standard.findORFs2(dna, 0, 0, monitor).get(1).get(0);
		assertEquals(new Point(1, 7), onReverse.getRange());
		assertEquals(orf.humanReadableStart(), length - onReverse.getStart());
	}

	@Test
	public void writtenCodeReadsBack() throws Exception {
		GeneticCode code = GeneticCode.standardGeneticCode();
		code.setDescription("Custom code");
		// TGA now translates to W and CTG is added as a start codon, so the written text differs
		// from the standard code in both tables.
		code.addCodon(new DNASequence("TGA"), AminoAcid.W);
		code.addStartCodon(new DNASequence("CTG"));
		File file = folder.newFile("custom.trt");
		Files.write(file.toPath(), code.toString().getBytes(Charset.defaultCharset()));

		GeneticCode read = new GeneticCodeReader(file).geneticCode();
		assertEquals("Custom code", read.getDescription());
		// NNN expands to all 64 unambiguous codons. Each one is compared, and the codon's text is
		// the assertion message so a failure names the codon.
		for (BioSequence codon : new DNASequence("NNN").expandToUnambiguous()) {
			assertEquals(codon.toString(), code.translateCodon(codon), read.translateCodon(codon));
		}
		assertEquals(code.getStartCodons(), read.getStartCodons());
		assertEquals(code.getStopCodons(), read.getStopCodons());
	}

	@Test(expected = GeneticCodeIncorrectSyntaxException.class)
	public void truncatedCodeFileIsRejected() throws Exception {
		String text = standard.toString();
		File file = folder.newFile("truncated.trt");
		// The last codon line, TTT, is missing.
		Files.write(file.toPath(), text.substring(0, text.indexOf("TTT")).getBytes(Charset.defaultCharset()));
		// Building the reader is enough to raise the syntax error, so the file is parsed in the
		// constructor.
		new GeneticCodeReader(file);
	}
}
