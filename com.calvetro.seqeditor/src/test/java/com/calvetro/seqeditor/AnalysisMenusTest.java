/*
 * Runs the ORF, translation, motif, sequence-size and assembly-metric actions through DialogRobot
 * on the two FASTA files that MenuFixture writes, then checks their output files and the last
 * message shown. Each action's dialog goes to a lambda that fills the input files and output
 * folder, sets options by their labels and presses OK; the robot returns once the scheduled jobs
 * finish. The last test drives the genetic-code editor dialog directly with its own timer loop
 * instead.
 */
package com.calvetro.seqeditor;

import static com.calvetro.seqeditor.DialogRobot.choose;
import static com.calvetro.seqeditor.DialogRobot.ok;
import static com.calvetro.seqeditor.DialogRobot.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.seqeditor.actions.editor.TimeFindMotifsAction;
import com.calvetro.seqeditor.actions.editor.TimeFindOrfsAction;
import com.calvetro.seqeditor.actions.editor.TimeInferSequenceSizesAction;
import com.calvetro.seqeditor.actions.editor.TimeOverallMetricsAction;
import com.calvetro.seqeditor.actions.editor.TimeTranslateToProteinsAction;
import com.calvetro.time.menutoolbar.sequence.TranslateDialogCodeEditorDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Test;

/**
 * The ORFs, Motifs and Statistics menus: each item's dialog run on two files, the outputs read
 * back.
 */
public class AnalysisMenusTest extends MenuFixture {

	@Before
	public void setUp() throws Exception {
		// Every test gets fresh input files and an empty out folder.
		writeInputs();
	}

	@Test
	public void orfsWithTheCodeEditorAndTranslation() throws Exception {
		// Set by the handler when the code editor dialog appears, which shows that Edit... opened
		// it.
		boolean[] edited = { false };
		robot.run(new TimeFindOrfsAction()::run, (dialog, s) -> {
			// Edit... opens the code editor in its own shell; the robot hands that shell to this
			// same handler, which accepts the code unchanged.
			if (dialog instanceof TranslateDialogCodeEditorDialog) {
				edited[0] = true;
				ok(s);
				return;
			}
			fill(s);
			DialogRobot.press(s, "Edit...");
			set(s, "Minimum length (nt):", 9);
			choose(s, "Also write the ORFs translated to proteins");
			ok(s);
		});
		assertTrue(edited[0]);
		assertTrue(robot.lastMessage(), robot.lastMessage().contains("Finished"));
		// seq_10 reads ATG GCT GCT AAA TAG, so with a 9 nt minimum the 12 nt ORF ATGGCTGCTAAA is
		// kept, and it translates to MAAK.
		assertTrue(read("a_orfs.fasta").contains("ATGGCTGCTAAA"));
		assertTrue(read("a_orfs_aa.fasta").contains("MAAK"));
		assertTrue(new File(out, "b_orfs.fasta").isFile());

		robot.run(new TimeTranslateToProteinsAction()::run, (dialog, s) -> {
			fill(s);
			ok(s);
		});
		// Translated records are tagged by frame, and frame +1 of seq_10 gives MAAK.
		assertTrue(read("a_translated.fasta").contains("[FRAME_1_PLUS]\nMAAK"));
		assertTrue(new File(out, "b_translated.fasta").isFile());
	}

