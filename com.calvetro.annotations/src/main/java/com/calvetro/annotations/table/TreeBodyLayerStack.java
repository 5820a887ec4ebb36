/*
 * Builds the NatTable body for annotated features as a tree. Data flows from the given collection
 * through a thread-safe event list, a SortedList, a FilterList and a TreeList that nests features
 * by their Parent and ID attributes. The TreeList feeds a DataLayer, and the layers above it add
 * list-change events, column reordering, hiding, selection, expand and collapse, and scrolling.
 * Structural changes that reach the viewport are handled later on the display thread, and getters
 * expose the lists and layers for sorting, filtering and selection.
 */
package com.calvetro.annotations.table;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.TreeList;

import com.calvetro.midlelayer.IAnnotatedFeature;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByModel;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.tree.GlazedListTreeData;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.tree.GlazedListTreeRowModel;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.layer.event.IStructuralChangeEvent;
import org.eclipse.nebula.widgets.nattable.reorder.ColumnReorderLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.tree.ITreeRowModel;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.nebula.widgets.nattable.viewport.event.ViewportEventHandler;
import org.eclipse.ui.PlatformUI;

/**
 * Weaves together the body data layer, body layer stack, etc.
 * 
 */

public class TreeBodyLayerStack extends BodyLayerStack {
	private final SortedList<IAnnotatedFeature> sortedList;
	private final FilterList<IAnnotatedFeature> filterList;
	private final IDataProvider bodyDataProvider;
	private final DataLayer bodyDataLayer;
	private final SelectionLayer selectionLayer;
	private final TreeList<IAnnotatedFeature> treeList;
	private final TreeLayer treeLayer;
	/**
	 * Turns changes in treeList into NatTable layer events.
	 */
	GlazedListsEventLayer<IAnnotatedFeature> glazedListsEventLayer;

	private class FeaturesTreeFormat implements TreeList.Format<IAnnotatedFeature> {

		String parentIDAttName = "Parent";
		String idAttName = "ID";
		/**
		 * Maps ID to feature; the constructor fills it for every input feature and getPath
		 * refreshes entries.
		 */
		private Map<String, IAnnotatedFeature> parentMapping = new HashMap<String, IAnnotatedFeature>();

		public void getPath(List<IAnnotatedFeature> path, IAnnotatedFeature element) {

			// The constructor maps every feature by its ID before the tree is built, so a parent is
			// found whether it comes before or after its children. Entries are never removed.
			String id = (String) element.getAttribute(this.idAttName);
			this.parentMapping.put(id, element);

			String parentId = (String) element.getAttribute(this.parentIDAttName);

			// Each ancestor is inserted at the front. Trace: exon1 with Parent mrna1, mrna1 with
			// Parent gene1, gene1 with none gives [gene1, mrna1, exon1].
			path.add(element);
			while (parentId != null) {
				IAnnotatedFeature feature = this.parentMapping.get(parentId);
				// A Parent naming no feature (several parents, or one not in the list) ends the path.
				if (feature == null) {
					break;
				}

				path.add(0, feature);
				parentId = (String) feature.getAttribute(this.parentIDAttName);
			}
		}

		public boolean allowsChildren(IAnnotatedFeature element) {

			// Every node may hold children, so leaves and parents are handled alike.
			return true;
		}

		/**
		 * Siblings at every depth are ordered by ID string comparison, so "g10" sorts before "g2".
		 * Features without an ID come first.
		 */
		public Comparator<? super IAnnotatedFeature> getComparator(int depth) {
			// The depth is ignored, so one comparator serves every level.
			Comparator<IAnnotatedFeature> comp = new Comparator<IAnnotatedFeature>() {

				public int compare(IAnnotatedFeature o1, IAnnotatedFeature o2) {
					// A non-String ID throws ClassCastException here.
					String o1id = (String) o1.getAttribute(idAttName);
					String o2id = (String) o2.getAttribute(idAttName);
					return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(o1id, o2id);
				}
			};
			return comp;
		}

	}

	private final GroupByModel groupByModel = new GroupByModel();

