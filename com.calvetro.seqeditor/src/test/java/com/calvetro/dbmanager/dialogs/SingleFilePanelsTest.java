/*
 * Builds each single-file tool panel on a Shell over a three-record FASTA file in a temporary
 * folder. Each test sets the panel's fields, radios and spinners as a user would, presses Run by
 * sending selection events, and reads back the files written. Controls are found by walking the
 * widget tree and matching types and labels, so the tests depend on each panel's layout order.
 * Panels whose work finishes after the click are awaited by running display events until their
 * status label changes. The last two tests attach panels to an editor over the same file.
 */
package com.calvetro.dbmanager.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetro.dbmanager.dialogs.searchandfilter.SplitByBlocksComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitBySequenceLengthComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitBySequenceNamesComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitSubsequenesOfSizeNComposite;
import com.calvetro.midlelayer.ITimeSequence;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.seqeditor.editors.TimeEditorInput;
import com.calvetro.seqeditor.editors.TimeEditorTesting;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tool panels of the sequence table, driven through their own widgets on a small FASTA file,
 * with their outputs read back.
 */
public class SingleFilePanelsTest
{
	/**
	 * seq1 is 15 bases, ATG AAA TTT GGG followed by the stop TAA; seq2 is 8 bases; seq3 is 16
	 * bases, with ACGT at 1, 9 and 13, the motif hits checked below.
	 */
	private static final String FASTA = ">seq1 first\nATGAAATTTGGGTAA\n>seq2\nCCCCGGGG\n>seq3\nACGTNNNNACGTACGT\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Display display;
	private Shell shell;
	private File fasta;
	private File out;


	@Before
	public void setUp() throws Exception
	{
		display = Display.getDefault();
		shell = new Shell(display);
		// The input gets its own folder so that out, a sibling, is a different folder, and the
		// subsequences run can be pointed at the input's folder to see it refused.
		fasta = new File(folder.newFolder("in"), "small.fa");
		write(fasta, FASTA);
		// This is only a path: nothing here creates the folder, so every file read from it comes
		// from a run.
		out = new File(folder.getRoot(), "out");
	}


	@After
	public void tearDown()
	{
		shell.dispose();
	}


	@Test
	public void reportsAreWritten() throws Exception
	{
		SingleFileToolComposite metrics = panel(new DBManagerOverallMetricsSingleComposite(shell, SWT.BORDER, fasta));
		run(metrics);
		assertTrue(read(new File(out, "small_metrics.txt")).contains("Number of scaffolds\t3"));

		SingleFileToolComposite sizes = panel(new DBManagerInferSizesSingleComposite(shell, SWT.BORDER, fasta));
		run(sizes);
		// The .csv file holds tab-separated name and length lines; seq2's length is 8.
		assertTrue(read(new File(out, "small_seqlen.csv")).contains("seq2\t8\n"));

		// Not passed through panel, because its two text fields are the motif and an output file,
		// not a folder.
		SingleFileToolComposite motifs = new DBManagerFindMotifsSingleComposite(shell, SWT.BORDER, fasta);
		texts(motifs).get(0).setText("ACGT");
		File motifsFile = new File(folder.getRoot(), "motifs.tsv");
		texts(motifs).get(1).setText(motifsFile.getPath());
		run(motifs);
		// Each hit is one line with 1-based, inclusive coordinates, under a header that ends in a
		// tab.
		assertEquals("sequence\tmotif\tstart\tend\t\nseq3\tACGT\t1\t4\nseq3\tACGT\t9\t12\nseq3\tACGT\t13\t16\n",
				read(motifsFile));
		// The output file cannot be the input, which the runnable would empty before reading.
		texts(motifs).get(1).setText(fasta.getPath());
		run(motifs);
		// The input reads as before, which shows the run was refused rather than done.
		assertEquals(FASTA, read(fasta));
	}


