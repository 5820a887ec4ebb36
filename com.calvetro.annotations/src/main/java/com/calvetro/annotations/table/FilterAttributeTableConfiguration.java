/*
 * Sets filter-row behaviour for the cells labelled FILTER_COLUMN_8, giving them a text editor,
 * regular-expression matching and a regex display converter. It also sets a "&" text delimiter for
 * every filter cell.
 */
package com.calvetro.annotations.table;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowRegularExpressionConverter;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowTextCellEditor;
import org.eclipse.nebula.widgets.nattable.filterrow.TextMatchingMode;
import org.eclipse.nebula.widgets.nattable.filterrow.config.FilterRowConfigAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;

public class FilterAttributeTableConfiguration extends AbstractRegistryConfiguration {

    @Override
    public void configureRegistry(IConfigRegistry configRegistry) {
        // The column index is fixed in the label, so all three settings must change together if
        // that column's index changes.
        configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new FilterRowTextCellEditor(),
                DisplayMode.NORMAL, "FILTER_COLUMN_8");

        // change mode for filter
        configRegistry.registerConfigAttribute(FilterRowConfigAttributes.TEXT_MATCHING_MODE,
                TextMatchingMode.REGULAR_EXPRESSION, DisplayMode.NORMAL, "FILTER_COLUMN_8");
        // change converter for filter
        configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER,
                new FilterRowRegularExpressionConverter(), DisplayMode.NORMAL, "FILTER_COLUMN_8");

        // With no display mode or label, this delimiter applies to every filter cell and separates
        // several terms typed into one filter text.
        configRegistry.registerConfigAttribute(FilterRowConfigAttributes.TEXT_DELIMITER, "&");
    }
}