	@Test
	public void motifsSizesAndMetrics() throws Exception {
		robot.run(new TimeFindMotifsAction()::run, (dialog, s) -> {
			fill(s);
			set(s, "Motifs (one a line):", "GCTGCT\n\nttttatg");
			choose(s, "Write a report of the motif positions (.tsv)");
			ok(s);
		});
		// The blank line between the motifs is tolerated, and lower-case ttttatg still matches
		// x_1's upper-case GGGGTTTTATG, so one sequence in each file holds a motif.
		assertTrue(robot.lastMessage(), robot.lastMessage().contains("Sequences holding a motif: 2"));
		assertTrue(read("a_motifs.tsv").contains(">seq_10 first\tGCTGCT\t3-9"));
		assertTrue(read("b_motifs.tsv").contains(">x_1\tttttatg\t4-11"));

		robot.run(new TimeInferSequenceSizesAction()::run, (dialog, s) -> {
			fill(s);
			ok(s);
		});
		// The lengths are 17, 12 (the N run counts) and 10, in file order and tab-separated
		// despite the .csv name.
		assertEquals("sequence\tlength\nseq_10 first\t17\nseq_2\t12\nseq_1\t10\n", read("a_seqlen.csv"));
		assertTrue(read("b_seqlen.csv").contains("x_1\t11"));

		// b becomes two scaffolds: contigs of 40 and 10 around a gap of 25 N, and one of 30.
		write(b, ">s1\n" + "A".repeat(40) + "N".repeat(25) + "C".repeat(10) + "\n>s2\n" + "G".repeat(30) + "\n");
		robot.run(new TimeOverallMetricsAction()::run, (dialog, s) -> {
			fill(s);
			ok(s);
		});
		// a has no gap: each contig is a whole scaffold.
		assertTrue(read("a_metrics.txt").contains("Percentage of assembly in unscaffolded contigs\t100"));
		// Contig N50 takes half the contig total (80), not of the scaffold total (105).
		assertTrue(read("b_metrics.txt").contains("N50 contig length\t40\nL50 contig count\t1\n"));
	}

	@Test
	public void noFrameOrMissingFileKeepsTheDialogOpen() {
		// Both error messages are read while the dialog is still open, one after each refused OK.
		String[] errors = new String[2];
		robot.run(new TimeTranslateToProteinsAction()::run, (dialog, s) -> {
			fill(s);
			// Unchecking +1 leaves no frame chosen in the dialog's default state, so OK must be
			// refused.
			button(s, "+1").setSelection(false);
			ok(s);
			errors[0] = ((TitleAreaDialog) dialog).getErrorMessage();
			set(s, "Input files:", new File(a.getParentFile(), "none.fasta").getPath());
			ok(s);
			errors[1] = ((TitleAreaDialog) dialog).getErrorMessage();
			// Cancel closes the dialog so robot.run can return, and nothing may have been written
			// to out.
			DialogRobot.press(s, org.eclipse.jface.dialogs.IDialogConstants.CANCEL_LABEL);
		});
		assertEquals("Choose at least one frame.", errors[0]);
		assertTrue(errors[1], errors[1].startsWith("No such file:"));
		assertEquals(0, out.list().length);
	}

	@Test
	public void theCodeEditorRefusesABlankAminoAcidAndGivesNoCodeWhenCancelled() {
		// openCode blocks until the editor closes, so a 50 ms timer drives it: message boxes
		// first, then the editor itself.
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		List<String> titles = new ArrayList<String>();
		int[] presses = { 0 };
		Runnable driver = new Runnable() {
			@Override
			public void run() {
				// Rescheduled before anything else, so the driver keeps running whichever branch
				// returns; timerExec(-1) in the finally block cancels it.
				display.timerExec(50, this);
				for (Shell s : display.getShells())
					if (s.isVisible() && s.getData() instanceof MessageDialog) {
						titles.add(s.getText());
						DialogRobot.press(s, s.getText().startsWith("Non-standard") ? "Return to editor" : IDialogConstants.OK_LABEL);
						return;
					}
				for (Shell s : display.getShells())
					if (s.isVisible() && s.getData() instanceof TranslateDialogCodeEditorDialog) {
						// Codon AAA: first no amino acid, then methionine, which is no start codon;
						// then the editor is cancelled.
						if (++presses[0] < 3) {
							((Combo) DialogRobot.after(s, "AAA")).setText(presses[0] == 1 ? "" : "M");
							// The first OK, with a blank amino acid, is refused with an Error box.
							// The second, with M on AAA, raises the non-standard start/stop
							// warning, which is answered with Return to editor.
							ok(s);
						} else {
							DialogRobot.press(s, IDialogConstants.CANCEL_LABEL);
						}
					}
			}
		};
		display.timerExec(50, driver);
		try {
			// A cancelled editor yields no code at all.
			assertNull(new TranslateDialogCodeEditorDialog(parent, GeneticCode.standardGeneticCode()).openCode());
		} finally {
			display.timerExec(-1, driver);
			parent.dispose();
		}
		// Exactly the two message boxes, in that order; the cancel raises none.
		assertEquals(List.of("Error", "Non-standard start/stop codons"), titles);
	}

	private static org.eclipse.swt.widgets.Button button(org.eclipse.swt.widgets.Shell s, String text) {
		return DialogRobot.button(s, text);
	}
}
