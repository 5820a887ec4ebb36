/*
 * Builds an AnnotationView on a parsed five-feature GFF3 set, then drives it through its own
 * methods, synthetic SWT events, NatTable commands and, once, reflection on private menu fields.
 * The editor() helper returns proxies for the editor and its annotation manager. They record each
 * provider call in calls, keep the map given to applyColoring and read activeSeq and needRevised
 * when they are called, so a test can change those fields after attaching the editor. Each test
 * gets a new shell and view from showSet, and close disposes the shell after the test.
 */
package com.calvetro.annotations.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvetro.annotations.AnnotationSet;
import com.calvetro.annotations.data.AttributesColumnHeaderDataProvider;
import com.calvetro.annotations.data.CustomRowHeaderDataProvider;
import com.calvetro.annotations.model.GFF3Model;
import com.calvetro.annotations.parser.AnnotationGFF3Parser;
import com.calvetro.annotations.selection.StaticColorFilter;
import com.calvetro.annotations.table.AnnotatedFeatureModelColumnAccessor;
import com.calvetro.annotations.table.AnnotationTable;
import com.calvetro.annotations.table.ColumnHeaderLayerStack;
import com.calvetro.annotations.table.TreeBodyLayerStack;
import com.calvetro.annotations.table.commands.AdjustSelectedSequenceFeatureCommand;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotatedProvider;
import com.calvetro.midlelayer.IAnnotationManager;
import com.calvetro.midlelayer.ITimeEditor;
import com.calvetro.midlelayer.ITimeSequence;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.copy.command.CopyDataToClipboardCommand;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByObject;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.ui.menu.AbstractHeaderMenuConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The view on a parsed GFF3 set, in a Shell (a ViewPart needs a workbench for its site): checks,
 * static and sequence filters, colours and the editor calls, through IAnnotationViewer.
 */
public class AnnotationViewTest {

	/**
	 * Holds the GFF3 inputs, one per test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The exon "deleted" has Start 50 after End 40, and the view hides it by default; g2 on chr2
	 * lets the sequence filter be seen.
	 */
	static final String GFF3 = String.join("\n",
			"##gff-version 3",
			"chr1\tsrc\tgene\t10\t90\t.\t+\t.\tID=g1;Name=alpha",
			"chr1\tsrc\tmRNA\t10\t90\t.\t+\t.\tID=m1;Parent=g1;Name=alpha",
			"chr1\tsrc\texon\t50\t40\t.\t+\t.\tID=deleted;Parent=m1",
			"chr1\tsrc\tCDS\t20\t80\t.\t+\t0\tID=c1;Parent=m1",
			"chr2\tsrc\tgene\t5\t70\t.\t-\t.\tID=g2;Name=beta");

	/**
	 * Parent of the NatTable; close disposes it after each test.
	 */
	Shell shell;
	AnnotationView view;
	GFF3Model model;
	AnnotationSet set;
	/** Name and feature ID of every call made on the provider, but applyColoring. */
	List<String> calls = new ArrayList<String>();
	/**
	 * Set by the editor proxy when the view calls applyColoring.
	 */
	Map<IAnnotatedFeature, RGB> coloring;
	/**
	 * The active sequence name reported by the manager; null means no active sequence.
	 */
	String activeSeq = null;
	/**
	 * The manager returns this same set on every call, so features added later count at once.
	 */
	HashSet<IAnnotatedFeature> needRevised = new HashSet<IAnnotatedFeature>();

	@Before
	public void showSet() throws IOException {
		File file = folder.newFile("a.gff3");
		Files.write(file.toPath(), GFF3.getBytes(StandardCharsets.UTF_8));
		model = new AnnotationGFF3Parser(null).read(file.getPath());
		set = new AnnotationSet();
		set.setAnnotationSetName("a.gff3");
		set.setFeatureModel(model);

		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(900, 500);
		view = new AnnotationView();
		// as in createPartControl
		view.table = new AnnotationTable(shell, view);
		view.setAnnotationModel(set);
		// Lays out the NatTable so its row positions and y-coordinates exist for the hit tests
		// below.
		shell.layout();
	}

	@After
	public void close() {
		shell.dispose();
	}

