/*
 * Opens SequencesSelectionDialog without blocking over an editor on a two-record FASTA file, then
 * checks tree items and presses its buttons through SWT events. After OK, getSelection must list
 * each checked record with its file name, record name and sequence; after Cancel, it must be
 * empty. Helpers search the dialog's widget tree for the Tree and the buttons by type and label.
 */
package com.calvetro.time.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvetro.primers.IInputSequenceSource;
import com.calvetro.seqeditor.editors.TimeEditorTesting;
import com.calvetro.time.TimeMainComposite;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Picking sequences of the open editor for the primer dialogs.
 */
public class SequencesSelectionDialogTest
{
	/**
	 * A fresh folder per test, holding the FASTA file the editor opens.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A new shell per test, disposed afterwards along with the dialogs opened on it.
	 */
	private Shell shell;
	private TimeMainComposite main;


	@Before
	public void setUp() throws Exception
	{
		shell = new Shell(Display.getDefault());
		File fasta = folder.newFile("pick.fa");
		// Records s1 (ACGT) and "s2 two" (GGCCAA), the second with a description after its name.
		Files.write(fasta.toPath(), ">s1\nACGT\n>s2 two\nGGCCAA\n".getBytes(StandardCharsets.UTF_8));
		// The main composite wraps an editor opened on that file, and the dialog takes the
		// editor's sequences from it.
		main = new TimeMainComposite(shell, TimeEditorTesting.editorOn(fasta));
	}


	@After
	public void tearDown()
	{
		shell.dispose();
	}


	@Test
	public void checkedSequencesAreSelectedAndCancelSelectsNone()
	{
		SequencesSelectionDialog dialog = open();
		// The tree's root item stands for the editor, named after its file, with one child per
		// record.
		TreeItem editorItem = tree(dialog).getItem(0);
		assertEquals("pick.fa", editorItem.getText());
		assertEquals(2, editorItem.getItemCount());
		editorItem.getItem(1).setChecked(true);
		// Pressing OK in the same setup.
		press(dialog, "OK");
		List<IInputSequenceSource> selection = new ArrayList<IInputSequenceSource>(dialog.getSelection());
		assertEquals(1, selection.size());
		assertEquals("pick.fa", selection.get(0).getSourceName());
		// The selected name is s2, without the description "two", and the sequence comes from the
		// file.
		assertEquals("s2", selection.get(0).getSequenceName());
		assertEquals("GGCCAA", selection.get(0).getSequence());

		// Checking the editor checks its sequences; Cancel still selects none.
		dialog = open();
		editorItem = tree(dialog).getItem(0);
		editorItem.setChecked(true);
		// setChecked fires no event, so the check event is sent by hand; its handler then checks
		// the editor's sequences too.
		Event check = new Event();
		check.detail = SWT.CHECK;
		check.item = editorItem;
		tree(dialog).notifyListeners(SWT.Selection, check);
		assertTrue(editorItem.getItem(0).getChecked());
		press(dialog, "Cancel");
		// The children are checked, but Cancel still leaves the selection empty.
		assertTrue(dialog.getSelection().isEmpty());
	}


	private SequencesSelectionDialog open()
	{
		// Opening without blocking returns at once, so the test can drive the dialog's widgets on
		// the same thread.
		SequencesSelectionDialog dialog = new SequencesSelectionDialog(shell, main);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}


	private static Tree tree(SequencesSelectionDialog dialog)
	{
		// Takes the first Tree found in the dialog's shell, which must exist.
		return find(dialog.getShell(), Tree.class).get(0);
	}


	private static void press(SequencesSelectionDialog dialog, String text)
	{
		// Fires Selection on the first button with this exact label. If none has it, the test
		// fails with an AssertionError.
		for (Button b : find(dialog.getShell(), Button.class))
		{
			if (b.getText().equals(text))
			{
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("No button " + text);
	}


	/**
	 * A depth-first search that lists a composite before its children and finds controls at any
	 * depth.
	 */
	private static <T extends Control> List<T> find(Composite composite, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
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
}
