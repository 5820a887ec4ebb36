/*
 * Drives EditAnnotationCoordinateDialog on a plus-strand feature from 10 to 20 that the
 * AnnotationManager lists as needing revision. Each dialog opens without blocking. Its buttons and
 * spinners are found by walking the shell's widget tree and are fired by sending events, so the
 * test never runs the display's event loop.
 */
package com.calvetro.dbmanager.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.seqeditor.views.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Adjusting a feature that needs revising: the first dialog only leads on, the second sets the
 * new coordinates.
 */
public class EditAnnotationCoordinateDialogTest
{
	private Shell shell;


	@Before
	public void setUp()
	{
		shell = new Shell(Display.getDefault());
	}


	@After
	public void tearDown()
	{
		shell.dispose();
	}


	@Test
	public void newRangeIsSetOnTheFeature()
	{
		SequenceFeature feature = new SequenceFeature("exon");
		feature.setSequence("chr1");
		feature.setAttribute("Start", 10);
		feature.setAttribute("End", 20);
		feature.setAttribute("Strand", "+");
		AnnotationManager manager = new AnnotationManager();
		// Listed here so the last assertion can show that saving the new range takes the feature
		// off this list.
		manager.getNeedRevised().add(feature);

		EditAnnotationCoordinateDialog first = new EditAnnotationCoordinateDialog(shell, manager, feature);
		// Without this, open would wait for the dialog to close, and the test could never reach
		// its widgets.
		first.setBlockOnOpen(false);
		first.open();
		button(first.getShell(), "OK").notifyListeners(SWT.Selection, new Event());
		assertEquals(Window.OK, first.getReturnCode());
		// Confirming the first dialog leaves the coordinates as they were.
		assertEquals(10, feature.getStart());

		EditAnnotationCoordinateDialog second = new EditAnnotationCoordinateDialog(shell, manager, feature, 12, 25);
		second.setBlockOnOpen(false);
		second.open();
		List<Spinner> spinners = find(second.getShell(), Spinner.class);
		// The second dialog starts from the 12 and 25 passed to it, and the first spinner holds
		// the start.
		assertEquals(12, spinners.get(0).getSelection());
		// A start after the end is refused.
		spinners.get(0).setSelection(30);
		// The Modify event is sent by hand so the dialog's listeners see the value the test set.
		spinners.get(0).notifyListeners(SWT.Modify, new Event());
		// A start of 30 is past the end of 25, so OK is turned off.
		assertFalse(button(second.getShell(), "OK").getEnabled());
		spinners.get(0).setSelection(13);
		spinners.get(0).notifyListeners(SWT.Modify, new Event());
		button(second.getShell(), "OK").notifyListeners(SWT.Selection, new Event());

		assertEquals(13, feature.getStart());
		assertEquals(25, feature.getEnd());
		assertTrue(manager.getNeedRevised().isEmpty());
	}


	/**
	 * Returns the first button in depth-first order whose label equals the text exactly; if none
	 * matches, the test fails.
	 */
	private static Button button(Composite composite, String text)
	{
		for (Button b : find(composite, Button.class))
		{
			if (b.getText().equals(text))
			{
				return b;
			}
		}
		throw new AssertionError("No button " + text);
	}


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
