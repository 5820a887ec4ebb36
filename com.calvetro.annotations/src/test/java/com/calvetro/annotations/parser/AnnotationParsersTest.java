/*
 * Writes small GFF3, GTF and Augustus texts to temporary files, reads each with its parser and
 * checks the parsed columns, the decoded attribute values and the parent/child links. Each parser
 * is built with a null argument and given a file path, plus a progress monitor in the cancel test.
 * The GFF3 and Augustus models link features to their parents, while the GTF model keeps features
 * flat. A shared helper finds a feature by its Feature column, since ID-less lines can't be looked
 * up by ID.
 */
package com.calvetro.annotations.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.model.AugustusModel;
import com.calvetro.annotations.model.GFF3Model;
import com.calvetro.annotations.model.GTFModel;
import com.calvetro.midlelayer.IAnnotatedFeature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnnotationParsersTest {

	/**
	 * TemporaryFolder gives each test a fresh directory, and file() creates its inputs there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Of the nine lines below the header, only gene1, mrna1, the CDS and e2 should become
	 * features. The comment line is skipped, the exon with start "x" and the tab-less line are
	 * dropped as unreadable, and the chr1 gene after ##FASTA falls in the sequence section.
	 */
	static final String GFF3 = String.join("\n",
			"##gff-version 3",
			"chr1\tsrc\tgene\t10\t90\t0.5\t-\t.\tID=gene1;Name=A%20b+c;Note=50%25 of a%2Cb%3Bc;Dbxref=GeneID:1,HGNC:2",
			"chr1\tsrc\tmRNA\t10\t90\t.\t-\t.\tID=mrna1;Parent=gene1",
			"# a comment",
			"chr1\tsrc\tCDS\t20\t80\t.\t-\t2\tParent=mrna1;Note=100%",
			"chr1\tsrc\texon\tx\t80\t.\t-\t.\tParent=mrna1",
			"a malformed line",
			"chr2\tother\texon\t5\t7\t3\t+\t.\tID=e2",
			"##FASTA",
			">chr1",
			"chr1\tsrc\tgene\t1\t2\t.\t+\t.\tID=after_fasta");

	/**
	 * The third line has the score "bad", and the test expects only two chr1 features, so that
	 * line is dropped.
	 */
	static final String GTF = String.join("\n",
			"chr1\tsrc\texon\t10\t90\t.\t+\t.\tgene_id \"g1\"; transcript_id \"t1\"; exon_number 1; note \"a b\";",
			"chr1\tsrc\tCDS\t20\t80\t7\t+\t0\tgene_id \"g1\"; transcript_id \"t1\";",
			"chr1\tsrc\tCDS\t20\t80\tbad\t+\t0\tgene_id \"g2\";");

	/**
	 * Gene and transcript lines carry a bare ID in the ninth column, and the codon and CDS lines
	 * carry quoted transcript_id and gene_id pairs; the "#" lines are not features.
	 */
	static final String AUGUSTUS = String.join("\n",
			"# start gene g1",
			"chr1\tAUGUSTUS\tgene\t100\t400\t0.9\t+\t.\tg1",
			"chr1\tAUGUSTUS\ttranscript\t100\t400\t0.9\t+\t.\tg1.t1",
			"chr1\tAUGUSTUS\tstart_codon\t100\t102\t.\t+\t0\ttranscript_id \"g1.t1\"; gene_id \"g1\";",
			"chr1\tAUGUSTUS\tCDS\t100\t400\t0.9\t+\t0\ttranscript_id \"g1.t1\"; gene_id \"g1\";",
			"# protein sequence = [MAAA]",
			"# end gene g1");

	/**
	 * TemporaryFolder.newFile throws IOException if the name already exists, so each name is used
	 * once per test.
	 */
	File file(String name, String text) throws IOException {
		File f = folder.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Returns the first feature whose Feature attribute equals the type, or null if none does;
	 * each type looked up here appears on only one kept line.
	 */
	static IAnnotatedFeature find(List<IAnnotatedFeature> features, String type) {
		for (IAnnotatedFeature f : features)
			if (type.equals(f.getAttribute("Feature")))
				return f;
		return null;
	}

	@Test
	public void gff3ReadsColumnsDecodedAttributesAndParents() throws IOException {
		GFF3Model model = new AnnotationGFF3Parser(null).read(file("a.gff3", GFF3).getPath());

		// malformed lines, comments and the FASTA section are skipped
		assertEquals(4, model.getFeatureCollection().size());
		// The per-sequence collection holds only chr1's three features (gene1, mrna1, CDS); e2 is
		// on chr2.
		assertEquals(3, model.getFeatureCollection("chr1").size());
		assertTrue(model.hasAnnotations("chr2"));

		SequenceFeature gene = model.getFeatureById("gene1");
		assertEquals("chr1", gene.getAttribute("SeqName"));
		assertEquals("src", gene.getAttribute("Source"));
		assertEquals(10, gene.getAttribute("Start"));
		assertEquals(90, gene.getAttribute("End"));
		// Numeric columns come back typed: the score "0.5" is a Double, and the phase "." yields
		// no value at all.
		assertEquals(0.5, gene.getAttribute("Score"));
		assertEquals("-", gene.getAttribute("Strand"));
		assertNull(gene.getAttribute("Phase"));
		// Percent escapes are decoded but '+' stays literal: %20 gives a space, %25 gives '%', %2C
		// gives ',' and %3B gives ';'.
		assertEquals("A b+c", gene.getAttribute("Name"));
		assertEquals("50% of a,b;c", gene.getAttribute("Note"));
		// A comma-separated value becomes a List of its parts.
		assertEquals(Arrays.asList("GeneID:1", "HGNC:2"), gene.getAttribute("Dbxref"));

		SequenceFeature mrna = model.getFeatureById("mrna1");
		assertSame(gene, mrna.getParent());
		// The CDS has no ID, so it is found by type, and its parent is asked of the model.
		IAnnotatedFeature cds = find(model.getFeatureCollection(), "CDS");
		assertSame(mrna, model.getParent(cds));
		assertEquals(Arrays.asList(cds), mrna.getChilds());
		// The phase column becomes an Integer, here 2.
		assertEquals(2, cds.getAttribute("Phase"));
		// A '%' not followed by two hex digits is kept as written.
		assertEquals("100%", cds.getAttribute("Note"));
		// The whole-number score "3" is still read as the Double 3.0.
		assertEquals(3.0, model.getFeatureById("e2").getAttribute("Score"));
	}

	@Test
	public void gtfReadsQuotedAndBareValuesWithoutLinking() throws IOException {
		GTFModel model = new AnnotationGTFParser(null).read(file("a.gtf", GTF).getPath());

		// Two chr1 features: the exon and the first CDS.
		assertEquals(2, model.getFeatureCollection("chr1").size());
		IAnnotatedFeature exon = find(model.getFeatureCollection(), "exon");
		assertEquals("g1", exon.getAttribute("gene_id"));
		assertEquals("t1", exon.getAttribute("transcript_id"));
		// The bare value 1 is kept as the String "1", not as a number.
		assertEquals("1", exon.getAttribute("exon_number"));
		assertEquals("a b", exon.getAttribute("note"));
		assertEquals("+", exon.getAttribute("Strand"));
		// A "." score gives null, as in GFF3.
		assertNull(exon.getAttribute("Score"));
		// A shared transcript_id does not link features in the GTF model.
		assertNull(model.getParent(exon));
		IAnnotatedFeature cds = find(model.getFeatureCollection(), "CDS");
		// The score "7" becomes the Double 7.0, and the phase "0" becomes an Integer.
		assertEquals(7.0, cds.getAttribute("Score"));
		assertEquals(0, cds.getAttribute("Phase"));
	}

	@Test
	public void augustusLinksGenesTranscriptsAndParts() throws IOException {
		AugustusModel model = new AnnotationAugustusParser(null).read(file("a.aug", AUGUSTUS).getPath());

		// Four features: gene, transcript, start_codon and CDS; the "#" lines add none.
		assertEquals(4, model.getFeatureCollection("chr1").size());
		SequenceFeature gene = model.getFeatureById("g1");
		SequenceFeature transcript = model.getFeatureById("g1.t1");
		assertEquals("gene", gene.getAttribute("Feature"));
		// The transcript line holds only "g1.t1", yet the test expects it to get gene_id "g1".
		assertEquals("g1", transcript.getAttribute("gene_id"));
		assertSame(gene, transcript.getParent());
		assertEquals(Arrays.asList(transcript), gene.getChilds());
		// The start_codon and the CDS both hang under the transcript through their transcript_id.
		assertEquals(2, transcript.getChilds().size());
		assertSame(transcript, transcript.getChilds().get(1).getParent());
	}

	@Test
	public void augustusLinksATranscriptWrittenInCapitals() throws IOException {
		// The tabs on both sides limit the replace to the feature-type column, so only the
		// transcript line's type changes case.
		AugustusModel model = new AnnotationAugustusParser(null)
				.read(file("b.aug", AUGUSTUS.replace("\ttranscript\t", "\tTranscript\t")).getPath());

		SequenceFeature transcript = model.getFeatureById("g1.t1");
		assertSame(model.getFeatureById("g1"), transcript.getParent());
		assertEquals(2, transcript.getChilds().size());
	}

	/**
	 * The monitor is cancelled before reading starts, and the read must throw
	 * OperationCanceledException rather than return a model.
	 */
	@Test(expected = OperationCanceledException.class)
	public void cancelStopsReading() throws IOException {
		NullProgressMonitor monitor = new NullProgressMonitor();
		monitor.setCanceled(true);
		new AnnotationGTFParser(null).read(file("c.gtf", GTF).getPath(), monitor);
	}
}
