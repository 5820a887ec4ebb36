/*
 * Shows the primer searches of a TimeEditor as a tree. The editor's composite is the input, the
 * searches come from it as an IPrimersProvider, and IPrimerTreeViewerNode supplies the children,
 * parents and annotations. Each search keeps one root node across refreshes. Selecting a node that
 * has an annotation selects that annotation in the editor. The export actions walk the selected
 * subtrees and hand the collected annotations to the editor.
 */
package com.calvetro.primers.view;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.primer3.OligoType;
import com.calvetro.primer3.primer.PrimerPair;
import com.calvetro.primer3.primer.PrimerRecord;
import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.IPrimersProvider;
import com.calvetro.primers.view.treenodes.BasicSearchTreeNode;
import com.calvetro.seqeditor.editors.TimeEditor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The primer searches run on a sequence editor, as a tree: search, multiplex set, PCR product,
 * primers. Selecting a product or a primer selects it as an annotation in its sequence; the
 * context menu exports the selected ones (with everything under them) as features.
 */
public class PrimersView extends ViewPart {
	public static final String ID = "com.calvetro.primers.view.PrimersView";
	static final String[] COLUMNS = { "Name", "Sequence (5'-3')", "Position", "Tm (\u00b0C)", "GC %", "Product size" };

	private TreeViewer viewer;
	private TimeEditor editor;
	/**
	 * Keyed by identity, so each finder object keeps one root node and its subtree across
	 * refreshes; two equal finders still get separate roots.
	 */
	private final Map<BasicPrimerFinder, BasicSearchTreeNode> roots = new IdentityHashMap<BasicPrimerFinder, BasicSearchTreeNode>();

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		for (int i = 0; i < COLUMNS.length; i++) {
			final int column = i;
			TreeViewerColumn viewerColumn = new TreeViewerColumn(viewer, SWT.LEFT);
			viewerColumn.getColumn().setText(COLUMNS[i]);
			// The Name column is 320 pixels wide, Sequence 220, Position 160, and each of the
			// others 90.
			viewerColumn.getColumn().setWidth(i == 0 ? 320 : i == 1 ? 220 : i == 2 ? 160 : 90);
			viewerColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return columnText((IPrimerTreeViewerNode) element, column);
				}
			});
		}
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				List<Object> searches = new ArrayList<Object>();
				for (BasicPrimerFinder finder : ((IPrimersProvider) input).getPrimerSearches())
					searches.add(roots.computeIfAbsent(finder, f -> {
						BasicSearchTreeNode node = new BasicSearchTreeNode(f);
						node.setDisplayName(f.getSearchName());
						return node;
					}));
				return searches.toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				IPrimerTreeViewerNode node = (IPrimerTreeViewerNode) element;
				// A node may report children yet return null before they exist; the viewer still
				// gets an empty array.
				IPrimerTreeViewerNode[] children = node.hasChildren() ? node.getChildren() : null;
				return children == null ? new Object[0] : children;
			}

			@Override
			public Object getParent(Object element) {
				return ((IPrimerTreeViewerNode) element).getParent();
			}

			@Override
			public boolean hasChildren(Object element) {
				return ((IPrimerTreeViewerNode) element).hasChildren();
			}
		});
		viewer.addSelectionChangedListener(e -> {
			// Only the first selected node is shown in the editor. Searches and sets have no
			// annotation, so selecting them changes nothing there.
			Object selected = viewer.getStructuredSelection().getFirstElement();
			Annotation annotation = selected == null ? null : ((IPrimerTreeViewerNode) selected).toAnnotation();
			// The editor's composite may already be disposed while this view lives on, so
			// selection is sent only to a live editor.
			if (annotation != null && editor != null && !editor.getTimeComposite().isDisposed())
				editor.selectAnnotation(annotation);
		});

		MenuManager menu = new MenuManager();
		menu.add(exportAction("Export as GFF...", (ed, features) -> ed.exportGFF(features, "primers_")));
		menu.add(exportAction("Export as CSV...", (ed, features) -> ed.exportCSV(features, "primers_")));
		menu.add(exportAction("Export as FASTA...", (ed, features) -> ed.exportFasta(features, "primers_")));
		viewer.getTree().setMenu(menu.createContextMenu(viewer.getTree()));
	}

	private Action exportAction(String text, BiConsumer<TimeEditor, Collection<Annotation>> export) {
		return new Action(text) {
			@Override
			public void run() {
				List<Annotation> features = new ArrayList<Annotation>();
				// Walks every selected node's subtree. Parents come before their children, and all
				// go into one list for a single export.
				for (Object node : viewer.getStructuredSelection().toList())
					collect((IPrimerTreeViewerNode) node, features);
				if (editor != null && !features.isEmpty())
					export.accept(editor, features);
			}
		};
	}

	private static void collect(IPrimerTreeViewerNode node, List<Annotation> features) {
		Annotation annotation = node.toAnnotation();
		// Duplicates are dropped by equals, so selecting a product and also one of its primers
		// exports that primer once.
		if (annotation != null && !features.contains(annotation))
			features.add(annotation);
		if (node.hasChildren() && node.getChildren() != null)
			for (IPrimerTreeViewerNode child : node.getChildren())
				collect(child, features);
	}

	static String columnText(IPrimerTreeViewerNode node, int column) {
		Object element = node.getElement();
		// A search row shows its name and status in the Name column and leaves every other column
		// blank.
		if (element instanceof BasicPrimerFinder)
			return column == 0 ? node.getDisplayName() + status((BasicPrimerFinder) element) : "";
		Annotation annotation = node.toAnnotation();
		if (annotation == null)
			return column == 0 ? node.getDisplayName() : "";
		switch (column) {
		case 0:
			return node.getDisplayName();
		case 1:
			if (!(element instanceof PrimerRecord))
				return "";
			PrimerRecord oligo = (PrimerRecord) element;
			// A right primer (OT_RIGHT) is shown from getOligoRevSeq and the others from
			// getOligoSeq, so that the column reads 5'-3' as its header says.
			return new String(oligo.rec_type == OligoType.OT_RIGHT ? oligo.getOligoRevSeq() : oligo.getOligoSeq());
		case 2:
			String span = annotation.humanReadableStart() + ".." + annotation.humanReadableEnd();
			// A feature on the reverse strand is wrapped, for example "complement(101..120)".
			return annotation.getComplement() ? "complement(" + span + ")" : span;
		case 3:
			return annotation.getAttribute("Melting TM");
		case 4:
			return element instanceof PrimerRecord ? String.format("%.1f", ((PrimerRecord) element).gc_content) : "";
		default:
			// The last column, Product size, is filled only for a primer pair, from its
			// annotation's length.
			return element instanceof PrimerPair ? annotation.getLength() + " bp" : "";
		}
	}

	/** What the user must know about a search beside its results. */
	private static String status(BasicPrimerFinder finder) {
		// The checks run in order: a running search shows " (running)"; a finished but invalid one
		// shows its errors, or a pointer to the primer3 output when there are none; a valid one
		// without pairs shows " - no primer pair found"; a search with results adds nothing.
		if (!finder.isFinished())
			return " (running)";
		if (!finder.isValid())
			return " - failed: " + (finder.getErrorsMsg().isEmpty() ? "see the primer3 output" : finder.getErrorsMsg());
		return finder.hasResult() ? "" : " - no primer pair found";
	}

	/** Shows the primer searches of the editor. */
	public void updateInput(TimeEditor editor) {
		// Stored before setInput, because the content provider, the selection listener and the
		// export actions all read the editor.
		this.editor = editor;
		// The composite is the input that getElements casts to IPrimersProvider.
		viewer.setInput(editor.getTimeComposite());
		// Level 2 opens each search and shows its direct children.
		viewer.expandToLevel(2);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
