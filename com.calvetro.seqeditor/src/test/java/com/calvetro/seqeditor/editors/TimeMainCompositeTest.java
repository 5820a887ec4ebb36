/*
 * Tests the sequence editor's main frame on an SWT shell. Each test builds the frame around an
 * editor whose input is a three-record FASTA file, then drives it through widget events, actions
 * and direct editor calls, and checks the sequences, the annotation coordinates, the record table
 * and the saved file. Helpers find widgets by type or by button label, and wait by pumping the
 * display. Other helpers answer or drive dialogs from display timers, because opening a dialog
 * blocks the test thread inside the dialog's own event loop. After each test the editor's
 * scheduler is shut down and the shell is disposed.
 */
package com.calvetro.seqeditor.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvetro.annotations.AnnotationSet;
import com.calvetro.annotations.parser.AnnotationGFF3Parser;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler.FastaRecordType;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.ITimeSequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.annotations_composite.SequenceAnnotationsExportFastaDialog;
import com.calvetro.time.menutoolbar.edit.EditUndoAction;
import com.calvetro.time.menutoolbar.file.DeleteSelectionAction;
import com.calvetro.time.menutoolbar.file.TimeAddNewSequenceAction;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;
import com.calvetro.testing.TestFiles;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor's frame on a Shell, under Xvfb. TimeEditor is an EditorPart whose createPartControl and
 * doSave need a running workbench, so the test gives it its input and frame the way
 * createPartControl does (the frame through the private field) and saves through startSaving, the
 * save job's body.
 */
public class TimeMainCompositeTest {

	/**
	 * Record s1 is written over two lines of S1, so its sequence is S1 twice; this lets tests
	 * place edits and ranges past the end of the first line.
	 */
	static final String S1 = "ACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTA";

	/**
	 * Each test gets a fresh directory, so FASTA, GFF3 and export files never carry over between
	 * tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Display display;
	Shell shell;
	File fasta;
	TimeEditor editor;
	TimeMainComposite frame;
	FastaFileFastaReaderTabComposite table;

	@Before
	public void open() throws Exception {
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 700);
		// The static status line items are filled before the frame is built; they are shared by
		// every TimeEditor, so each test replaces them.
		TimeEditor.lockedStatus = new StatusLineContributionItem("1");
		TimeEditor.seqPosition = new StatusLineContributionItem("2");
		fasta = folder.newFile("seqs.fa");
		// Three records: s1 with the description "first" over two lines, and s2 and s3 of eight
		// bases each; later assertions rely on these exact residues.
		Files.writeString(fasta.toPath(), ">s1 first\n" + S1 + "\n" + S1 + "\n>s2\nGGGGCCCC\n>s3\nTTTTAAAA\n");

		TimeEditorInput input = new TimeEditorInput(fasta);
		// The instance initializer of an anonymous subclass is what allows the protected setInput
		// to be called from here; editorInput is a separate field and is assigned next.
		editor = new TimeEditor() {
			{
				setInput(input);
			}
		};
		editor.editorInput = input;
		frame = new TimeMainComposite(shell, editor);
		// The frame goes into the private field before its controls are created and the file's
		// records are opened, following the order the class comment gives for createPartControl.
		Field field = TimeEditor.class.getDeclaredField("timeComposite");
		field.setAccessible(true);
		field.set(editor, frame);
		frame.createTimeMainComposite();
		editor.openMultipleFastaFile();
		// After the file is opened, the selected tab is the record table; every table-driven test
		// goes through this reference.
		table = (FastaFileFastaReaderTabComposite) frame.getSelectedTabControl();
		shell.open();
	}

	@After
	public void close() {
		// shutdownNow drops queued annotation updates, so work from one test cannot run against a
		// disposed shell.
		editor.scheduler.shutdownNow();
		shell.dispose();
	}

	/**
	 * openSequence selects the record's tab, so the selected control is the tab just opened or the
	 * one already open for s1.
	 */
	GeneticSequenceSashForm openS1() {
		table.openSequence("s1");
		return (GeneticSequenceSashForm) frame.getSelectedTabControl();
	}

