/*
 * Adapts an annotation model's attributes to NatTable columns. The constructor snapshots the
 * model's attribute list into ColumnInfo entries indexed by position, plus a lookup by name. The
 * get and set methods then read and write feature attributes through that column's name. The
 * column set is fixed at construction, so attributes added to the model later get no column.
 */
package com.calvetro.annotations.table;

import com.calvetro.annotations.view.ColumnInfo;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotationModel;
import com.calvetro.midlelayer.IAttributeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;

public class AnnotatedFeatureModelColumnAccessor implements IColumnPropertyAccessor<IAnnotatedFeature> {
	
	IAnnotationModel model;
	List<ColumnInfo> atts;
	HashMap<String,ColumnInfo> attsByName=new HashMap();
	

	
	
	public AnnotatedFeatureModelColumnAccessor(IAnnotationModel model) {
		super();
		this.model = model;
		atts=new ArrayList<ColumnInfo>();
		for(IAttributeInfo info:model.getAttributesInfo())
		{
			// Label and name both come from the attribute name; atts.size() before the add gives
			// indices 0, 1, 2 and so on, in model order.
			ColumnInfo cInfo=new ColumnInfo(info.getName(), info.getName(), atts.size());
			atts.add(cInfo);
		}
		for(ColumnInfo columnInfo:atts)
		{
			// If two attributes share a name, the later column overwrites the earlier one here, so
			// getColumnIndex returns the later index.
			attsByName.put(columnInfo.getName(), columnInfo);
		}
	}

	@Override
	public Object getDataValue(IAnnotatedFeature rowObject, int columnIndex) {
		// columnIndex must lie in 0..getColumnCount()-1, or the list lookup throws.
		String attName=atts.get(columnIndex).getName();
		return rowObject.getAttribute(attName);
	}

	@Override
	public void setDataValue(IAnnotatedFeature rowObject, int columnIndex, Object newValue) {
		System.out.println("Point");
		String attName=atts.get(columnIndex).getName();
		rowObject.setAttribute(attName, newValue);
	}


	@Override
	public int getColumnCount() {
		return atts.size();
	}

	@Override
	public String getColumnProperty(int columnIndex) {

		return atts.get(columnIndex).getName();
	}

	@Override
	public int getColumnIndex(String propertyName) {
		// An unknown property name gets null from the map, so this throws NullPointerException.
		return attsByName.get(propertyName).getIndex();
	}
	
	public List<ColumnInfo> getColumnInfo(){
		return atts;
	}
	
	public String[] getColumnNames()
	{
		String[] names=new String[atts.size()];
		for(int i=0;i<names.length;i++)
		{
			names[i]=atts.get(i).getName();
		}
		return names;
	}

}
