/*
 * Runs the Sequences menu actions (orientation, geometry, sort, join, split and percentage
 * masking) on MenuFixture's two FASTA files and checks their output files. The private run helper
 * gives every dialog the same steps: fill the inputs and output folder, apply the test's options,
 * press OK; DialogRobot then waits for the jobs. Several runs write the same output name, so later
 * assertions read the newest file.
 */
package com.calvetro.seqeditor;

import static com.calvetro.seqeditor.DialogRobot.choose;
import static com.calvetro.seqeditor.DialogRobot.ok;
import static com.calvetro.seqeditor.DialogRobot.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetro.dbmanager.actions.GeometryFolderAction;
import com.calvetro.dbmanager.actions.OrientationFolderAction;
import com.calvetro.dbmanager.actions.SortFolderAction;
import com.calvetro.dbmanager.actions.SplitFolderAction;
import com.calvetro.seqeditor.actions.editor.CurationMaskPercentageAction;
import com.calvetro.seqeditor.actions.management.ManagementJoinSeqsAction;

import java.io.File;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Test;

/**
 * The Sequences menu: each item's dialog run on two files, the outputs read back.
 */
public class SequencesMenuTest extends MenuFixture {

	@Before
	public void setUp() throws Exception {
		// Every test starts from fresh input files and an empty out folder.
		writeInputs();
	}

	/**
	 * options runs between fill and OK, so it can change anything fill has set.
	 */
	private void run(Runnable action, Consumer<Shell> options) {
		robot.run(action, (dialog, s) -> {
			fill(s);
			options.accept(s);
			ok(s);
		});
	}

	@Test
	public void orientationAndGeometry() throws Exception {
		run(new OrientationFolderAction()::run, s -> choose(s, "Reverse complement"));
		assertTrue(robot.lastMessage(), robot.lastMessage().contains("a_reversecomplement.fasta"));
		// seq_1 ACGTACGTAC reversed is CATGCATGCA, and its complement is GTACGTACGT.
		assertTrue(read("a_reversecomplement.fasta").contains("GTACGTACGT"));
		assertTrue(new File(out, "b_reversecomplement.fasta").isFile());

		run(new GeometryFolderAction()::run, s -> choose(s, "DNA to RNA"));
		// DNA to RNA swaps T for U, so ACGTACGTAC becomes ACGUACGUAC.
		assertTrue(read("a_rna.fasta").contains("ACGUACGUAC"));
		assertTrue(read("b_rna.fasta").contains("GGGGUUUUAUG"));
	}

	@Test
	public void sortAndJoin() throws Exception {
		run(new SortFolderAction()::run, s -> choose(s, "Natural order of the names (seq_2 before seq_10)"));
		// The sorted output keeps the input's name. Natural order puts seq_1, seq_2, seq_10, where
		// plain text order would put seq_10 before seq_2.
		String sorted = read("a.fasta");
		assertTrue(sorted, sorted.indexOf(">seq_1\n") < sorted.indexOf(">seq_2") && sorted.indexOf(">seq_2") < sorted.indexOf(">seq_10"));
		assertTrue(read("b.fasta").startsWith(">x_1"));

		run(new SortFolderAction()::run, s -> choose(s, "Length, longest first"));
		String[] heads = read("a.fasta").lines().filter(l -> l.startsWith(">")).toArray(String[]::new);
		// Longest first: seq_10 with 17 bases, seq_2 with 12, seq_1 with 10.
		assertTrue(heads[0].startsWith(">seq_10") && heads[1].startsWith(">seq_2") && heads[2].startsWith(">seq_1"));

		File names = write(new File(tmp.getRoot(), "names.txt"), "seq_2\nx_2\nseq_1\n");
		run(new SortFolderAction()::run, s -> {
			choose(s, "Order of a list of names (one a line)");
			set(s, "Name list:", names.getPath());
		});
		// Only listed names found in a are written, in list order; x_2 belongs to b, and unlisted
		// seq_10 is left out.
		assertEquals(">seq_2\nNNNNNNNNACGT\n>seq_1\nACGTACGTAC\n", read("a_sort.fasta"));

		run(new ManagementJoinSeqsAction()::run, s -> set(s, "Output file name:", "both.fasta"));
		String joined = read("both.fasta");
		// Join writes both files' text one after the other, a first, with nothing changed.
		assertEquals(read(a) + read(b), joined);
	}

