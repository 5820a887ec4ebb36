/*
 * Checks that complement and reverse change a sequence in place, that ranges are zero-based and
 * half-open, how annotations on either strand are read, and how an ambiguous codon expands.
 */
package com.calvetro.javabiotoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

public class BioSequenceTest {

	private final NullProgressMonitor monitor = new NullProgressMonitor();

	@Test
	public void complementAndReverseChangeTheSequenceItself() throws Exception {
		DNASequence dna = new DNASequence("AACGTRn");
		// The callers discard the return values and keep using dna.
		assertSame(dna, dna.complement(monitor).reverse(monitor));
		// "AACGTRn" complemented is "TTGCAYn", with R paired to Y and lowercase n kept; reversed,
		// that gives "nYACGTT".
		assertEquals("nYACGTT", dna.toString());
		dna.complement(monitor).reverse(monitor);
		assertEquals("AACGTRn", dna.toString());

		RNASequence rna = new RNASequence("r", NucleotideSequenceDirectionality.C5_C3, "AUGC");
		rna.complement(monitor);
		// RNA pairs A with U.
		assertEquals("UACG", rna.toString());
	}

	@Test
	public void rangesAreZeroBasedAndHalfOpen() {
		DNASequence dna = new DNASequence("AACCGGTT");
		BioSequence whole = dna.getSubsequence(0, 8);
		assertTrue(whole instanceof DNASequence);
		assertEquals("AACCGGTT", whole.toString());
		assertEquals("CCG", dna.getSubsequence(2, 5).toString());

		Annotation forward = new Annotation("f", 2, 5, false, false);
		Annotation minus = new Annotation("m", 4, 8, true, false);
		// Start 2 and end 5 cover positions 3 to 5 when counted from 1.
		assertEquals(3, forward.humanReadableStart());
		assertEquals(5, forward.humanReadableEnd());
		assertEquals("CCG", dna.getAnnotationSubsequence(forward));
		// A minus-strand feature reads as the reverse complement of its range.
		assertEquals("AACC", dna.getAnnotationSubsequence(minus));
		// The parts are joined in list order.
		assertEquals("CCGAACC", dna.getAnnotationSubsequence(List.of(forward, minus)));
	}

	@Test
	public void codonsExpandAndCompareIgnoringCase() {
		List<BioSequence> codons = new DNASequence("NNN").expandToUnambiguous();
		// "NNN" yields 64 distinct codons, from "AAA" first to "TTT" last; the lowercase "atg"
		// lookup needs equality that ignores case.
		assertEquals(64, new HashSet<BioSequence>(codons).size());
		assertEquals("AAA", codons.get(0).toString());
		assertEquals("TTT", codons.get(63).toString());
		assertTrue(GeneticCode.standardGeneticCode().getStartCodons().contains(new DNASequence("atg")));
	}
}
