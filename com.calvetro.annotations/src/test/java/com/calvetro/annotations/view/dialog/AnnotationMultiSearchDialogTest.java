/*
 * Builds single-attribute conditions through the dialog's static factory, groups them in a
 * CompositeEvalCondition, and filters three features with it. It checks both the AND grouping
 * (constructor flag false) and the OR grouping (flag true).
 */
package com.calvetro.annotations.view.dialog;

import static org.junit.Assert.assertEquals;

import com.calvetro.annotations.selection.CompositeEvalCondition;
import com.calvetro.annotations.view.dialog.AnnotationMultiSearchDialog.Operator;
import com.calvetro.midlelayer.AnnotatedFeature;
import com.calvetro.midlelayer.IAnnotatedFeature;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The conditions the search dialog builds: numeric and text rows, combined with AND and with OR.
 */
public class AnnotationMultiSearchDialogTest {

	/**
	 * Start is set as an int, so the numeric row has a number to compare.
	 */
	private static IAnnotatedFeature feature(String type, int start, String id) {
		AnnotatedFeature f = new AnnotatedFeature();
		f.setAttribute("Feature", type);
		f.setAttribute("Start", start);
		f.setAttribute("ID", id);
		return f;
	}

	/**
	 * The stream filter keeps list order, so expected results are written in input order.
	 */
	private static List<IAnnotatedFeature> matches(List<IAnnotatedFeature> features, CompositeEvalCondition c) {
		return features.stream().filter(c::eval).collect(Collectors.toList());
	}

	@Test
	public void combinesRowsWithAndOrOr() {
		IAnnotatedFeature gene = feature("gene", 900, "g1");
		IAnnotatedFeature exon = feature("exon", 1000, "g1.e1");
		IAnnotatedFeature cds = feature("CDS", 20000, "g2.c1");
		List<IAnnotatedFeature> all = List.of(gene, exon, cds);

		// Numeric: 900 < 1000 although "900" > "1000" as text.
		CompositeEvalCondition and = new CompositeEvalCondition(false);
		and.addCond(AnnotationMultiSearchDialog.createCondition("Start", Operator.LT, "1000", true, false));
		and.addCond(AnnotationMultiSearchDialog.createCondition("ID", Operator.STARTS, "G1", false, true));
		// Start < 1000 keeps only gene (900), because exon starts at exactly 1000. The result also
		// relies on the ID row accepting "g1" for the prefix "G1", ignoring case.
		assertEquals(List.of(gene), matches(all, and));

		CompositeEvalCondition or = new CompositeEvalCondition(true);
		or.addCond(AnnotationMultiSearchDialog.createCondition("Feature", Operator.EQ, "exon", false, false));
		or.addCond(AnnotationMultiSearchDialog.createCondition("ID", Operator.REGEX, "^g2\\.", false, false));
		// exon passes the equality row and CDS passes the regex row; gene passes neither.
		assertEquals(List.of(exon, cds), matches(all, or));
	}
}
