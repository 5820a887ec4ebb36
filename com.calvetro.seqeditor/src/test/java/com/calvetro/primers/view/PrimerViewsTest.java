/*
 * Builds a TimeEditor and its main composite on a plain SWT shell over a two-record FASTA file,
 * then drives the primer dialogs and views against that frame. open sets a system property and
 * private TimeEditor fields by reflection before building the composite and opening the file, and
 * close disposes the shell and clears the property. The dialogs and searches run on the test
 * thread, so each test pumps the display itself: a timer runnable presses dialog buttons, and
 * spinUntil waits for the searches and jobs.
 */
package com.calvetro.primers.view;

import static com.calvetro.primer3.Templates.T1;
import static com.calvetro.primer3.Templates.source;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvetro.primers.PrimerPooler;
import com.calvetro.primers.IInputSequenceSource;
import com.calvetro.primers.dialogs.MultiplexPrimerDialog;
import com.calvetro.primers.dialogs.SingleplexPrimerDialog;
import com.calvetro.primers.dialogs.actions.FindSingleplexPrimersAction;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.seqeditor.editors.TimeEditorInput;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The primer views on an editor's frame, under Xvfb: a singleplex search started from its dialog
 * and shown in PrimersView, and a pooling shown in PrimerPoolerView.
 */
public class PrimerViewsTest {
	/**
	 * Short enough that the singleplex search fails on it; the tree must show that failure and its
	 * reason.
	 */
	static final String SHORT = "ACGTAGCTAGCTAGCTGATCGATCGTAGCTAGCTAGCTAGCTAGCTAGCATCGATCGATCG";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Display display;
	Shell shell;
	TimeEditor editor;
	TimeMainComposite frame;