	@Test
	public void splitAndMask() throws Exception {
		run(new SplitFolderAction()::run, s -> {
			choose(s, "Blocks of sequences");
			set(s, "Sequences per file:", 2);
		});
		// Blocks of two: a's three records make a_1 with two and a_2 with one.
		assertEquals(">seq_10 first\nATGGCTGCTAAATAGCC\n>seq_2\nNNNNNNNNACGT\n", read("a_1.fasta"));
		assertEquals(">seq_1\nACGTACGTAC\n", read("a_2.fasta"));
		assertTrue(read("b_1.fasta").contains(">x_1"));

		File csv = write(new File(tmp.getRoot(), "list.csv"), "name,n\nseq_2,1\nx_1,2\n");
		run(new SplitFolderAction()::run, s -> {
			choose(s, "The sequences named in a CSV column");
			set(s, "CSV file:", csv.getPath());
		});
		// Each file gets only the records named in the CSV: seq_2 from a, x_1 from b.
		assertEquals(">seq_2\nNNNNNNNNACGT\n", read("a_extraction.fasta"));
		assertEquals(">x_1\nGGGGTTTTATG\n", read("b_extraction.fasta"));

		run(new SplitFolderAction()::run, s -> {
			choose(s, "By terms in the names: <base>_<term>.fasta and <base>_nomatch.fasta");
			set(s, "Terms (comma-separated):", "seq_1");
		});
		// The term seq_1 also matches inside seq_10 first, which lands in a_seq_1, while seq_2
		// goes to nomatch.
		assertTrue(read("a_seq_1.fasta").contains(">seq_10 first"));
		assertTrue(read("a_nomatch.fasta").contains(">seq_2"));

		run(new CurationMaskPercentageAction()::run, s -> {
			set(s, "Nucleotide or motif:", "N");
			set(s, "Percentage (at least):", 50);
			choose(s, "Mask them with N");
		});
		// seq_2 has 8 N in 12 bases (67 %, at least 50), so it is masked whole to 12 N; seq_1 has
		// no N and is written as is.
		assertTrue(read("a_matching.fasta").contains(">seq_2\nNNNNNNNNNNNN\n"));
		assertTrue(read("a_matching.fasta").contains(">seq_1\nACGTACGTAC\n"));
		assertFalse(read("b_matching.fasta").contains("NNN"));

		// Removing writes the survivors under the same a_matching name, replacing the masked
		// output, and writes the removed seq_2 to a_non_matching.
		run(new CurationMaskPercentageAction()::run, s -> {
			choose(s, "Remove those sequences");
			choose(s, "Also write the removed sequences (<base>_non_matching.<ext>)");
		});
		assertEquals(">seq_10 first\nATGGCTGCTAAATAGCC\n>seq_1\nACGTACGTAC\n", read("a_matching.fasta"));
		assertEquals(">seq_2\nNNNNNNNNACGT\n", read("a_non_matching.fasta"));
	}

	@Test
	public void noFileOrFolderKeepsTheDialogOpen() {
		String[] errors = new String[2];
		// Nothing is filled: OK with empty fields must name the missing input first, then, with
		// only input files set, the missing folder.
		robot.run(new SplitFolderAction()::run, (dialog, s) -> {
			ok(s);
			errors[0] = ((org.eclipse.jface.dialogs.TitleAreaDialog) dialog).getErrorMessage();
			set(s, "Input files:", a.getPath());
			ok(s);
			errors[1] = ((org.eclipse.jface.dialogs.TitleAreaDialog) dialog).getErrorMessage();
			DialogRobot.press(s, org.eclipse.jface.dialogs.IDialogConstants.CANCEL_LABEL);
		});
		assertEquals("Choose at least one input file.", errors[0]);
		assertEquals("Choose an output folder.", errors[1]);
		assertEquals(0, out.list().length);
		// No message dialog was shown; the errors stay in the dialog's title area.
		assertTrue(robot.messages.isEmpty());
	}
}
