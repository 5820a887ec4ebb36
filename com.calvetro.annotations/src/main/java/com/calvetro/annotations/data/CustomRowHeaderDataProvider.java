/*
 * Supplies a two-column row header for a feature table: column 0 is a checkbox and column 1 a
 * one-based row number. Checked rows are kept by object in rowChecked, and the allChecked flag
 * makes every row read as checked. Cell reads and writes use the body provider's live rows, while
 * a copy of its list made at construction drives getCheckedItems and setCheckByColor. Color
 * filters register background styles under their names in the config registry, and addStyleLabels
 * puts those names on matching cells.
 */
package com.calvetro.annotations.data;

import com.calvetro.annotations.selection.StaticColorFilter;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IColorFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfiguration;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByObject;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.AggregateConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.RGB;

public class CustomRowHeaderDataProvider implements IDataProvider {

	public static final String CLM_INDEX = "row_index";

	public static final String CLM_CHECKED = "row_checked";
	/**
	 * getDataValue treats every column other than 1 as the checkbox column.
	 */
	public static final int CLM_INDEX_INDEX = 1;
	public static final int CLM_CHECKED_INDEX = 0;

	protected final ListDataProvider<?> bodyDataProvider;

	/**
	 * The body list is copied once, so rows added later are not seen by getCheckedItems or
	 * setCheckByColor.
	 */
	public CustomRowHeaderDataProvider(final ListDataProvider<?> bodyDataProvider, IConfigRegistry configRegistry) {
		this.bodyDataProvider = bodyDataProvider;
		this.list = new ArrayList<Object>();
		this.list.addAll(bodyDataProvider.getList());
		this.configRegistry=configRegistry;
	}

