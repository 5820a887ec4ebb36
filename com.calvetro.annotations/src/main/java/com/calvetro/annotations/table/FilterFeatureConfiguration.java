/*
 * Sets filter-row behaviour for the End, Start and Score columns, and builds each filter label
 * from the column's index in the accessor. End and Start filters use an integer display converter
 * and Score filters use a double converter. All three columns match filter text as regular
 * expressions, and one "&" delimiter covers every filter cell. The accessor must know all three
 * names when configureRegistry runs.
 */
package com.calvetro.annotations.table;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultDoubleDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultIntegerDisplayConverter;
import org.eclipse.nebula.widgets.nattable.filterrow.TextMatchingMode;
import org.eclipse.nebula.widgets.nattable.filterrow.config.FilterRowConfigAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;

public class FilterFeatureConfiguration extends AbstractRegistryConfiguration {

    /**
     * Used only to turn the names "End", "Start" and "Score" into column indices for the filter
     * labels.
     */
    AnnotatedFeatureModelColumnAccessor columnPropertyAccessor;

    public FilterFeatureConfiguration(AnnotatedFeatureModelColumnAccessor columnPropertyAccessor) {
        this.columnPropertyAccessor = columnPropertyAccessor;
    }

    @Override
    public void configureRegistry(IConfigRegistry configRegistry) {
        // The label is the prefix plus the index; if getColumnIndex("End") returns 3, these
        // settings attach to FILTER_COLUMN_3.
        configRegistry.registerConfigAttribute(FilterRowConfigAttributes.FILTER_DISPLAY_CONVERTER,
                new DefaultIntegerDisplayConverter(), DisplayMode.NORMAL,
                "FILTER_COLUMN_" + columnPropertyAccessor.getColumnIndex("End"));

        configRegistry.registerConfigAttribute(FilterRowConfigAttributes.TEXT_MATCHING_MODE,
                TextMatchingMode.REGULAR_EXPRESSION, DisplayMode.NORMAL,
                "FILTER_COLUMN_" + columnPropertyAccessor.getColumnIndex("End"));

        configRegistry.registerConfigAttribute(FilterRowConfigAttributes.FILTER_DISPLAY_CONVERTER,
                new DefaultIntegerDisplayConverter(), DisplayMode.NORMAL,
                "FILTER_COLUMN_" + columnPropertyAccessor.getColumnIndex("Start"));

        configRegistry.registerConfigAttribute(FilterRowConfigAttributes.TEXT_MATCHING_MODE,
                TextMatchingMode.REGULAR_EXPRESSION, DisplayMode.NORMAL,
                "FILTER_COLUMN_" + columnPropertyAccessor.getColumnIndex("Start"));

        // The double converter lets decimal filter text such as 0.5 convert for the Score column,
        // where Start and End take integers.
        configRegistry.registerConfigAttribute(FilterRowConfigAttributes.FILTER_DISPLAY_CONVERTER,
                new DefaultDoubleDisplayConverter(), DisplayMode.NORMAL,
                "FILTER_COLUMN_" + columnPropertyAccessor.getColumnIndex("Score"));

        configRegistry.registerConfigAttribute(FilterRowConfigAttributes.TEXT_MATCHING_MODE,
                TextMatchingMode.REGULAR_EXPRESSION, DisplayMode.NORMAL,
                "FILTER_COLUMN_" + columnPropertyAccessor.getColumnIndex("Score"));

        // Registered once without a label, so the "&" delimiter holds for all filter cells, not
        // just these three columns.
        configRegistry.registerConfigAttribute(FilterRowConfigAttributes.TEXT_DELIMITER, "&");
    }
}