	/** An editor whose manager has the set and the active sequence of this test. */
	@SuppressWarnings("unchecked")
	IAnnotatedProvider editor() {
		// Every method of the sequence stub returns the current activeSeq, so getSequenceName
		// follows later changes to the field.
		ITimeSequence seq = (ITimeSequence) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITimeSequence.class }, (p, m, a) -> activeSeq);
		IAnnotationManager manager = (IAnnotationManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAnnotationManager.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getAnnotationSet":
						return set;
					case "getActiveSeq":
						return activeSeq == null ? null : seq;
					case "getNeedRevised":
						return needRevised;
					default:
						return null;
					}
				});
		// Apart from getAnnotationManager and applyColoring, every call is recorded as its name
		// and the ID of its first argument, so only calls whose first argument is a feature may
		// reach this proxy.
		return (IAnnotatedProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAnnotatedProvider.class, ITimeEditor.class }, (p, m, a) -> {
					if (m.getName().equals("getAnnotationManager"))
						return manager;
					if (m.getName().equals("applyColoring"))
						coloring = (Map<IAnnotatedFeature, RGB>) a[0];
					else
						calls.add(m.getName() + " " + ((IAnnotatedFeature) a[0]).getAttribute("ID"));
					return null;
				});
	}

	IAnnotatedFeature feature(String id) {
		return model.getFeatureById(id);
	}

	Set<Object> checkedIds() {
		// Checked features mapped to their ID attribute; an ID-less feature would add null.
		return view.getCheckedAnnotations().stream().map(f -> f.getAttribute("ID")).collect(Collectors.toSet());
	}

	static Set<Object> ids(String... ids) {
		return new HashSet<Object>(Arrays.asList(ids));
	}

	/** The NatTable row position of the first body row, or of the column header row. */
	static int firstRow(NatTable natTable, String region) {
		int row = 0;
		while (!natTable.getRegionLabelsByXY(100, natTable.getStartYOfRowPosition(row)).hasLabel(region)) {
			row++;
		}
		return row;
	}

	@Test
	public void checksFollowTheStaticAndSequenceFilters() {
		assertEquals(model, view.getCurrentModel());
		assertTrue(view.getCheckedAnnotations().isEmpty());

		// check all takes what the filters let through: the deleted exon (Start > End) is hidden
		view.checkAllRows(true);
		assertEquals(ids("g1", "m1", "c1", "g2"), checkedIds());
		view.checkAllRows(false);
		assertTrue(view.getCheckedAnnotations().isEmpty());

		// the editor's active sequence filters the rows; checks of other sequences are kept
		activeSeq = "chr2";
		view.setCurrentAnnotationProvider(editor());
		// The list overload checks g1 even though chr2's filter hides it, and check-all then adds
		// the visible g2, giving g1 and g2.
		view.checkAllRows(Arrays.asList(feature("g1")), true);
		view.checkAllRows(true);
		assertEquals(ids("g1", "g2"), checkedIds());
		activeSeq = "chr1";
		// update(null, null) makes the view read the active sequence again, now chr1.
		view.update(null, null);
		view.checkAllRows(Arrays.asList(feature("g1"), feature("g2"), feature("m1")), false);
		assertTrue(view.getCheckedAnnotations().isEmpty());
		// Inverting with nothing checked checks every visible chr1 row: g1, m1 and c1, with the
		// deleted exon still hidden.
		view.getAnnotationTable().invertChecks();
		assertEquals(ids("g1", "m1", "c1"), checkedIds());

		// revise mode shows only the features the edits overlapped
		needRevised.add(feature("c1"));
		// Cleared first so the next check-all shows only what revise mode lets through.
		view.checkAllRows(false);
		view.setReviseEditsViewMode(true);
		view.checkAllRows(true);
		assertEquals(ids("c1"), checkedIds());
		view.setReviseEditsViewMode(false);
		view.checkAllRows(true);
		assertEquals(ids("g1", "m1", "c1"), checkedIds());
	}

	@Test
	public void colourFiltersCheckByColourAndReachTheEditor() {
		// The eight fixed GFF columns come first, then attribute keys in order of first use, so
		// Name is at index 9.
		assertEquals(Arrays.asList("SeqName", "Source", "Feature", "Start", "End", "Score", "Strand", "Phase", "ID",
				"Name", "Parent"), Arrays.asList(view.getColumnNames()));
		assertEquals(9, view.getColumnIndexForName("Name"));

		RGB red = new RGB(255, 0, 0);
		// The filter colours only the features added to it, here g1 and m1.
		StaticColorFilter alpha = new StaticColorFilter("Name", "alpha", new Color(red));
		alpha.addFeature(feature("g1"));
		alpha.addFeature(feature("m1"));
		view.addColorFilter(alpha);
		// No filter uses blue, so nothing is checked.
		view.checkByColor(new RGB(0, 0, 255), true);
		assertTrue(view.getCheckedAnnotations().isEmpty());
		view.checkByColor(red, true);
		assertEquals(ids("g1", "m1"), checkedIds());
		view.checkByColor(red, false);
		assertTrue(view.getCheckedAnnotations().isEmpty());

		// the filter added last wins, as in the table; chr2 is not shown
		RGB green = new RGB(0, 255, 0);
		StaticColorFilter beta = new StaticColorFilter("Name", "beta", new Color(green));
		beta.addFeature(feature("m1"));
		beta.addFeature(feature("g2"));
		view.addColorFilter(beta);
		activeSeq = "chr1";
		view.setCurrentAnnotationProvider(editor());
		view.applyColoringToEditor();
		// m1 is in both filters, and beta was added last, so m1 maps to green. g2 is left out
		// because only chr1 is shown. The lists compare in order, so the map's order must be g1
		// then m1.
		assertEquals(Arrays.asList(feature("g1"), feature("m1")), new ArrayList<Object>(coloring.keySet()));
		assertEquals(Arrays.asList(red, green), new ArrayList<Object>(coloring.values()));
	}

	@Test
	public void checkByColourSkipsGroupRows() {
		// A group-by row comes before g1, and checking by colour must skip it and check only g1.
		List<Object> rows = new ArrayList<Object>(Arrays.asList(new GroupByObject("chr1", new HashMap<>()), feature("g1")));
		CustomRowHeaderDataProvider rowHeader = new CustomRowHeaderDataProvider(new ListDataProvider<Object>(rows, null),
				new ConfigRegistry());
		RGB red = new RGB(255, 0, 0);
		StaticColorFilter alpha = new StaticColorFilter("Name", "alpha", new Color(red));
		alpha.addFeature(feature("g1"));
		rowHeader.addColorFilter(alpha);
		rowHeader.setCheckByColor(red, true);
		assertEquals(new HashSet<Object>(Arrays.asList(feature("g1"))), rowHeader.getCheckedItems());
	}

	@Test
	public void clearStaticFiltersThenTheSameSequenceFiltersAgain() throws Exception {
		activeSeq = "chr1";
		view.setCurrentAnnotationProvider(editor());
		// Reflection reaches the table's private header-menu configuration and, through it,
		// NatTable's corner menu.
		Field menuField = AnnotationTable.class.getDeclaredField("menu");
		menuField.setAccessible(true);
		Field cornerField = AbstractHeaderMenuConfiguration.class.getDeclaredField("cornerMenu");
		cornerField.setAccessible(true);
		Menu cornerMenu = (Menu) cornerField.get(menuField.get(view.table));
		// Sends Show as an opening popup would, then selects each item whose text is "Clear Static
		// Filters".
		cornerMenu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : cornerMenu.getItems()) {
			if (item.getText().equals("Clear Static Filters")) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		// The chr1 filter still applies after the clear, so g2 stays out while the deleted exon is
		// now shown.
		view.update(null, null);
		view.checkAllRows(true);
		// the deleted exon stays shown: the clear removed that filter
		assertEquals(ids("g1", "m1", "deleted", "c1"), checkedIds());
	}

	@Test
	public void columnHeaderCheckBoxToggles() {
		// The shell's only child is the NatTable that AnnotationTable created.
		NatTable natTable = (NatTable) shell.getChildren()[0];
		// Row position of the first column-header row, which getRowPositionByY turns back into the
		// same position.
		int row = natTable.getRowPositionByY(natTable.getStartYOfRowPosition(firstRow(natTable, GridRegion.COLUMN_HEADER)));
		// The click lands 7 pixels into the header cell under x 100, at half its height; the
		// assertion expects it to select exactly one column.
		Rectangle bounds = natTable.getCellByPosition(natTable.getColumnPositionByX(100), row).getBounds();
		Event event = new Event();
		event.button = 1;
		event.x = bounds.x + 7;
		event.y = bounds.y + bounds.height / 2;
		natTable.notifyListeners(SWT.MouseDown, event);
		natTable.notifyListeners(SWT.MouseUp, event);
		// The NatTable's top layer is a composite whose child at layout (0, 1) is the GridLayer
		// holding the column header stack.
		GridLayer grid = (GridLayer) ((CompositeLayer) natTable.getLayer()).getChildLayerByLayoutCoordinate(0, 1);
		AttributesColumnHeaderDataProvider columns = ((ColumnHeaderLayerStack) grid.getColumnHeaderLayer())
				.getColumnHeaderDataProvider();
		int selected = 0;
		for (int i = 0; i < columns.getColumnCount(); i++) {
			selected += columns.getColumnInfo(i).isSelected() ? 1 : 0;
		}
		assertEquals(1, selected);
	}

	@Test
	public void copyKeepsNullInsideAWord() {
		// wide enough to show the Name column
		shell.setSize(1600, 500);
		shell.layout();
		NatTable natTable = (NatTable) shell.getChildren()[0];
		// "annulled" contains "null", and the copy must keep the whole word.
		model.getFeatureById("g1").setAttribute("Name", "annulled");
		// Column position 11 counts the header columns too, and the assertion shows it lands on
		// g1's Name cell.
		natTable.doCommand(new SelectCellCommand(natTable, 11, firstRow(natTable, GridRegion.BODY), false, false));
		// Only one cell is copied, so neither separator appears in the text.
		natTable.doCommand(new CopyDataToClipboardCommand("\t", "\n", natTable.getConfigRegistry()));
		Clipboard clipboard = new Clipboard(Display.getDefault());
		assertEquals("annulled", clipboard.getContents(TextTransfer.getInstance()));
		clipboard.dispose();
	}

	@Test
	public void treeBodyTakesAChildBeforeItsParent() throws IOException {
		List<String> lines = new ArrayList<String>(Arrays.asList(GFF3.split("\n")));
		// a part without ID, and one whose Parent names two features
		lines.add("chr1\tsrc\tCDS\t30\t40\t.\t+\t0\tParent=m1");
		lines.add("chr1\tsrc\texon\t30\t40\t.\t+\t.\tID=e9;Parent=m1,m9");
		// Reversing puts each child before its parent in the file and the version header last.
		Collections.reverse(lines);
		File file = folder.newFile("reversed.gff3");
		Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		GFF3Model reversed = new AnnotationGFF3Parser(null).read(file.getPath());
		TreeBodyLayerStack tree = new TreeBodyLayerStack(reversed.getFeatureCollection(),
				new AnnotatedFeatureModelColumnAccessor(reversed), new ConfigRegistry());
		List<Object> rowIds = new ArrayList<Object>();
		for (Object row : ((ListDataProvider<?>) tree.getBodyDataProvider()).getList()) {
			rowIds.add(((IAnnotatedFeature) row).getAttribute("ID"));
		}
		// e9, whose Parent also names the absent m9, comes first. g1 is followed by m1 and m1's
		// three parts in reversed-file order, with the ID-less CDS as null. g2 comes last although
		// the reversed file has it before c1.
		assertEquals(Arrays.asList("e9", "g1", "m1", null, "c1", "deleted", "g2"), rowIds);
	}

	@Test
	public void selectionAndAdjustCommandCallTheEditor() {
		view.setCurrentAnnotationProvider(editor());
		NatTable natTable = (NatTable) shell.getChildren()[0];
		// Same search as firstRow for the first body row.
		int firstBodyRow = 0;
		while (!natTable.getRegionLabelsByXY(100, natTable.getStartYOfRowPosition(firstBodyRow))
				.hasLabel(GridRegion.BODY)) {
			firstBodyRow++;
		}
		// The second body row is m1, and selecting it triggers viewAnnotation; the adjust command
		// on the first body row asks the editor to edit g1's coordinates.
		natTable.doCommand(new SelectCellCommand(natTable, 3, firstBodyRow + 1, false, false));
		natTable.doCommand(new AdjustSelectedSequenceFeatureCommand(natTable, firstBodyRow));
		assertEquals(Arrays.asList("viewAnnotation m1", "editAnnotationCoordinate g1"), calls);
	}

	@Test
	public void togglesAndAnEmptyView() {
		AnnotationTable table = view.getAnnotationTable();
		// Both toggles return true while a model is shown.
		assertTrue(table.toggleFilters());
		assertTrue(table.toggleGroupBy());
		// expand/collapse need the workbench: the body's viewport handles structural changes on
		// its display
		table.refresh();
		// After pinning, the assertion expects a new editor to leave no active provider.
		assertTrue(view.togglePinView());
		view.setCurrentAnnotationProvider(editor());
		assertNull(view.getActiveAnnotatedProvider());

		// With a null model the view has no columns and no checks, collapse, expand and filter
		// toggling return false, the shell loses its NatTable, and refresh must still not throw.
		view.setAnnotationModel(null);
		assertNull(view.getCurrentModel());
		assertEquals(0, view.getColumnNames().length);
		view.checkAllRows(true);
		assertTrue(view.getCheckedAnnotations().isEmpty());
		assertFalse(table.collapseAll());
		assertFalse(table.expandAll());
		assertFalse(table.toggleFilters());
		assertEquals(0, shell.getChildren().length);
		table.refresh();
	}
}
