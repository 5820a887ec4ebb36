/*
 * Abstract contract for the table body's layer stack, exposing the pieces other stacks wire into:
 * selection, tree and data layers, the body data provider, and the Glazed Lists filtered and
 * sorted lists with their event layer. ColumnHeaderLayerStack takes the selection layer, sorted
 * list, filter list and body data layer from it.
 */
package com.calvetro.annotations.table;

import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;

import com.calvetro.midlelayer.IAnnotatedFeature;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;

public abstract class BodyLayerStack extends AbstractLayerTransform {
	
	
	public abstract SelectionLayer getSelectionLayer();
	public abstract FilterList<IAnnotatedFeature> getFilterList();

	public abstract TreeLayer getTreeLayer();
	public abstract SortedList<IAnnotatedFeature> getSortedList();
	public abstract GlazedListsEventLayer<IAnnotatedFeature> getGlazedListsEventLayer();
	public abstract IDataProvider getBodyDataProvider();
	public abstract DataLayer getBodyDataLayer();

}