	@Before
	public void open() throws Exception {
		// Points the instance area at a temporary folder before any platform code asks for it;
		// close clears the property again.
		System.setProperty("osgi.instance.area.default", folder.newFolder("work").getPath());
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 700);
		set(null, "lockedStatus", new StatusLineContributionItem("1"));
		set(null, "seqPosition", new StatusLineContributionItem("2"));
		// One record taken from T1 that can hold primers, and the short one.
		File fasta = folder.newFile("seqs.fa");
		Files.writeString(fasta.toPath(), ">target\n" + T1 + "\n>short\n" + SHORT + "\n");
		TimeEditorInput input = new TimeEditorInput(fasta);
		// setInput is called from an instance initializer of an anonymous subclass, because no
		// workbench init supplies the input here.
		editor = new TimeEditor() {
			{
				setInput(input);
			}
		};
		set(editor, "editorInput", input);
		// The frame is created, stored in the editor's timeComposite field, built, and only then
		// is the FASTA file opened into the editor.
		frame = new TimeMainComposite(shell, editor);
		set(editor, "timeComposite", frame);
		frame.createTimeMainComposite();
		editor.openMultipleFastaFile();
		shell.open();
	}

	/** Gives the editor the fields that createPartControl would, without a workbench. */
	static void set(TimeEditor editor, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on TimeEditor itself, not inherited ones; a
		// null editor sets a static field, as for the two status line items.
		Field field = TimeEditor.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(editor, value);
	}

	@After
	public void close() {
		shell.dispose();
		System.clearProperty("osgi.instance.area.default");
	}

	/**
	 * Dispatches events until the condition holds or 60 seconds pass. When the queue is empty, it
	 * queues an empty 20 ms timer instead of sleeping. On timeout it returns silently, and the
	 * assertions that follow report the failure.
	 */
	void spinUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				display.timerExec(20, () -> {
				});
	}

	/**
	 * Depth-first search for a Button whose text matches exactly; it returns null when none
	 * matches.
	 */
	static Button button(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText()))
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button found = button(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void aSingleplexSearchShowsItsPrimersAndWhyASequenceHasNone() {
		// The dialog, opened on the sequence table, designs for every sequence of the file.
		display.timerExec(100, new Runnable() {
			// Polls every 100 ms until the singleplex dialog's shell exists, presses its OK and
			// stops rescheduling.
			public void run() {
				for (Shell s : display.getShells())
					if (s.getData() instanceof SingleplexPrimerDialog) {
						button(s, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, new Event());
						return;
					}
				display.timerExec(100, this);
			}
		});
		// run() returns only after the dialog closes, which is why the OK press had to be
		// scheduled first. The wait then needs one search per sequence (2) and an idle job
		// manager.
		new FindSingleplexPrimersAction(frame).run();
		spinUntil(() -> frame.getPrimerSearches().size() == 2 && Job.getJobManager().isIdle());

		Shell viewShell = new Shell(display);
		viewShell.setLayout(new FillLayout());
		PrimersView view = new PrimersView();
		view.createPartControl(viewShell);
		view.updateInput(editor);
		// The view's first child is its Tree, with one top item per searched sequence in file
		// order.
		TreeItem[] searches = ((Tree) viewShell.getChildren()[0]).getItems();
		assertEquals(2, searches.length);
		assertEquals("target", searches[0].getText(0));
		// A failed search stays in the tree, with Primer3's error appended to the sequence name.
		assertEquals("short - failed: SEQUENCE_INCLUDED_REGION length < min PRIMER_PRODUCT_SIZE_RANGE",
				searches[1].getText(0));

		TreeItem product = searches[0].getItem(0);
		// The target search lists five PCR products, numbered from 0.
		assertEquals(5, searches[0].getItemCount());
		assertEquals("PCR Product 0", product.getText(0));
		// Sending SWT.Expand with the product as the item runs the view's expand listener before
		// the children are read.
		product.getParent().notifyListeners(SWT.Expand, itemEvent(product));
		TreeItem forward = product.getItem(0), reverse = product.getItem(1);
		// Spans are start..end counted from 1. For a forward span 12..31, the primer text is
		// T1.substring(11, 31). A product spanning 12..211 must show the reverse primer as
		// complement(x..211) and its size as 211 - 12 + 1 = 200 bp.
		String[] span = forward.getText(2).split("\\.\\."), productSpan = product.getText(2).split("\\.\\.");
		int start = Integer.parseInt(span[0]), end = Integer.parseInt(span[1]);
		assertEquals(T1.substring(start - 1, end), forward.getText(1));
		assertEquals(productSpan[0], span[0]);
		assertTrue(reverse.getText(2), reverse.getText(2).matches("complement\\(\\d+\\.\\." + productSpan[1] + "\\)"));
		assertEquals((Integer.parseInt(productSpan[1]) - start + 1) + " bp", product.getText(5));
		double tm = Double.parseDouble(forward.getText(3)), gc = Double.parseDouble(forward.getText(4));
		// Only ranges are checked for the melting temperature and GC percent, since the test does
		// not fix which pair is picked.
		assertTrue(tm > 55 && tm < 65 && gc >= 20 && gc <= 80);

		// Selecting the primer shows it in its sequence.
		Tree tree = forward.getParent();
		// setSelection fires no event, so Selection is sent by hand; it must switch the frame to
		// the tab of the target sequence.
		tree.setSelection(forward);
		tree.notifyListeners(SWT.Selection, itemEvent(forward));
		assertTrue(frame.getSelectedTabControl() instanceof GeneticSequenceSashForm);
		assertEquals("target", ((GeneticSequenceSashForm) frame.getSelectedTabControl()).getTimeSequence().getSequenceName());
		viewShell.dispose();
	}

	/**
	 * Collects every control of the type, the control itself first and then its descendants depth
	 * first.
	 */
	static <T> List<T> all(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(all(child, type));
		return found;
	}

	@Test
	public void deletingAMultiplexSequenceShowsTheSettingsOfTheRowThenSelected() {
		// A local subclass builds the dialog on this test's frame and adds sequences named after
		// T1 through addSequence.
		class Dialog extends MultiplexPrimerDialog {
			Dialog() {
				super(frame);
			}

			void add(String name) {
				addSequence(frame, source(name, T1));
			}
		}
		Dialog[] made = new Dialog[1];
		// The workbench gives the dialog's binding context its realm
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> made[0] = new Dialog());
		Dialog dialog = made[0];
		// A non-blocking open returns at once, so the test can drive the dialog from this thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		for (String name : List.of("a", "b", "c"))
			dialog.add(name);
		org.eclipse.swt.widgets.List list = all(dialog.getShell(), org.eclipse.swt.widgets.List.class).get(0);
		// Selects the middle row, b, and sends the Selection event that setSelection alone does
		// not.
		list.setSelection(1);
		list.notifyListeners(SWT.Selection, new Event());
		button(dialog.getShell(), "Delete Selected").notifyListeners(SWT.Selection, new Event());

		// After b is deleted, the row before it, a, is selected, and the settings group title
		// follows that row.
		assertEquals("a", list.getSelection()[0]);
		assertTrue(all(dialog.getShell(), Group.class).stream().anyMatch(g -> g.getText().equals("Current Setting : a")));
		dialog.close();
	}

	static Event itemEvent(TreeItem item) {
		Event e = new Event();
		e.item = item;
		return e;
	}

	@Test
	public void thePoolerViewListsThePrimersByPool() {
		// Three forward/reverse pairs built from two fixed oligos: names ending in F get one
		// sequence, the others the second.
		List<String> names = List.of("A_F", "A_R", "B_F", "B_R", "C_F", "C_R");
		ArrayList<IInputSequenceSource> primers = new ArrayList<IInputSequenceSource>();
		for (String name : names)
			primers.add(source(name, name.endsWith("F") ? "AGAGAGAGAGCCCCCCCC" : "GGGGGGGGAGAGAGAGAG"));
		PrimerPooler pooler = new PrimerPooler();
		pooler.addSequences(primers);
		pooler.run(new NullProgressMonitor());
		Shell viewShell = new Shell(display);
		viewShell.setLayout(new FillLayout());
		PrimerPoolerView view = new PrimerPoolerView();
		view.createPartControl(viewShell);
		view.updateInput(pooler, frame);

		// The table sits inside the view's first composite, with one row per primer.
		Table table = (Table) ((Composite) viewShell.getChildren()[0]).getChildren()[0];
		assertEquals(6, table.getItemCount());
		for (int row = 0; row < 6; row++) {
			TableItem item = table.getItem(row);
			// getPools() is indexed like the input list and counts pools from 0, while the table
			// shows them from 1. Rows may be reordered, so each row's name is looked up in the
			// input list.
			assertEquals(String.valueOf(pooler.getPools()[names.indexOf(item.getText(1))] + 1), item.getText(0));
			// Rows must be ordered by the pool column, compared as text.
			if (row > 0)
				assertTrue(table.getItem(row - 1).getText(0).compareTo(item.getText(0)) <= 0);
		}
		viewShell.dispose();
	}
}