	public TreeBodyLayerStack(Collection<IAnnotatedFeature> values,
			final AnnotatedFeatureModelColumnAccessor columnPropertyAccessor, ConfigRegistry configRegistry) {

		// create the list roots
		FeaturesTreeFormat treeFormat = new FeaturesTreeFormat();
		for (IAnnotatedFeature value : values) {
			// Features lacking an ID share the null key, so only the last of them is kept.
			treeFormat.parentMapping.put((String) value.getAttribute(treeFormat.idAttName), value);
		}

		final EventList<IAnnotatedFeature> eventList = GlazedLists.eventList(values);
		// The lock-wrapped list guards access from several threads; the viewport handler below
		// moves the resulting structural events to the display thread.
		TransformedList<IAnnotatedFeature, IAnnotatedFeature> rowObjectsGlazedList = GlazedLists.threadSafeList(eventList);
		// A null comparator keeps source order until a comparator is set on this list.
		this.sortedList = new SortedList<IAnnotatedFeature>(rowObjectsGlazedList, null);
		// Filtering below the tree drops rows before tree paths are built, so a matcher decides
		// which features enter the tree.
		this.filterList = new FilterList<IAnnotatedFeature>(this.sortedList); // this
																				// list
																				// did
																				// not
																				// create
																				// the
																				// tree
																				// structure,

		this.treeList = new TreeList<IAnnotatedFeature>(this.filterList, treeFormat, TreeList.NODES_START_EXPANDED);
		// Row indexes are positions in the tree list, so they shift as nodes expand, collapse or
		// are filtered out.
		this.bodyDataProvider = new ListDataProvider<IAnnotatedFeature>(this.treeList, columnPropertyAccessor);

		this.bodyDataLayer = new DataLayer(this.bodyDataProvider);

		this.glazedListsEventLayer = new GlazedListsEventLayer<IAnnotatedFeature>(this.bodyDataLayer, this.treeList);
		final ColumnReorderLayer columnReorderLayer = new ColumnReorderLayer(this.glazedListsEventLayer);
		final ColumnHideShowLayer columnHideShowLayer = new ColumnHideShowLayer(columnReorderLayer);
		this.selectionLayer = new SelectionLayer(columnHideShowLayer);

		GlazedListTreeData<IAnnotatedFeature> treeData = new GlazedListTreeData<IAnnotatedFeature>(this.treeList);
		// The row model gives TreeLayer the tree list's depth and expand state, so it can draw and
		// toggle nodes.
		ITreeRowModel<IAnnotatedFeature> treeRowModel = new GlazedListTreeRowModel<IAnnotatedFeature>(treeData);

		this.treeLayer = new TreeLayer(this.selectionLayer, treeRowModel);

		final ViewportLayer viewportLayer = new ViewportLayer(this.treeLayer) {
			@Override
			public void handleLayerEvent(ILayerEvent event) {
				super.handleLayerEvent(event);

			}

			{
				// Replaces the viewport's structural-change handling: each event is queued with
				// asyncExec and processed later on the display thread, not on the thread that
				// changed the list.
				registerEventHandler(new ViewportEventHandler(this) {
					@Override
					public void handleLayerEvent(IStructuralChangeEvent event) {
						// Handle structural changes on the UI thread.
						PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
							super.handleLayerEvent(event);
						});

					}
				});
			}
		};

		setUnderlyingLayer(viewportLayer);
	}

	public TreeLayer getTreeLayer() {
		return this.treeLayer;
	}

	public SelectionLayer getSelectionLayer() {
		return this.selectionLayer;
	}

	/**
	 * Sorting happens below the filter and tree lists, so a new comparator's order flows up
	 * through both.
	 */
	public SortedList<IAnnotatedFeature> getSortedList() {
		return this.sortedList;
	}

	public FilterList<IAnnotatedFeature> getFilterList() {
		return this.filterList;
	}

	public IDataProvider getBodyDataProvider() {
		return this.bodyDataProvider;
	}

	private static ColumnHideShowLayer createColumnHideShowLayer(IUniqueIndexLayer preLayer) {
		return new ColumnHideShowLayer(preLayer);
	}

	private static SelectionLayer createSelectionLayer(IUniqueIndexLayer preLayer) {
		return new SelectionLayer(preLayer);
	}

	private static ViewportLayer createViewportLayer(IUniqueIndexLayer preLayer) {
		return new ViewportLayer(preLayer);
	}

	private static ColumnReorderLayer createColumnReorderLayer(IUniqueIndexLayer preLayer) {
		return new ColumnReorderLayer(preLayer);
	}

	public GlazedListsEventLayer<IAnnotatedFeature> getGlazedListsEventLayer() {
		return this.glazedListsEventLayer;
	}

	public DataLayer getBodyDataLayer() {
		return this.bodyDataLayer;
	}

}