	@Test
	public void sequencesAreConverted() throws Exception
	{
		SingleFileToolComposite orientation = panel(new DBManagerOrientationComposite(shell, SWT.BORDER, fasta));
		click(button(orientation, "Reverse complement"), true);
		run(orientation);
		// The reverse complement of seq1: the complement TACTTTAAACCCATT read backwards.
		assertTrue(read(new File(out, "small_reversecomplement.fa")).contains("TTACCCAAATTTCAT"));

		SingleFileToolComposite geometry = panel(new DBManagerGeometryComposite(shell, SWT.BORDER, fasta));
		// With no option clicked, the conversion writes RNA, with every T turned into U.
		run(geometry);
		assertTrue(read(new File(out, "small_rna.fa")).contains("AUGAAAUUUGGGUAA"));

		SingleFileToolComposite translate = new DBManagerTranslateToProteinsSingleComposite(shell, SWT.BORDER, fasta, null);
		for (String frame : new String[] { "+2", "+3", "-1", "-2", "-3" })
		{
			// Clearing five of the six frames leaves only +1.
			click(button(translate, frame), false);
		}
		File proteins = new File(folder.getRoot(), "proteins.fasta");
		texts(translate).get(0).setText(proteins.getPath());
		run(translate);
		String translated = read(proteins);
		// Frame +1 of seq1 reads ATG AAA TTT GGG as M K F G, under a header carrying the frame's
		// tag.
		assertTrue(translated, translated.startsWith(">seq1 first [FRAME_1_PLUS]\nMKFG"));
		// One header line and one protein line for each of the three records.
		assertEquals(6, translated.split("\n").length);
	}


	@Test
	public void orfsAreFoundByTheJob() throws Exception
	{
		SingleFileToolComposite orfs = panel(new DBManagerFindORFsSingleComposite(shell, SWT.BORDER, fasta));
		spinners(orfs).get(0).setSelection(9);
		run(orfs);
		// The ORF search ends after the click returns, so the test waits for its status.
		waitForStatus(orfs, "ORFs written");
		// The ORF is written without its TAA stop codon.
		assertTrue(read(new File(out, "small_orfs.fa")).contains("ATGAAATTTGGG\n"));
		assertTrue(read(new File(out, "small_coords.fa")).contains("seq1"));
	}


	@Test
	public void fileIsSplit() throws Exception
	{
		SingleFileToolComposite names = panel(new SplitBySequenceNamesComposite(shell, SWT.BORDER, fasta));
		// seq9 is not in the file, so only seq2 matches.
		texts(names).get(0).setText("seq2\nseq9\n");
		// Replacing the file takes a single output.
		click(button(names, "Both"), true);
		assertFalse(button(names, "Replace the file with the exported sequences").getEnabled());
		click(button(names, "Matching"), true);
		// With only Matching chosen, the replace option is enabled again.
		assertTrue(button(names, "Replace the file with the exported sequences").getEnabled());
		run(names);
		// The status text serves as the failure message, to show why nothing was written.
		assertTrue(status(names), new File(out, "small_matching.fa").exists());
		// Carriage returns are dropped first, so the comparison holds with either line end.
		assertEquals(">seq2\nCCCCGGGG\n", read(new File(out, "small_matching.fa")).replace("\r", ""));

		SingleFileToolComposite blocks = panel(new SplitByBlocksComposite(shell, SWT.BORDER, fasta));
		spinners(blocks).get(0).setSelection(2);
		// Blocks of two records: seq1 and seq2 go to small_1.fa, and seq3 goes alone to
		// small_2.fa.
		run(blocks);
		assertEquals(">seq1 first\nATGAAATTTGGGTAA\n>seq2\nCCCCGGGG\n", read(new File(out, "small_1.fa")));
		assertEquals(">seq3\nACGTNNNNACGTACGT\n", read(new File(out, "small_2.fa")));

		SingleFileToolComposite length = panel(new SplitBySequenceLengthComposite(shell, SWT.BORDER, fasta));
		spinners(length).get(0).setSelection(15);
		click(button(length, "Higher or equal"), true);
		click(button(length, "Non matching"), true);
		// With a threshold of 15 or more, seq1 (15) and seq3 (16) match, so the non-matching file
		// holds only seq2 (8).
		run(length);
		assertEquals(">seq2\nCCCCGGGG\n", read(new File(out, "small_non_matching.fa")));

		SingleFileToolComposite subsequences = new SplitSubsequenesOfSizeNComposite(shell, SWT.BORDER, fasta);
		spinners(subsequences).get(0).setSelection(8);
		spinners(subsequences).get(1).setSelection(0);
		// The job writes a file of the input's name: not into the input's folder.
		texts(subsequences).get(0).setText(fasta.getParent());
		run(subsequences);
		assertTrue(status(subsequences).startsWith("The output folder must not be"));
		texts(subsequences).get(0).setText(out.getPath());
		run(subsequences);
		waitForStatus(subsequences, "Written to");
		// Pieces of 8, numbered from _1: seq1's 15 bases give pieces of 8 and 7, seq2 gives one
		// piece, and seq3 gives two.
		assertEquals(">seq1 first_1\nATGAAATT\n>seq1 first_2\nTGGGTAA\n>seq2_1\nCCCCGGGG\n"
				+ ">seq3_1\nACGTNNNN\n>seq3_2\nACGTACGT\n", read(new File(out, "small.fa")));
		// The input is unchanged after both runs.
		assertEquals(FASTA, read(fasta));
	}


