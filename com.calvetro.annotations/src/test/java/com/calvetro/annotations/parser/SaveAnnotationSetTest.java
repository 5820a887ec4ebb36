/*
 * Checks saving through SaveAnnotationSetJob: each test wraps a parsed model in an AnnotationSet,
 * fakes the editor, its input, sequences and annotation manager with dynamic proxies, runs the job
 * in the test thread and inspects the written file. A null target saves back over the source in
 * the model's own format, and a target path chooses the format by its extension. Each round trip
 * is judged by comparing attribute rows of the saved model with those of a fresh read of the
 * output.
 */
package com.calvetro.annotations.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetro.annotations.AnnotationSet;
import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotatedProvider;
import com.calvetro.midlelayer.IAnnotationManager;
import com.calvetro.midlelayer.ITimeEditor;
import com.calvetro.midlelayer.ITimeEditorInput;
import com.calvetro.midlelayer.ITimeSequence;
import com.calvetro.midlelayer.SaveAnnotationSetJob;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saves read models through SaveAnnotationSetJob, which picks the writer, and reads them back.
 */
public class SaveAnnotationSetTest {

	/**
	 * Each test gets its own directory for sources and save targets.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * gene1 has an escaped Name and a two-item Dbxref list, and cds1 points to gene1; the third
	 * line gives chr2 a feature.
	 */
	static final String GFF3 = String.join("\n",
			"##gff-version 3",
			"chr1\tsrc\tgene\t10\t90\t0.5\t-\t.\tID=gene1;Name=A%20b;Dbxref=GeneID:1,HGNC:2",
			"chr1\tsrc\tCDS\t20\t80\t.\t-\t2\tID=cds1;Parent=gene1",
			"chr2\tsrc\texon\t5\t7\t3\t+\t.\tID=e2");

	/** A stub of the given interfaces: each method answers by its name, null if unnamed. */
	static Object stub(Map<String, Object> answers, Class<?>... types) {
		// Each call looks only at the method name and ignores its arguments. An unlisted name
		// returns null, which the Proxy machinery turns into a NullPointerException for a
		// primitive return type.
		return Proxy.newProxyInstance(SaveAnnotationSetTest.class.getClassLoader(), types,
				(proxy, method, args) -> answers.get(method.getName()));
	}

	/** Runs the job on an editor holding chr1 and chr2 and the set; a null target is a plain save. */
	static void save(SequenceFeaturesModel model, String source, String target) {
		// Fails the test when the job's status is not OK.
		assertTrue(job(model, source, target).isOK());
	}

	/**
	 * The set is named "set" to match the name handed to the job, though the manager stub returns
	 * this set for any argument.
	 */
	static IStatus job(SequenceFeaturesModel model, String source, String target) {
		AnnotationSet set = new AnnotationSet();
		set.setAnnotationSetName("set");
		set.setSourceFile(source);
		set.setFeatureModel(model);
		List<Object> seqs = new ArrayList<Object>();
		for (String name : new String[] { "chr1", "chr2" })
			seqs.add(stub(Map.of("getSequenceName", name), ITimeSequence.class));
		// The input implements both IEditorInput and ITimeEditorInput, and its getSequences
		// returns the two chr1 and chr2 stubs.
		Object input = stub(Map.of("getSequences", seqs), IEditorInput.class, ITimeEditorInput.class);
		Object manager = stub(Map.of("getAnnotationSet", set), IAnnotationManager.class);
		// The editor is cast to IAnnotatedProvider for the job's constructor, and also implements
		// ITimeEditor.
		IAnnotatedProvider editor = (IAnnotatedProvider) stub(Map.of("getEditorInput", input,
				"getAnnotationManager", manager), ITimeEditor.class, IAnnotatedProvider.class);
		NullProgressMonitor monitor = new NullProgressMonitor();
		// Each anonymous subclass adds go() so the test can call run(monitor) directly and get the
		// status back in this thread without scheduling the job. The two-argument constructor
		// saves to the source, and the three-argument one saves to target.
		IStatus status = target == null ? new SaveAnnotationSetJob(editor, "set") {
			IStatus go() {
				return run(monitor);
			}
		}.go() : new SaveAnnotationSetJob(editor, "set", target) {
			IStatus go() {
				return run(monitor);
			}
		}.go();
		return status;
	}

	/** Every feature as its attributes in key order, values as read. */
	static List<String> rows(SequenceFeaturesModel model) {
		List<String> rows = new ArrayList<String>();
		for (IAnnotatedFeature f : model.getFeatureCollection()) {
			String row = "";
			for (String key : f.getAttributeKeys())
				row += key + "=" + f.getAttribute(key) + " ";
			rows.add(row);
		}
		return rows;
	}

