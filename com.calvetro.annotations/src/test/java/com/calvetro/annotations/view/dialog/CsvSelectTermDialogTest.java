/*
 * Parses pasted text into terms and matches them against the ID attribute, in whole and substring
 * modes.
 */
package com.calvetro.annotations.view.dialog;

import static org.junit.Assert.assertEquals;

import com.calvetro.midlelayer.AnnotatedFeature;
import com.calvetro.midlelayer.IAnnotatedFeature;

import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The features the Color Rows dialog puts in its filter: terms parsed from text, matched whole or
 * as substrings.
 */
public class CsvSelectTermDialogTest {

	private static IAnnotatedFeature feature(String id) {
		AnnotatedFeature f = new AnnotatedFeature();
		f.setAttribute("ID", id);
		return f;
	}

	@Test
	public void matchesParsedTerms() {
		// Quotes and spaces are stripped, and commas, semicolons and line ends all separate terms.
		// The empty line adds nothing, and the repeated gene1 is kept once.
		List<String> terms = CsvSelectTermDialog.parseTerms("\"gene1\", x\n\ngene3;gene1\r\n");
		assertEquals(List.of("gene1", "x", "gene3"), terms);

		IAnnotatedFeature g1 = feature("gene1");
		IAnnotatedFeature g3 = feature("GENE3.t1");
		IAnnotatedFeature other = feature("gene2");
		List<IAnnotatedFeature> all = List.of(g1, g3, other, new AnnotatedFeature());
		// Whole matching accepts only "gene1". Substring matching also finds "GENE3.t1" through
		// "gene3", ignoring case. The feature without an ID never matches.
		assertEquals(Set.of(g1), CsvSelectTermDialog.findMatches(all, "ID", terms, true, false));
		assertEquals(Set.of(g1, g3), CsvSelectTermDialog.findMatches(all, "ID", terms, false, true));
	}
}