	List<Object> list;
	boolean allChecked = false;
	Set<Object> rowChecked = Collections.synchronizedSet(new HashSet<Object>());
	Map<String, Set<Object>> styles = Collections.synchronizedMap(new HashMap<String, Set<Object>>());

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return bodyDataProvider.getRowCount();
	}

	@Override
	public Object getDataValue(int columnIndex, int rowIndex) {
		if (columnIndex == CLM_INDEX_INDEX) {
			return (rowIndex + 1);
		} else {
			// While the flag is set, every row, group rows included, reads as checked without a
			// lookup.
			if (allChecked) {
				return true;
			} else {
				Object cur = bodyDataProvider.getRowObject(rowIndex);
				return isChecked(cur);
			}
		}
	}

	/**
	 * Features count as checked by membership in rowChecked. A group row counts only if every
	 * value in its descriptor is checked, so an empty descriptor reads true.
	 */
	public Boolean isChecked(Object cur) {
		if (cur instanceof IAnnotatedFeature) {
			return rowChecked.contains(cur);
		} else if (cur instanceof GroupByObject) {
			for (Object o : ((GroupByObject) cur).getDescriptor().values()) {
				if (!isChecked(o)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Only feature rows change state; other row objects, group rows included, are left as they
	 * are.
	 */
	public void setChecked(Object cur, boolean selected) {
		if (cur instanceof IAnnotatedFeature) {
			if (selected) {
				// Set Checked
				rowChecked.add(cur);
			} else {
				// Reset Checked
				rowChecked.remove(cur);
				// Only setAllChecked(true) sets the flag: one that followed the count of the
				// shown rows would make every filtered-out feature read as checked.
				allChecked = false;
			}
		} else if (cur instanceof GroupByObject) {
			GroupByObject groupedRows = (GroupByObject) cur;
		}
	}

	@Override
	public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
		if (columnIndex == CLM_CHECKED_INDEX) {
			// Requires a Boolean; a null makes the unboxing throw. Writes to column 1 are ignored.
			boolean value = ((Boolean) newValue).booleanValue();
			Object cur = bodyDataProvider.getRowObject(rowIndex);
			setChecked(cur, value);
		}
	}

	/**
	 * Tags each row header cell with its column's label, so the registrations in
	 * getRowHeaderConfig reach only the checkbox column.
	 */
	public static void setConfigLabelAccumulator(DataLayer rowHeaderDataLayer) {
		AggregateConfigLabelAccumulator accumulator = new AggregateConfigLabelAccumulator();
		accumulator.add(new IConfigLabelAccumulator() {
			@Override
			public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
				if (columnPosition == CLM_CHECKED_INDEX) {
					configLabels.addLabel(CLM_CHECKED);
				}
				if (columnPosition == CLM_INDEX_INDEX) {
					configLabels.addLabel(CLM_INDEX);
				}
			}
		});

		rowHeaderDataLayer.setConfigLabelAccumulator(accumulator);
	}

	public Object isAllChecked() {
		return allChecked;
	}

	/**
	 * Paints and edits the checkbox column and toggles it on a left double-click. It relies on the
	 * labels from setConfigLabelAccumulator, so both must be applied to the same row header layer.
	 */
	public static IConfiguration getRowHeaderConfig(final DataLayer rowHeaderDataLayer) {
		AbstractRegistryConfiguration rowHeaderConfig = new AbstractRegistryConfiguration() {
			@Override
			public void configureRegistry(IConfigRegistry configRegistry) {
				// Cell
				configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(),
						DisplayMode.SELECT, CLM_CHECKED);
				configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(),
						DisplayMode.NORMAL, CLM_CHECKED);

				// Edit start the CheckBox Editor
				configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new CheckBoxCellEditor(),
						DisplayMode.EDIT, CLM_CHECKED);

				configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(),
						DisplayMode.NORMAL, CLM_CHECKED);

			}

			@Override
			public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
				uiBindingRegistry.registerDoubleClickBinding(
						new CellPainterMouseEventMatcher(GridRegion.ROW_HEADER, MouseEventMatcher.LEFT_BUTTON, CheckBoxPainter.class), new IMouseAction() {
							@Override
							public void run(NatTable natTable, MouseEvent event) {
								int rowPosition = natTable.getRowPositionByY(event.y);
								// The provider is addressed by row index, which differs from the
								// on-screen position once rows are hidden or reordered.
								int rowIndex = natTable.getRowIndexByPosition(rowPosition);

								boolean isChecked = (boolean) rowHeaderDataLayer.getDataProvider().getDataValue(CLM_CHECKED_INDEX,
										rowIndex);

								// reverse the current checked state
								rowHeaderDataLayer.getDataProvider().setDataValue(CLM_CHECKED_INDEX, rowIndex, !isChecked);
								natTable.refresh();
							}
						});
			}
		};
		return rowHeaderConfig;
	}

	public String getStyleLabel(IAnnotatedFeature f) {
		if (isChecked(f)) {
			return Yellow_LABEL;
		} else {
			return "";
		}
	}

	public static final String Yellow_LABEL = "Yellow_LABEL";

	ArrayList<IColorFilter> appliedFilters = new ArrayList<IColorFilter>();
	IConfigRegistry configRegistry;

	/**
	 * Walks filters newest first, so a later filter's label is added earlier. A StaticColorFilter
	 * labels only cells of its named column, and only when it filters by column; other filters
	 * label every cell of a matching feature.
	 */
	public void addStyleLabels(IAnnotatedFeature f, String columnName, LabelStack configLabels) {
		for (int i = appliedFilters.size() - 1; i >= 0; i--) {
			IColorFilter iColorFilter = appliedFilters.get(i);

			if (iColorFilter.applyFilter(f)) {
				if (iColorFilter instanceof StaticColorFilter) {
					if (((StaticColorFilter) iColorFilter).getFilterByColumn()) {
						if (((StaticColorFilter) iColorFilter).getColumnName().equals(columnName)) {
							configLabels.addLabel(iColorFilter.getFilterName());
						}
					}
				} else {
					configLabels.addLabel(iColorFilter.getFilterName());
				}

			}
		}
	}

	/**
	 * Checking all also copies every body row into rowChecked, so after one row is unchecked and
	 * the flag drops, the others stay checked.
	 */
	public void setAllChecked(boolean b) {
		if (b) {
			// mark every row as checked
			allChecked = true;
			rowChecked.addAll(bodyDataProvider.getList());
		} else {
			allChecked = false;
			rowChecked.clear();
		}
	}

	/**
	 * A list as long as the body's row count checks the whole table without comparing contents.
	 * Otherwise the features are added, after a clear if clearChecked is set. E.g. 3 of 10 rows
	 * with clearChecked leaves exactly those 3 checked, and with clearChecked false nothing
	 * changes while allChecked is set.
	 */
	public void setAllChecked(List<IAnnotatedFeature> features, boolean clearChecked) {
		if (features.size() == bodyDataProvider.getRowCount()) {
			setAllChecked(true);
			return;
		}
		if (clearChecked || !allChecked) {
			allChecked = false;
			if (clearChecked)
				rowChecked.clear();
			rowChecked.addAll(features);
		}

	}

	/**
	 * Requires a config registry from the constructor or setConfigRegistry. The color shows only
	 * where addStyleLabels puts this filter name on a cell.
	 */
	public void addColorFilter(IColorFilter colorFilter) {
		appliedFilters.add(colorFilter);
		// Register the background style for the filter's label
		IStyle newStyle = new Style();
		newStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, colorFilter.getColor());
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, newStyle, DisplayMode.NORMAL,
				colorFilter.getFilterName());

	}

	/**
	 * Re-registers each filter's style, undoing removeConfig; both keep the filters in the list.
	 */
	public void restoreConfig() {
		for (IColorFilter iColorFilter : appliedFilters) {
			IStyle newStyle = new Style();
			newStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, iColorFilter.getColor());
			configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, newStyle, DisplayMode.NORMAL,
					iColorFilter.getFilterName());
		}
	}

	public void removeConfig() {
		for (IColorFilter iColorFilter : appliedFilters) {
			configRegistry.unregisterConfigAttribute(CellConfigAttributes.CELL_STYLE, DisplayMode.NORMAL,
					iColorFilter.getFilterName());
		}
	}

	/**
	 * Group rows in the snapshot are skipped. The first filter with the given colour that accepts
	 * a feature decides its state.
	 */
	public void setCheckByColor(RGB rgbRow, boolean selection) {
		if (appliedFilters.isEmpty())
			return;
		for (Object o : list) {
			if (!(o instanceof IAnnotatedFeature))
				continue;
			for (IColorFilter iColorFilter : appliedFilters) {
				if (iColorFilter.getColor().getRGB().equals(rgbRow)) {
					if (iColorFilter.applyFilter((IAnnotatedFeature) o)) {
						setChecked(o, selection);
						break;
					}
				}

			}

		}

	}

	/**
	 * Returns only features from the copy made at construction: all of them while allChecked is
	 * set, otherwise those in rowChecked.
	 */
	public Set<IAnnotatedFeature> getCheckedItems() {
		Set<IAnnotatedFeature> result = new HashSet<IAnnotatedFeature>();
		for (Object o : list) {
			if(o instanceof IAnnotatedFeature)
			if (allChecked) {
				result.add((IAnnotatedFeature) o);
			} else if (rowChecked.contains(o)) {
				result.add((IAnnotatedFeature) o);
			}

		}

		return result;
	}

	public void setConfigRegistry(ConfigRegistry configRegistry) {
		this.configRegistry = configRegistry;
	}

}