	File file(String name, String text) throws IOException {
		File f = folder.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Reads the whole file back as UTF-8 text.
	 */
	static String text(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void plainSaveKeepsTheFormatOfEachModel() throws IOException {
		File gff = file("a.gff", GFF3);
		SequenceFeaturesModel gffModel = new AnnotationGFF3Parser(null).read(gff.getPath());
		save(gffModel, gff.getPath(), null);
		// The GFF3 writer escapes again: the space in Name as %20 and the colons inside list items
		// as %3A, with the list rejoined by commas.
		assertTrue(text(gff).contains("\tID=gene1;Name=A%20b;Dbxref=GeneID%3A1,HGNC%3A2"));
		assertEquals(rows(gffModel), rows(new AnnotationGFF3Parser(null).read(gff.getPath())));

		File gtf = file("a.gtf", AnnotationParsersTest.GTF);
		SequenceFeaturesModel gtfModel = new AnnotationGTFParser(null).read(gtf.getPath());
		save(gtfModel, gtf.getPath(), null);
		// The GTF writer quotes every value, including the bare exon_number, and puts no space
		// after each ';'.
		assertTrue(text(gtf).contains("\tgene_id \"g1\";transcript_id \"t1\";exon_number \"1\""));
		assertEquals(rows(gtfModel), rows(new AnnotationGTFParser(null).read(gtf.getPath())));

		File aug = file("a.aug", AnnotationParsersTest.AUGUSTUS);
		SequenceFeaturesModel augModel = new AnnotationAugustusParser(null).read(aug.getPath());
		save(augModel, aug.getPath(), null);
		// Saved as Augustus, the gene line's ninth column becomes gene_id "g1" instead of the bare
		// ID, and reading it back must still link g1.t1 to g1.
		assertTrue(text(aug).contains("\tgene\t100\t400\t0.9\t+\t.\tgene_id \"g1\""));
		SequenceFeaturesModel back = new AnnotationAugustusParser(null).read(aug.getPath());
		assertEquals(rows(augModel), rows(back));
		assertEquals(back.getFeatureById("g1"), back.getFeatureById("g1.t1").getParent());
	}

	@Test
	public void gffSaveWritesAnEmptyListValue() throws IOException {
		File gff = file("e.gff", GFF3);
		SequenceFeaturesModel gffModel = new AnnotationGFF3Parser(null).read(gff.getPath());
		// An empty list replaces the CDS's Note, which it did not have before.
		gffModel.getFeatureById("cds1").setAttribute("Note", new ArrayList<String>());
		save(gffModel, gff.getPath(), null);
		// The empty list is written as "Note=" with nothing after it, last on the cds1 line and
		// followed by the chr2 line's newline.
		assertTrue(text(gff).contains("\tID=cds1;Parent=gene1;Note=\n"));
	}

	@Test
	public void aSaveThatCannotWriteItsFileFails() throws IOException {
		File gff = file("f.gff", GFF3);
		SequenceFeaturesModel gffModel = new AnnotationGFF3Parser(null).read(gff.getPath());
		// The target is an existing directory, so the file can't be written and the job must
		// return a status that is not OK.
		assertFalse(job(gffModel, gff.getPath(), folder.newFolder("g.gff").getPath()).isOK());
	}

	@Test
	public void saveAsFollowsTheExtension() throws IOException {
		// Dbxref is removed here, so gene1 reaches the GTF only with ID and Name.
		File gff = file("b.gff3", GFF3.replace(";Dbxref=GeneID:1,HGNC:2", ""));
		SequenceFeaturesModel gffModel = new AnnotationGFF3Parser(null).read(gff.getPath());
		File gtf = new File(folder.getRoot(), "b.gtf");
		save(gffModel, gff.getPath(), gtf.getPath());
		// Saving a GFF3 model to a .gtf target writes GTF pairs: key, space and quoted value, with
		// Name decoded to "A b" and no '=' anywhere.
		assertTrue(text(gtf).contains("\tID \"gene1\";Name \"A b\""));
		assertFalse(text(gtf).contains("="));
		// Reading the GTF back gives the same rows as the GFF3 model did.
		assertEquals(rows(gffModel), rows(new AnnotationGTFParser(null).read(gtf.getPath())));

		SequenceFeaturesModel gtfModel = new AnnotationGTFParser(null).read(gtf.getPath());
		// The upper-case extension .GFF3 still selects the GFF3 writer.
		File gff3 = new File(folder.getRoot(), "c.GFF3");
		save(gtfModel, gtf.getPath(), gff3.getPath());
		assertTrue(text(gff3).contains("\tID=gene1;Name=A%20b"));
		// After GFF3 to GTF to GFF3, the rows still match the first GFF3 read.
		assertEquals(rows(gffModel), rows(new AnnotationGFF3Parser(null).read(gff3.getPath())));
	}
}
