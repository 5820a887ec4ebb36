/*
 * Runs ExtractSequencesJob directly, outside a workbench, on an editor over TestFiles.FASTA with
 * opening in an editor turned off. It checks that the status is OK and that the extract file holds
 * one record cut from seq_10 on the minus strand.
 */
package com.calvetro.time.jobs;

import static com.calvetro.testing.TestFiles.read;
import static com.calvetro.testing.TestFiles.write;
import static org.junit.Assert.assertEquals;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.view.dialog.ExtractSequencesDialog;
import com.calvetro.seqeditor.editors.TimeEditorTesting;
import com.calvetro.testing.TestFiles;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Annotation view's Extract Sequences, run as its job outside a workbench: a job that opened an
 * editor would need one.
 */
public class ExtractSequencesJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theExtractIsWrittenAndNoEditorIsOpenedWhenNotAskedFor() throws Exception {
		// A feature on seq_10 from 2 to 5, on the minus strand.
		SequenceFeature feature = new SequenceFeature("gene");
		feature.setSequence("seq_10");
		feature.setAttribute("Start", 2);
		feature.setAttribute("End", 5);
		feature.setAttribute("Strand", "-");
		ExtractSequencesDialog.ExtractSequencesOptions options =
				new ExtractSequencesDialog(null).new ExtractSequencesOptions();
		options.saveTo = new File(tmp.getRoot(), "out.fa").getPath();
		options.openInEditor = false;
		IStatus status = new ExtractSequencesJob(options, List.of(feature),
				TimeEditorTesting.editorOn(write(tmp.getRoot(), "in.fa", TestFiles.FASTA))).run(new NullProgressMonitor());
		assertEquals(IStatus.OK, status.getSeverity());
		// seq_10 reads ACGTACGT. Bases 2 to 5 are CGTA, and its reverse complement is TACG. The
		// header is the name, start and end joined by underscores, then a space.
		assertEquals(">seq_10_2_5 \nTACG\n", read(new File(options.saveTo)));
	}
}
