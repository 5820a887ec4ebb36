/*
 * Tests TermMatcher.escapeTermForReplace by compiling what it returns with Pattern and searching
 * sample text. The cases are: literal escaping, passing regular expressions through, case
 * sensitivity, whole-word matching, use with String.replaceAll, and refusing an empty term.
 */
package com.calvetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

public class TermMatcherTest {

	private static boolean finds(String term, boolean exact, boolean caseSensitive, boolean regexp, String text) {
		// The flags are, in order: whole word, case sensitive, regular expression. find() succeeds
		// on a match anywhere in the text.
		return Pattern.compile(TermMatcher.escapeTermForReplace(term, exact, caseSensitive, regexp)).matcher(text)
				.find();
	}

	@Test
	public void literalTermsMatchTheirCharactersOnly() {
		assertTrue(finds("a.c+", false, true, false, ">x a.c+ y"));
		assertFalse(finds("a.c+", false, true, false, ">x abcc y"));
		// The term itself contains \E, which would close a \Q...\E quote early, and it is still
		// matched literally.
		assertTrue(finds("$^{1}\\E", false, true, false, "see $^{1}\\E here"));
		// With the regular-expression flag set, "a.c+" matches "abcc".
		assertTrue(finds("a.c+", false, true, true, ">x abcc y"));
	}

	@Test
	public void caseAndWholeWordOptions() {
		assertFalse(finds("chr1", false, true, false, ">CHR1"));
		assertTrue(finds("chr1", false, false, false, ">CHR1"));
		assertTrue(finds("chr1", true, true, false, ">chr1 desc"));
		assertTrue(finds(">chr1", true, true, false, ">chr1"));
		// A whole-word term does not match when more word characters follow it (chr10) or come
		// before it (mychr1).
		assertFalse(finds("chr1", true, true, false, ">chr10"));
		assertFalse(finds("chr1", true, true, false, ">mychr1"));
		// Whole word, case-insensitive and regular expression combined: chr[0-9] matches CHR7.
		assertTrue(finds("chr[0-9]", true, false, true, "x CHR7 y"));
	}

	@Test
	public void replaceAllReplacesOnlyTheMatch() {
		String term = TermMatcher.escapeTermForReplace("n", false, false, false);
		// Without case sensitivity, both the N in seqN and the final n are replaced.
		assertEquals(">seqX ACGTX", ">seqN ACGTn".replaceAll(term, "X"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void emptyTermIsRejected() {
		TermMatcher.escapeTermForReplace("", false, true, false);
	}
}
