package com.calvetro.annotations.data;

import com.calvetro.annotations.table.AnnotatedFeatureModelColumnAccessor;
import com.calvetro.annotations.view.ColumnInfo;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;

/**
 * One header row with the column titles. It shares the accessor's ColumnInfo objects, and a
 * Boolean written to a cell sets that column's header check box.
 */
public class AttributesColumnHeaderDataProvider implements IDataProvider {

	private final List<ColumnInfo> columns;

	public AttributesColumnHeaderDataProvider(AnnotatedFeatureModelColumnAccessor accessor) {
		this.columns = accessor.getColumnInfo();
	}

	public ColumnInfo getColumnInfo(int columnIndex) {
		return columns.get(columnIndex);
	}

	@Override
	public Object getDataValue(int columnIndex, int rowIndex) {
		return columns.get(columnIndex).getTitle();
	}

	@Override
	public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
		if (newValue instanceof Boolean) {
			columns.get(columnIndex).setSelected((Boolean) newValue);
		}
	}

	@Override
	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public int getRowCount() {
		return 1;
	}
}