	@Test
	public void editorIsSortedAndReloadedAfterReplacing() throws Exception
	{
		// Here the panels sit under a TimeMainComposite over an editor on the file, so their runs
		// can change the editor's input.
		TimeEditor editor = TimeEditorTesting.editorOn(fasta);
		TimeMainComposite main = new TimeMainComposite(shell, editor);
		TimeEditorInput input = (TimeEditorInput) editor.getEditorInput();

		SingleFileToolComposite sort = new DBManagerSortComposite(main, SWT.BORDER, fasta);
		click(button(sort, "Length"), true);
		click(button(sort, "Descending"), true);
		run(sort);
		// Descending length gives seq3 (16), then seq1 (15), then seq2 (8).
		assertEquals("[seq3, seq1, seq2]", names(input));

		SingleFileToolComposite orientation = panel(new DBManagerOrientationComposite(main, SWT.BORDER, fasta));
		click(button(orientation, "Reverse"), true);
		click(button(orientation, "Replace the file"), true);
		// Not over unsaved changes, which the reload would drop.
		editor.setAsModified(true);
		run(orientation);
		// Refused while the editor is marked modified, so the file is untouched.
		assertEquals(FASTA, read(fasta));
		editor.setAsModified(false);
		run(orientation);
		// Each sequence is reversed but not complemented; for example, seq1 ATGAAATTTGGGTAA
		// becomes AATGGGTTTAAAGTA.
		assertEquals(">seq1 first\nAATGGGTTTAAAGTA\n>seq2\nGGGGCCCC\n>seq3\nTGCATGCANNNNTGCA\n", read(fasta));
		// After the reload, the editor shows the file's order again rather than the sorted one.
		assertEquals("[seq1, seq2, seq3]", names(input));
		assertEquals("AATGGGTTTAAAGTA", input.getSequence("seq1").getBioSequence().toString());
	}


	@Test
	public void sequenceTableOpensEachPanel() throws Exception
	{
		TimeEditor editor = TimeEditorTesting.editorOn(fasta);
		TimeMainComposite main = new TimeMainComposite(shell, editor);
		FastaFileFastaReaderTabComposite table = new FastaFileFastaReaderTabComposite(main, main, editor);
		// The table's first scrolled pane holds whichever panel was opened last.
		ScrolledComposite pane = find(table, ScrolledComposite.class).get(0);

		table.addCompositeSplitBlocksSingle();
		SingleFileToolComposite blocks = (SingleFileToolComposite) pane.getContent();
		assertTrue(blocks instanceof SplitByBlocksComposite);
		texts(blocks).get(0).setText(out.getPath());
		run(blocks);
		assertTrue(new File(out, "small_1.fa").exists());

		table.addCompositeOverallMetricsSingle();
		assertTrue(pane.getContent() instanceof DBManagerOverallMetricsSingleComposite);
		// Opening another panel disposes the one shown before it.
		assertTrue(blocks.isDisposed());
		table.addCompositeFindOrfsInFile();
		assertTrue(pane.getContent() instanceof DBManagerFindORFsSingleComposite);
		table.addCompositeTranslateToProteinsFile();
		assertTrue(pane.getContent() instanceof DBManagerTranslateToProteinsSingleComposite);
		table.addCompositeFindMotifsFile();
		assertTrue(pane.getContent() instanceof DBManagerFindMotifsSingleComposite);
		table.addCompositeOrientationSingle();
		assertTrue(pane.getContent() instanceof DBManagerOrientationComposite);
		table.addCompositeGeometrySingle();
		assertTrue(pane.getContent() instanceof DBManagerGeometryComposite);
		table.addCompositeFilterNamesSingle();
		assertTrue(pane.getContent() instanceof SplitBySequenceNamesComposite);
		table.addCompositeSplitLengthSingle();
		assertTrue(pane.getContent() instanceof SplitBySequenceLengthComposite);
		table.addCompositeSubsequencesSingle();
		assertTrue(pane.getContent() instanceof SplitSubsequenesOfSizeNComposite);
	}


