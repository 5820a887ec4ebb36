/*
 * Builds an AnnotationsComposite on a fresh shell and drives it as a user would. It adds
 * annotation tabs, checks rows from the context menu, clicks column headers and reads the table
 * cells back. Helpers find the selected tab's table and fire Show on its menu, so the menu items
 * are built as they would be on screen. The menu's contents change with the kinds of annotation
 * open, and the test checks them before and after closing a tab.
 */
package com.calvetro.time.annotations_composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.midlelayer.Feature;
import com.calvetro.time.TimeMainComposite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The annotation tabs of a sequence tab: one tab per set, rows checked from the menu and sorted
 * from the headers, exports offered by the kind of rows.
 */
public class AnnotationsCompositeTest
{
	/**
	 * A new shell per test, disposed afterwards, so widgets from one test never reach the next.
	 */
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
	public void tabsListCheckAndSortAnnotations()
	{
		// The main composite is built with no editor, which is enough for adding tabs and reading
		// tables here.
		AnnotationsComposite composite = new AnnotationsComposite(shell, SWT.NONE, null, new TimeMainComposite(shell, null));
		// Spans 0–30, 40–49 and 60–120, so ORF b is the shortest and ORF c the longest.
		List<Annotation> orfs = Arrays.asList(new Annotation("ORF a", 0, 30, false, true),
				new Annotation("ORF b", 40, 49, false, true), new Annotation("ORF c", 60, 120, false, true));
		composite.addAnnotationsTab("ORFs", orfs);
		// A Feature passes as an Annotation. With this set open, the GFF export appears in the
		// menu.
		List<Annotation> genes = Arrays.<Annotation> asList(new Feature("chr1", 10, 20, false, false));
		composite.addAnnotationsTab("genes", genes);

		assertTrue(composite.isShowingAnnotationSet("ORFs"));
		assertTrue(composite.isShowingAnnotationSet("genes"));
		// A set of features is exported through the editor, with GFF too.
		assertTrue(menuTexts(composite).contains("Export checked as GFF..."));

		// Closing "genes" leaves only the ORFs tab, and the GFF export goes with it.
		composite.closeOpenedAnnotation("genes");
		assertFalse(composite.isShowingAnnotationSet("genes"));
		// Fetched after the close, so this is the ORFs table. It stays in use until the tab is
		// replaced.
		Table table = table(composite);
		assertFalse(menuTexts(composite).contains("Export checked as GFF..."));

		// Firing Selection on the item runs its handler directly. The checked list then equals
		// orfs in its order, and column 0 shows a check mark.
		menuItem(composite, "Check all").notifyListeners(SWT.Selection, new Event());
		assertEquals(orfs, composite.getSelectedAnnotationsTab().getCheckedAnnotations());
		assertEquals("\u2713", table.getItem(0).getText(0));

		// Length header: ascending, then descending.
		table.getColumn(AnnotationsTableTab.COLUMN_LENGTH).notifyListeners(SWT.Selection, new Event());
		// The first click sorts by length ascending: b (40–49), then a (0–30), then c (60–120).
		// The second click reverses that order.
		assertEquals(Arrays.asList("ORF b", "ORF a", "ORF c"), column(table, 1));
		table.getColumn(AnnotationsTableTab.COLUMN_LENGTH).notifyListeners(SWT.Selection, new Event());
		assertEquals(Arrays.asList("ORF c", "ORF a", "ORF b"), column(table, 1));
		// ORF c starts at 60 but shows "61", so the start column counts from one.
		assertEquals("61", table.getItem(0).getText(AnnotationsTableTab.COLUMN_START));

		// The same title replaces the tab.
		composite.addAnnotationsTab("ORFs", orfs.subList(0, 1));
		assertEquals(1, table(composite).getItemCount());
	}


	/**
	 * The table is the first child of the selected tab. With no tab selected, this would fail.
	 */
	private static Table table(AnnotationsComposite composite)
	{
		return (Table) composite.getSelectedAnnotationsTab().getChildren()[0];
	}


	/**
	 * Collects one column's texts in row order, for comparing sorted orders.
	 */
	private static List<String> column(Table table, int index)
	{
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < table.getItemCount(); i++)
		{
			texts.add(table.getItem(i).getText(index));
		}
		return texts;
	}


	/** The context menu of the selected tab's table, filled as when it is shown. */
	private static Menu menu(AnnotationsComposite composite)
	{
		// Firing Show runs the listeners that fill the menu, so the items reflect the current tab.
		Menu menu = table(composite).getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		return menu;
	}


	private static List<String> menuTexts(AnnotationsComposite composite)
	{
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : menu(composite).getItems())
		{
			texts.add(item.getText());
		}
		return texts;
	}


	/**
	 * Looks an item up by its text and fails with an AssertionError that names the missing text.
	 */
	private static MenuItem menuItem(AnnotationsComposite composite, String text)
	{
		for (MenuItem item : menu(composite).getItems())
		{
			if (item.getText().equals(text))
			{
				return item;
			}
		}
		throw new AssertionError("No menu item " + text);
	}
}
