/*
 * Builds the body of a grouped, tree-shaped table of IAnnotatedFeature rows. The rows pass through
 * GlazedLists stages: an event list, a thread-safe view, a sorted list and a filter list. The
 * filter list feeds a GroupByDataLayer that adds group rows according to groupByModel. On top of
 * that sit the event, column reorder, hide/show, selection, tree and viewport layers, and the
 * viewport becomes this composite's underlying layer. The same groupByModel drives both the data
 * layer and the viewport's label accumulator, and the getters expose each stage.
 */
package com.calvetro.annotations.table;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TransformedList;

import com.calvetro.midlelayer.IAnnotatedFeature;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByDataLayer;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByConfigLabelModifier;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByModel;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.layer.event.IStructuralChangeEvent;
import org.eclipse.nebula.widgets.nattable.reorder.ColumnReorderLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.nebula.widgets.nattable.viewport.event.ViewportEventHandler;
import org.eclipse.ui.PlatformUI;

public class GroupByBodyLayerStack extends BodyLayerStack {

	/**
	 * Listens to filterList and turns its list changes into layer events over bodyDataLayer, so
	 * sorting, filtering and row changes redraw the table.
	 */
	GlazedListsEventLayer<IAnnotatedFeature> glazedListsEventLayer;

	private final EventList<IAnnotatedFeature> eventList;
	private final SortedList<IAnnotatedFeature> sortedList;
	private final FilterList<IAnnotatedFeature> filterList;
	private final IDataProvider bodyDataProvider;
	private final GroupByDataLayer<IAnnotatedFeature> bodyDataLayer;

	private final SelectionLayer selectionLayer;
	private final TreeLayer treeLayer;

	/**
	 * Field initializers run before the constructor body, so getGroupByModel() already returns
	 * this model when the data layer and label accumulator are built.
	 */
	private final GroupByModel groupByModel = new GroupByModel();

	public GroupByBodyLayerStack(List<IAnnotatedFeature> values, AnnotatedFeatureModelColumnAccessor columnPropertyAccessor,
			ConfigRegistry configRegistry) {

		// wrap the list for sorting, filtering, etc. by GlazedLists
		this.eventList = GlazedLists.eventList(values);
		// The sorted and filter lists are built on this locking view rather than on eventList
		// itself.
		TransformedList<IAnnotatedFeature, IAnnotatedFeature> rowObjectsGlazedList = GlazedLists
				.threadSafeList(this.eventList);

		// use the SortedList constructor with 'null' for the Comparator
		this.sortedList = new SortedList<IAnnotatedFeature>(rowObjectsGlazedList, null);
		// No matcher is given, so every row passes until a filter strategy sets one.
		this.filterList = new FilterList<IAnnotatedFeature>(this.sortedList);

		// The data layer reads filterList, so grouping sees rows that are already sorted and
		// filtered.
		this.bodyDataLayer = new GroupByDataLayer<IAnnotatedFeature>(getGroupByModel(), this.filterList,
				columnPropertyAccessor, configRegistry);
		// Taken from the data layer, so row indices count the group rows it inserts as well as the
		// features.
		this.bodyDataProvider = this.bodyDataLayer.getDataProvider();

		this.glazedListsEventLayer = new GlazedListsEventLayer<IAnnotatedFeature>(this.bodyDataLayer, this.filterList);

		// Each layer wraps the one before it, so reorder sits on the event layer, hide/show on
		// reorder and selection on hide/show; changing this order changes which column positions
		// each layer sees.
		final ColumnReorderLayer columnReorderLayer = createColumnReorderLayer(this.glazedListsEventLayer);
		final ColumnHideShowLayer columnHideShowLayer = createColumnHideShowLayer(columnReorderLayer);
		this.selectionLayer = createSelectionLayer(columnHideShowLayer);
		addSelectionLayerHandlers();

		// add the TreeLayer
		this.treeLayer = new TreeLayer(this.selectionLayer, this.bodyDataLayer.getTreeRowModel()) {

			@Override
			public void fireLayerEvent(ILayerEvent event) {
				super.fireLayerEvent(event);
			}

			@Override
			public boolean doCommand(ILayerCommand command) {
				
				
				return super.doCommand(command);
			}
		};

		final ViewportLayer viewportLayer = new ViewportLayer(this.treeLayer) {
			{
				// handle structural changes asynchronously on the UI thread
				registerEventHandler(new ViewportEventHandler(this) {

					@Override
					public void handleLayerEvent(IStructuralChangeEvent event) {
						// Structural changes can fire from any thread, so the viewport's handling
						// is re-posted with asyncExec and runs later on the workbench display
						// thread.
						PlatformUI.getWorkbench().getDisplay().asyncExec(()->super.handleLayerEvent(event));
					}

				});
			}

			@Override
			public void handleLayerEvent(ILayerEvent event) {	
				
				super.handleLayerEvent(event);
			}

		};
		// The label accumulator reads the same groupByModel, so group rows get their own config
		// labels and can be styled apart from feature rows.
		viewportLayer.setConfigLabelAccumulator(new GroupByConfigLabelModifier(getGroupByModel()));

		// register the ViewportLayer as underlying layer of this
		// CompositeLayer composition, so this ViewportLayer will be
		// registered as listener at the DataLayer for events fired through
		// it
		setUnderlyingLayer(viewportLayer);
	}

	private void addSelectionLayerHandlers() {
	}

	
	@Override
	public TreeLayer getTreeLayer() {
		return this.treeLayer;
	}

	@Override
	public SelectionLayer getSelectionLayer() {
		return this.selectionLayer;
	}

	/**
	 * Changes made through this list pass through the sorted and filter lists and on to the table.
	 */
	public EventList<IAnnotatedFeature> getEventList() {
		return this.eventList;
	}

	@Override
	public SortedList<IAnnotatedFeature> getSortedList() {
		return this.sortedList;
	}

	@Override
	public FilterList<IAnnotatedFeature> getFilterList() {
		return this.filterList;
	}

	@Override
	public IDataProvider getBodyDataProvider() {
		return this.bodyDataProvider;
	}

	@Override
	public DataLayer getBodyDataLayer() {
		return this.bodyDataLayer;
	}

	public GroupByModel getGroupByModel() {
		return this.groupByModel;
	}

	@Override
	public GlazedListsEventLayer<IAnnotatedFeature> getGlazedListsEventLayer() {
		return glazedListsEventLayer;
	}

	/**
	 * Create the ColumnHideShowLayer on top of the given layer.
	 * 
	 * @param underlyingLayer
	 * @return
	 */
	private static ColumnHideShowLayer createColumnHideShowLayer(IUniqueIndexLayer underlyingLayer) {
		return new ColumnHideShowLayer(underlyingLayer);
	}

	/**
	 * Create the SelectionLayer on top of the given layer.
	 * 
	 * @param underlyingLayer
	 * @return
	 */
	private static SelectionLayer createSelectionLayer(IUniqueIndexLayer underlyingLayer) {
		return new SelectionLayer(underlyingLayer);
	}

	/**
	 * Create the ViewportLayer on top of the given layer.
	 * 
	 * @param underlyingLayer
	 * @return
	 */
	private static ViewportLayer createViewportLayer(IUniqueIndexLayer underlyingLayer) {
		return new ViewportLayer(underlyingLayer);
	}

	/**
	 * Create the ColumnReorderLayer on top of the given layer.
	 * 
	 * @param underlyingLayer
	 * @return
	 */
	private static ColumnReorderLayer createColumnReorderLayer(IUniqueIndexLayer underlyingLayer) {
		return new ColumnReorderLayer(underlyingLayer);
	}
}