	/** Points the panel's output folder at out. */
	private SingleFileToolComposite panel(SingleFileToolComposite panel)
	{
		// Treats the panel's last Text as its output folder, and returns the panel so it can be
		// built and configured in one expression.
		List<Text> texts = texts(panel);
		texts.get(texts.size() - 1).setText(out.getPath());
		return panel;
	}


	private void run(SingleFileToolComposite panel)
	{
		click(button(panel, "Run"), true);
	}


	/** Sets a radio (clearing its siblings) or check box and sends the selection event. */
	private static void click(Button button, boolean selected)
	{
		// Each sibling of a radio is cleared with its own event, so its listeners see the change.
		// A check box is set alone, and the event is sent even when clearing.
		if ((button.getStyle() & SWT.RADIO) != 0)
		{
			for (Control sibling : button.getParent().getChildren())
			{
				if (sibling instanceof Button && sibling != button)
				{
					((Button) sibling).setSelection(false);
					sibling.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}


	/**
	 * Runs pending display events on this thread, sleeping 10 ms when none are waiting, until the
	 * status starts with the prefix or 30 seconds pass; it then asserts, with the status as the
	 * failure message.
	 */
	private void waitForStatus(SingleFileToolComposite panel, String prefix) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 30000;
		while (!status(panel).startsWith(prefix) && System.currentTimeMillis() < deadline)
		{
			if (!display.readAndDispatch())
			{
				Thread.sleep(10);
			}
		}
		assertTrue(status(panel), status(panel).startsWith(prefix));
	}


	/** The status line: the last label of the panel. */
	private static String status(Composite panel)
	{
		List<Label> labels = find(panel, Label.class);
		return labels.get(labels.size() - 1).getText();
	}


	/**
	 * Labels must match exactly, so "Reverse" does not find "Reverse complement"; the first match
	 * in tree order wins.
	 */
	private static Button button(Composite panel, String text)
	{
		for (Button b : find(panel, Button.class))
		{
			if (b.getText().equals(text))
			{
				return b;
			}
		}
		throw new AssertionError("No button " + text);
	}


	private static List<Text> texts(Composite panel)
	{
		return find(panel, Text.class);
	}


	private static List<Spinner> spinners(Composite panel)
	{
		return find(panel, Spinner.class);
	}


	/** The controls of that type under the composite, in creation order. */
	private static <T extends Control> List<T> find(Composite composite, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		// Depth-first: a matching control is listed before any matches inside it.
		for (Control c : composite.getChildren())
		{
			if (type.isInstance(c))
			{
				found.add(type.cast(c));
			}
			if (c instanceof Composite)
			{
				found.addAll(find((Composite) c, type));
			}
		}
		return found;
	}


	/**
	 * Sequence names in the input's order, printed as a list such as [seq1, seq2, seq3].
	 */
	private static String names(TimeEditorInput input)
	{
		List<String> names = new ArrayList<String>();
		for (ITimeSequence s : input.getSequences())
		{
			names.add(s.getSequenceName());
		}
		return names.toString();
	}


	private static void write(File file, String content) throws Exception
	{
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}


	private static String read(File file) throws Exception
	{
		// Bytes are decoded as UTF-8 with line ends kept as written, so CRLF output would show up
		// in comparisons.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
