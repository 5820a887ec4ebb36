/*
 * Serves a list of annotated features to a NatTable grid as rows, with a checkbox state for each
 * row kept apart from the features. Low column indexes are answered from the selection set and
 * everything else goes to the column accessor, which also gives the column count and the property
 * names used as cell labels. Every row starts selected.
 */
package com.calvetro.annotations.data;

import com.calvetro.annotations.table.AnnotatedFeatureModelColumnAccessor;
import com.calvetro.midlelayer.IAnnotatedFeature;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;

public class FeaturesCollectionDataProvider implements IDataProvider{

	private List<IAnnotatedFeature> collection;
	
	private AnnotatedFeatureModelColumnAccessor columnPropertyAccessor;
	
	int nonAttributesColumnCount = 0;
	
	/**
	 * Selection is keyed by the feature objects through their equals and hashCode, not by row
	 * index, so a row keeps its state if the list is reordered.
	 */
	Set<IAnnotatedFeature> rowSelections = Collections.synchronizedSet(new HashSet<IAnnotatedFeature>());
	
	
	public FeaturesCollectionDataProvider(List<IAnnotatedFeature> collection,AnnotatedFeatureModelColumnAccessor columnPropertyAccessor) {
		this.collection = collection;
		this.rowSelections.addAll(collection); //By default all rows are selected.
		this.columnPropertyAccessor = columnPropertyAccessor;
	}
	
	public Object getDataValue(int columnIndex, int rowIndex) {
		IAnnotatedFeature rowObj = this.collection.get(rowIndex);
		// Columns below nonAttributesColumnCount belong to the provider. While the count is 0,
		// every column goes to the accessor.
		if (columnIndex < nonAttributesColumnCount) { // if not Attribute specific Values. 
			switch(columnIndex) {
			case 0 : //Selection Column
				return this.rowSelections.contains(rowObj);
			}
		}
		
		return columnPropertyAccessor.getDataValue(rowObj, columnIndex);
	}

	public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
		IAnnotatedFeature rowObj = this.collection.get(rowIndex);
		if (columnIndex < nonAttributesColumnCount) { // if not Attribute specific Values. 
			switch(columnIndex) {
			case 0 : //Selection Column
				if ((Boolean) newValue)
					rowSelections.add(rowObj);
				else
					rowSelections.remove(rowObj);
				break;
			}
		}
		
		columnPropertyAccessor.setDataValue(rowObj, columnIndex, newValue);
	}

	public int getColumnCount() {
		return columnPropertyAccessor.getColumnCount();
	}

	public int getRowCount() {
		return this.collection.size();
	}
	
	public Object isSelected(int rowIndex) {
		// A negative index reports unselected, but an index at or past the row count still throws
		// from List.get.
		if(rowIndex < 0) return false;
		IAnnotatedFeature rowObj = this.collection.get(rowIndex);
		return this.rowSelections.contains(rowObj);
	}
	
	public boolean isAllSelected() {
		// Decided by size alone: with 3 features and 3 entries in the set it returns true.
		if(this.rowSelections.size() == this.collection.size())
			return true;
		else
			return false;
	}
	
	public void selectAll(){
		// Acts as a toggle: with 2 of 3 rows selected it selects all 3, and with all 3 selected it
		// clears the set.
		if(!isAllSelected())
			this.rowSelections.addAll(collection);
		else
			this.rowSelections.clear();
		
	}
	
	public IConfigLabelAccumulator getConfigLabelAccumulator() {
	    IConfigLabelAccumulator accumulator = new IConfigLabelAccumulator() {
	        @Override
	        public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) { 
                // Each cell gets its column's property name as a label, whatever the row, so
                // styles or editors can be registered per column.
                String property = columnPropertyAccessor.getColumnProperty(columnPosition);
                configLabels.addLabel(property);
	        }
	    };
	    return accumulator;
	}
}