	/**
	 * Depth-first search that checks the control itself before its children and returns the first
	 * match in child order, or null when nothing matches; controls that are not Composites are
	 * leaves.
	 */
	static <T> T find(Control control, Class<T> type) {
		if (type.isInstance(control))
			return type.cast(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Pumps the event loop for up to ten seconds. On passes where no event was dispatched, a no-op
	 * 20 ms timer is queued so that a later pass has something to read. The final assertion
	 * evaluates the condition once more, so it fails only if the condition is still false when
	 * time runs out.
	 */
	void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				display.timerExec(20, () -> {});
		assertTrue(condition.getAsBoolean());
	}

	/** Answers the input dialog titled so, once it shows, with the value and OK. */
	void answer(String title, String value) {
		// The dialog opens modally inside the action the test calls next, which blocks the test
		// thread; this timer then fires from the dialog's event loop and reschedules itself every
		// 50 ms until a shell with that title appears, with no limit.
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell s : display.getShells())
					if (title.equals(s.getText())) {
						// The value goes into the first Text found in the dialog's tree.
						find(s, Text.class).setText(value);
						button(s, "OK").notifyListeners(SWT.Selection, new Event());
						return;
					}
				display.timerExec(50, this);
			}
		});
	}

	/**
	 * Same depth-first search as find, matching a Button whose text equals the label exactly.
	 */
	static Button button(Control control, String label) {
		if (control instanceof Button && label.equals(((Button) control).getText()))
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button found = button(child, label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Ctrl + the key on the control, as the frame's shortcuts see it. */
	static void ctrl(Control control, char key) {
		// MOD1 is the platform's primary modifier. The event goes straight to the control's
		// listeners, so it reaches only the handlers registered on this control.
		Event e = new Event();
		e.stateMask = SWT.MOD1;
		e.keyCode = key;
		control.notifyListeners(SWT.KeyDown, e);
	}

	/**
	 * Loads the file into a new input, independent of the editor, and returns the record names in
	 * file order.
	 */
	static List<String> names(File file) throws Exception {
		TimeEditorInput input = new TimeEditorInput(file);
		input.loadInputFile(null);
		List<String> names = new ArrayList<String>();
		for (ITimeSequence seq : input.getSequences())
			names.add(seq.getSequenceName());
		return names;
	}

	/**
	 * The table lists the records in file order, and s1's tab holds both of its lines joined.
	 */
	@Test
	public void fileOpensIntoTheTableAndASequenceIntoItsTab() throws Exception {
		assertEquals(List.of("s1", "s2", "s3"), new ArrayList<String>(table.getSequenceNames()));
		GeneticSequenceSashForm tab = openS1();
		assertEquals(S1 + S1, tab.getSequence().toString());
		assertTrue(tab.getView().getText().contains(S1.substring(0, 60)));
		// Opening it again selects the same tab.
		table.openSequence("s2");
		// Opening s1 again after s2 has to bring back the first tab object itself, which is why
		// the identity check uses ==.
		openS1();
		assertTrue(tab == frame.getSelectedTabControl());
		assertEquals("s1", editor.getAnnotationManager().getActiveSeq().getSequenceName());
	}

	/**
	 * The gene covers 1-based positions 21..30. Inserting three bases at 0-based position 5,
	 * before base 6, should move it to 24..33 once the background update has run.
	 */
	@Test
	public void anEditShiftsTheAnnotationsAfterIt() throws Exception {
		File gff = folder.newFile("a.gff3");
		Files.writeString(gff.toPath(), "##gff-version 3\ns1\tsrc\tgene\t21\t30\t.\t+\t.\tID=g1\n");
		AnnotationSet set = new AnnotationSet();
		set.setAnnotationSetName("a.gff3");
		set.setFeatureModel(new AnnotationGFF3Parser(editor.editorInput).read(gff.getPath()));
		editor.addAnnotationSet(set);

		GeneticSequenceSashForm tab = openS1();
		assertTrue(tab.isShowingAnnotationSet("a.gff3"));
		StyledText text = find(tab, StyledText.class);
		// Locked at first: typing changes nothing.
		text.setSelection(tab.getView().textOffset(5));
		// The tab starts locked, so this insert must leave the sequence unchanged; Ctrl+L then
		// switches the lock.
		text.insert("GGG");
		assertEquals(S1 + S1, tab.getSequence().toString());
		ctrl(text, 'l');
		assertFalse(tab.isLocked());
		text.setSelection(tab.getView().textOffset(5));
		text.insert("GGG");
		// Expected sequence: the first five bases, then GGG, then the rest of the two lines.
		assertEquals(S1.substring(0, 5) + "GGG" + S1.substring(5) + S1, tab.getSequence().toString());
		assertTrue(editor.isDirty());

		IAnnotatedFeature gene = set.getModel().getFeatureCollection("s1").get(0);
		// The annotations are shifted by a background task: wait until both ends have moved.
		waitFor(() -> Integer.valueOf(24).equals(gene.getAttribute("Start"))
				&& Integer.valueOf(33).equals(gene.getAttribute("End")));
		// Undo restores the residues; masking then overwrites the feature's ten positions with N.
		assertEquals(33, gene.getAttribute("End"));

		new EditUndoAction(editor).run();
		assertEquals(S1 + S1, tab.getSequence().toString());
		// Masking replaces the feature's residues without moving anything.
		editor.maskAnnotation(gene);
		// The start is read from the feature after the undo instead of being assumed. The
		// substring from start-1 to start+9 covers the ten 1-based positions start..start+9, and
		// the length check shows that masking neither inserts nor removes bases.
		int start = (Integer) gene.getAttribute("Start");
		assertEquals("NNNNNNNNNN", tab.getSequence().toString().substring(start - 1, start + 9));
		assertEquals(2 * S1.length(), tab.getSequence().getLength());
	}

	/**
	 * The selection from text offset 9 to 12 covers 0-based bases 9..11, that is 1-based 10..12.
	 * These three bases include position 12 of e1, so e1 needs revising, while e2 starts at 13 and
	 * shifts to 13 - 3 = 10.
	 */
	@Test
	public void deletedBasesMarkTheExonsTheyTouchForRevising() throws Exception {
		File gff = folder.newFile("e.gff3");
		Files.writeString(gff.toPath(), "##gff-version 3\ns1\tsrc\texon\t12\t20\t.\t+\t.\tID=e1\n"
				+ "s1\tsrc\texon\t13\t20\t.\t+\t.\tID=e2\n");
		AnnotationSet set = new AnnotationSet();
		set.setAnnotationSetName("e.gff3");
		set.setFeatureModel(new AnnotationGFF3Parser(editor.editorInput).read(gff.getPath()));
		editor.addAnnotationSet(set);
		IAnnotatedFeature e1 = set.getModel().getFeatureCollection("s1").get(0);
		IAnnotatedFeature e2 = set.getModel().getFeatureCollection("s1").get(1);

		GeneticSequenceSashForm tab = openS1();
		tab.switchLock();
		StyledText text = find(tab, StyledText.class);
		// Deleting the bases 10..12 touches e1 (12..20); e2 (13..20) only moves.
		text.setSelection(tab.getView().textOffset(9), tab.getView().textOffset(12));
		// Inserting an empty string over the selection deletes it. The manager's needRevised set
		// must then hold e1 alone.
		text.insert("");
		waitFor(() -> editor.getAnnotationManager().getNeedRevised().contains(e1)
				&& Integer.valueOf(10).equals(e2.getAttribute("Start")));
		assertEquals(Set.of(e1), editor.getAnnotationManager().getNeedRevised());
	}

	/**
	 * editAnnotationCoordinate puts the caret at text offset 20, which is 0-based 20, the gene's
	 * 1-based start 21. The new selection, 0-based 2 up to but not including 70, is reported
	 * through the callback as 1-based 3..70 when Enter is pressed. The callback writes into an
	 * array because a lambda cannot assign local variables.
	 */
	@Test
	public void aNewRangeIsPickedForAnAnnotation() throws Exception {
		File gff = folder.newFile("a.gff3");
		Files.writeString(gff.toPath(), "##gff-version 3\ns1\tsrc\tgene\t21\t30\t.\t+\t.\tID=g1\n");
		AnnotationSet set = new AnnotationSet();
		set.setAnnotationSetName("a.gff3");
		set.setFeatureModel(new AnnotationGFF3Parser(editor.editorInput).read(gff.getPath()));
		IAnnotatedFeature gene = set.getModel().getFeatureCollection("s1").get(0);
		int[] picked = new int[2];
		frame.editAnnotationCoordinate(gene.toAnnotation(), (start, end) -> {
			picked[0] = start;
			picked[1] = end;
		});
		GeneticSequenceSashForm tab = (GeneticSequenceSashForm) frame.getSelectedTabControl();
		StyledText text = find(tab, StyledText.class);
		assertEquals(tab.getView().textOffset(20), text.getSelection().x);
		text.setSelection(tab.getView().textOffset(2), tab.getView().textOffset(70));
		Event enter = new Event();
		enter.character = SWT.CR;
		enter.keyCode = SWT.CR;
		text.notifyListeners(SWT.KeyDown, enter);
		assertEquals(3, picked[0]);
		assertEquals(70, picked[1]);
	}

	/**
	 * Replacing bases 0..3 with TT shortens s1 by two. startSaving runs the body of the save job
	 * on this thread, and afterwards the editor must no longer be dirty.
	 */
	@Test
	public void anEditedSequenceIsSavedAndReadBack() throws Exception {
		GeneticSequenceSashForm tab = openS1();
		tab.switchLock();
		StyledText text = find(tab, StyledText.class);
		text.setSelection(tab.getView().textOffset(0), tab.getView().textOffset(4));
		text.insert("TT");
		editor.startSaving(new NullProgressMonitor());
		assertFalse(editor.isDirty());

		// The file is reloaded through a new input, so the checks read what was written, including
		// the untouched s2.
		TimeEditorInput read = new TimeEditorInput(fasta);
		read.loadInputFile(null);
		assertEquals("TT" + S1.substring(4) + S1, read.getSequence("s1").getBioSequence().toString());
		assertEquals("GGGGCCCC", read.getSequence("s2").getBioSequence().toString());
	}

	/**
	 * The answer is queued before the action runs because the input dialog blocks. The first word,
	 * s4, becomes the name, and the full text becomes the written header.
	 */
	@Test
	public void sequencesAreAddedDeletedAndRenamed() throws Exception {
		answer("New nucleotide sequence", "s4 a new one");
		new TimeAddNewSequenceAction(editor).run();
		assertTrue(table.getSequenceNames().contains("s4"));

		// Column 1 of the table holds the record name; the matching row is selected before
		// DeleteSelectionAction and doRename, which act on the selection.
		Table rows = find(table, Table.class);
		for (int i = 0; i < rows.getItemCount(); i++)
			if (rows.getItem(i).getText(1).equals("s2"))
				rows.setSelection(i);
		new DeleteSelectionAction(editor).run();
		for (int i = 0; i < rows.getItemCount(); i++)
			if (rows.getItem(i).getText(1).equals("s3"))
				rows.setSelection(i);
		answer("Rename Sequence", "s3b");
		editor.doRename();
		assertEquals(List.of("s1", "s3b", "s4"), new ArrayList<String>(table.getSequenceNames()));
		assertNotNull(table.getTimeSequence("s3b"));

		editor.startSaving(new NullProgressMonitor());
		assertEquals(List.of("s1", "s3b", "s4"), names(fasta));
		assertTrue(Files.readString(fasta.toPath()).contains(">s4 a new one"));
	}

	/**
	 * Each click on the name column's header reverses the order: the first click sorts ascending,
	 * the second descending.
	 */
	@Test
	public void theNameHeaderSortsByName() throws Exception {
		Table rows = find(table, Table.class);
		rows.getColumn(1).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("s1", "s2", "s3"), List.of(rows.getItem(0).getText(1), rows.getItem(1).getText(1), rows.getItem(2).getText(1)));
		rows.getColumn(1).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("s3", "s2", "s1"), List.of(rows.getItem(0).getText(1), rows.getItem(1).getText(1), rows.getItem(2).getText(1)));
	}

	/**
	 * Before saving, the test adds s4, deletes row 0 (s1), renames s3 to s3b directly on its
	 * TimeSequence without the dialog, and puts GG before s2's eight bases. On reload each name
	 * must sit on its own record, with s2 as GGGGGGCCCC and s3b unchanged.
	 */
	@Test
	public void savingATabAfterAnUnsavedDeleteAndAddKeepsEachSequenceOnItsRecord() throws Exception {
		answer("New nucleotide sequence", "s4");
		new TimeAddNewSequenceAction(editor).run();
		find(table, Table.class).setSelection(0);
		new DeleteSelectionAction(editor).run();
		((TimeSequence) editor.editorInput.getSequence("s3")).addRenameEvent("s3b");
		table.openSequence("s2");
		GeneticSequenceSashForm tab = (GeneticSequenceSashForm) frame.getSelectedTabControl();
		tab.switchLock();
		StyledText text = find(tab, StyledText.class);
		text.setSelection(tab.getView().textOffset(0));
		text.insert("GG");
		editor.startSaving(new NullProgressMonitor());
		editor.editorInput.saveToFile(new NullProgressMonitor());

		TimeEditorInput read = new TimeEditorInput(fasta);
		read.loadInputFile(null);
		assertEquals(List.of("s2", "s3b", "s4"), names(fasta));
		assertEquals("GGGGGGCCCC", read.getSequence("s2").getBioSequence().toString());
		assertEquals("TTTTAAAA", read.getSequence("s3b").getBioSequence().toString());
		// The added sequence, saved unopened, opens from its record.
		table.openSequence("s4");
		assertEquals("s4", ((GeneticSequenceSashForm) frame.getSelectedTabControl()).getTimeSequence().getSequenceName());
	}

	/**
	 * The third constructor argument is the only difference from the forward ORF in the later
	 * tests, and here it makes the export reverse-complemented. ACGTACGTA reversed is ATGCATGCA,
	 * and complemented it is TACGTACGT, which translates codon by codon as TAC, GTA, CGT, giving
	 * YVR.
	 */
	@Test
	public void aComplementAnnotationIsExportedReverseComplementedAndTranslatedSo() throws Exception {
		GeneticSequenceSashForm tab = openS1();
		Annotation orf = new Annotation("ORF r", 0, 9, true, true);
		orf.setChecked(true);
		tab.getAnnotationsComposite().addAnnotationsTab("ORFs", List.of(orf));
		File n = folder.newFile("n.fa"), p = folder.newFile("p.fa");
		export(tab, List.of(paths(n, p)));
		// ACGTACGTA on the forward strand, TACGTACGT on the complement one.
		assertTrue(Files.readString(n.toPath()).endsWith("\nTACGTACGT\n"));
		assertTrue(Files.readString(p.toPath()).endsWith("\nYVR\n"));
	}

	/**
	 * MKLVW repeated 20001 times gives a record of 100,005 residues, and the input must leave its
	 * bio-sequence null.
	 */
	@Test
	public void aLongProteinRecordIsNotLoadedAndGivesNull() throws Exception {
		File file = TestFiles.write(folder.getRoot(), "long.fa", ">p1 long\n" + "MKLVW".repeat(20001) + "\n");
		TimeEditorInput input = new TimeEditorInput(file);
		input.loadInputFile(null);
		assertNull(input.getSequence("p1").getBioSequence());
	}

	/**
	 * A sequence added empty to an input whose records are RNA must itself be an RNASequence.
	 */
	@Test
	public void aNewSequenceOfAnRnaFileIsRna() throws Exception {
		File file = TestFiles.write(folder.getRoot(), "rna.fa", ">r1\nACGU\n");
		TimeEditorInput input = new TimeEditorInput(file);
		input.loadInputFile(null);
		input.addEmptySeq("r2");
		assertTrue(input.getSequence("r2").getBioSequence() instanceof RNASequence);
	}

	/**
	 * x1 comes from a DNASequence added directly, with no file record behind it, and it is looked
	 * up by the first word of its name. n1 is a TimeSequence constructed with null where the other
	 * tests' sequences come from a file; both must accept a rename.
	 */
	@Test
	public void sequencesMadeWithoutARecordAreRenamed() throws Exception {
		editor.editorInput.addSequence(new DNASequence("x1 cut", NucleotideSequenceDirectionality.C5_C3, "ACGT"));
		((TimeSequence) editor.editorInput.getSequence("x1")).addRenameEvent("x2");
		assertNotNull(editor.editorInput.getSequence("x2"));
		TimeSequence named = new TimeSequence(editor.editorInput, "n1", null, FastaRecordType.DNA);
		named.addRenameEvent("n2");
		assertEquals("n2", named.getSequenceName());
	}

	/**
	 * The set is removed before any tab has shown it, and the manager must then report no active
	 * set.
	 */
	@Test
	public void removingTheFirstSetBeforeItWasShownLeavesNoActiveSet() throws Exception {
		AnnotationSet set = new AnnotationSet();
		set.setAnnotationSetName("a.gff3");
		editor.addAnnotationSet(set);
		editor.getAnnotationManager().removeAnnotationSet(set);
		assertNull(editor.getAnnotationManager().getAnnotationSet());
	}

	/**
	 * Marking the editor modified and deleting the file makes the save fail with
	 * FileNotFoundException.
	 */
	@Test
	public void aFailedWholeFileSaveIsReportedOnTheDisplayThread() throws Exception {
		editor.setAsModified(true);
		assertTrue(fasta.delete());
		// Only the dialogs are to be closed, not the editor's own window.
		shell.setVisible(false);
		// Exactly one dialog must appear, with a title that starts with the exception's class name
		// and ends with "@ui". The editor must stay dirty because nothing was written.
		List<String> titles = TestFiles.runClosingDialogs(() -> {
			editor.startSaving(new NullProgressMonitor());
			return null;
		});
		assertEquals(1, titles.size());
		assertTrue(titles.get(0), titles.get(0).startsWith("Error: java.io.FileNotFoundException") && titles.get(0).endsWith("@ui"));
		assertTrue(editor.isDirty());
	}

	/**
	 * insertionEvent gives the scheduler an annotation update for s2. awaitTermination can return
	 * true only after the scheduler has been shut down, so dispose has to shut it down.
	 */
	@Test
	public void closingTheEditorEndsItsAnnotationUpdates() throws Exception {
		editor.insertionEvent((TimeSequence) editor.editorInput.getSequence("s2"), 0, "A");
		editor.dispose();
		assertTrue(editor.scheduler.awaitTermination(5, TimeUnit.SECONDS));
	}

	/** Sets the export dialog's nucleotides and amino acids paths; a null path unchecks the file. */
	static Consumer<Shell> paths(File nucleotides, File aminoAcids) {
		// Fills the first Text in the dialog with the nucleotides path. The amino acids path goes
		// in the fifth child of the same parent, and each file's check button is set by its label;
		// setSelection fires no listeners.
		return s -> {
			Text n = find(s, Text.class);
			n.setText(nucleotides == null ? "" : nucleotides.getPath());
			button(s, "Nucleotides FASTA file").setSelection(nucleotides != null);
			((Text) n.getParent().getChildren()[4]).setText(aminoAcids == null ? "" : aminoAcids.getPath());
			button(s, "Amino acids FASTA file").setSelection(aminoAcids != null);
		};
	}

	/**
	 * MKLVWEQRST from 0-based 2 up to but not including 6 is LVWE, written with the 1-based range
	 * 3..6. The dialog's own success title is matched exactly as spelled.
	 */
	@Test
	public void aProteinsAnnotationsAreExportedAsTheyAre() throws Exception {
		TimeSequence protein = new TimeSequence(new ProteinSequence("p1", PeptideSequenceDirectionality.N_C, "MKLVWEQRST"));
		frame.openSequence(protein, folder.getRoot(), null);
		ProteinSequenceSashForm tab = (ProteinSequenceSashForm) frame.getSelectedTabControl();
		Annotation motif = new Annotation("motif", 2, 6, false, false);
		motif.setChecked(true);
		tab.getAnnotationsComposite().addAnnotationsTab("Motifs", List.of(motif));
		File p = new File(folder.getRoot(), "p.fa");
		// The protein layout offers the amino acids file alone.
		List<String> titles = export(tab, List.of(s -> {
			((Text) find(s, Text.class).getParent().getChildren()[4]).setText(p.getPath());
			button(s, "Amino acids FASTA file").setSelection(true);
		}));
		// The success message must be the only dialog, and the file must hold exactly one record.
		assertEquals(List.of("File saved sucessfully"), titles);
		assertEquals(">p1|motif (3..6)\nLVWE\n", Files.readString(p.toPath()));
	}

	/**
	 * A directory named n.fa stands in for the nucleotides file, so opening it for writing fails
	 * and the first message title names the exception.
	 */
	@Test
	public void aFolderGivenAsTheFileShowsTheWriteError() throws Exception {
		GeneticSequenceSashForm tab = openS1();
		Annotation orf = new Annotation("ORF", 0, 9, false, true);
		orf.setChecked(true);
		tab.getAnnotationsComposite().addAnnotationsTab("ORFs", List.of(orf));
		List<String> titles = export(tab, List.of(paths(folder.newFolder("n.fa"), null)));
		assertEquals("Error: java.io.FileNotFoundException", titles.get(0));
	}

	/**
	 * The first step points the amino acids file into a directory that does not exist. The second
	 * step keeps n.fa and unchecks amino acids, so only n.fa is written, as bases 0..8 under the
	 * 1-based label 1..9.
	 */
	@Test
	public void exportingAgainAfterAFailureWritesOnlyTheFilesStillChecked() throws Exception {
		GeneticSequenceSashForm tab = openS1();
		Annotation orf = new Annotation("ORF", 0, 9, false, true);
		orf.setChecked(true);
		tab.getAnnotationsComposite().addAnnotationsTab("ORFs", List.of(orf));
		File n = new File(folder.getRoot(), "n.fa");
		File missing = new File(folder.getRoot(), "missing/p.fa");
		// The amino acids file cannot be made, so the dialog stays open; then it is unchecked.
		List<String> titles = export(tab, List.of(paths(n, missing), paths(n, null)));
		assertEquals(List.of("Error", "File saved sucessfully"), titles);
		assertEquals(">s1 first|ORF (1..9)\nACGTACGTA\n", Files.readString(n.toPath()));
		assertFalse(missing.exists());
	}

	/**
	 * Opens the export dialog on the tab; each step fills it before Export is pressed, then Cancel
	 * is pressed if it is still open. Returns the titles of the message dialogs, which are closed.
	 */
	List<String> export(BioSequenceSashForm tab, List<Consumer<Shell>> steps) {
		// The step counter is a one-element array so the anonymous Runnable can advance it.
		List<String> titles = new ArrayList<String>();
		int[] step = { 0 };
		Runnable driver = new Runnable() {
			public void run() {
				// The driver reschedules itself before anything else, so it keeps polling even on
				// passes where it returns early. It closes a visible message dialog first,
				// recording its title. While a progress dialog is showing, it waits. Otherwise it
				// fills the export dialog with the next step and presses Export, and once the
				// steps run out it presses Cancel.
				display.timerExec(50, this);
				for (Shell s : display.getShells())
					if (s.isVisible() && s.getData() instanceof MessageDialog) {
						titles.add(s.getText());
						((MessageDialog) s.getData()).close();
						return;
					}
				for (Shell s : display.getShells())
					if (s.isVisible() && s.getData() instanceof ProgressMonitorDialog)
						return;
				for (Shell s : display.getShells())
					if (s.isVisible() && "Export to FASTA file".equals(s.getText())) {
						boolean export = step[0] < steps.size();
						if (export)
							steps.get(step[0]++).accept(s);
						button(s, export ? "Export" : "Cancel").notifyListeners(SWT.Selection, new Event());
					}
			}
		};
		display.timerExec(50, driver);
		// open() blocks until the dialog closes; timerExec with -1 then cancels the driver's
		// pending run, so it cannot fire in a later test.
		new SequenceAnnotationsExportFastaDialog(tab).open();
		display.timerExec(-1, driver);
		return titles;
	}
}
