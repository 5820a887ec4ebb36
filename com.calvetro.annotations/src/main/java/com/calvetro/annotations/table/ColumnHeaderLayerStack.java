/*
 * Builds the table's column header. The stack runs from a data layer over the column accessor,
 * through a ColumnHeaderLayer tied to the body, a SortHeaderLayer over the body's sorted list, and
 * a filter row over the body's filter list. The filter-row composite becomes this transform's
 * underlying layer. Each header cell also gets a checkbox on its left, drawn from the ColumnInfo
 * selected flag and toggled by a left click that goes through an UpdateDataCommand handler. The
 * theme and sort configurations are only stored in public fields, so the caller has to add them to
 * the NatTable.
 */
package com.calvetro.annotations.table;

import com.calvetro.annotations.data.AttributesColumnHeaderDataProvider;
import com.calvetro.midlelayer.IAnnotatedFeature;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.edit.action.MouseEditAction;
import org.eclipse.nebula.widgets.nattable.edit.command.UpdateDataCommand;
import org.eclipse.nebula.widgets.nattable.edit.command.UpdateDataCommandHandler;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsSortModel;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.filterrow.DefaultGlazedListsStaticFilterStrategy;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowHeaderComposite;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultColumnHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.LayerUtil;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.CellVisualChangeEvent;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.BeveledBorderDecorator;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.CellPainterDecorator;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.sort.config.SingleClickSortConfiguration;
import org.eclipse.nebula.widgets.nattable.sort.painter.SortableHeaderTextPainter;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.util.CellEdgeEnum;
import org.eclipse.swt.events.MouseEvent;

public class ColumnHeaderLayerStack extends AbstractLayerTransform {
	
	/**
	 * A single painter shared by the column-label and sort configurations, so the checkbox stays
	 * visible whatever the sort or selection state.
	 */
	public final ICellPainter headerPainter;
	/**
	 * Registers the checkbox painter per column label and the checkbox click binding.
	 */
	public AbstractRegistryConfiguration columnNatTableThemeConfiguration;

	
	AttributesColumnHeaderDataProvider columnHeaderDataProvider;
    DataLayer columnHeaderDataLayer;
    ILayer columnHeaderLayer;

    FilterRowHeaderComposite<IAnnotatedFeature> filterRowHeaderLayer;
    DefaultGlazedListsStaticFilterStrategy<IAnnotatedFeature> filterStrategy;
	/**
	 * Sort configuration built with the checkbox painter; it also re-registers the checkbox
	 * binding.
	 */
	public SingleClickSortConfiguration sortConfiguration;  
	/**
	 * The body stack must already provide its selection layer, sorted list, filter list and body
	 * data layer, and configRegistry is shared with the sort model and filter strategy.
	 */
	public ColumnHeaderLayerStack(final AnnotatedFeatureModelColumnAccessor columnPropertyAccessor, final BodyLayerStack bodyLayerStack, ConfigRegistry configRegistry) {
		
        // build the column header layer
        columnHeaderDataProvider =
                new AttributesColumnHeaderDataProvider(columnPropertyAccessor);
                
        columnHeaderDataLayer =
                new DefaultColumnHeaderDataLayer(columnHeaderDataProvider);
        columnHeaderDataLayer.setDefaultRowHeight(30);
        // The body acts as the horizontal dependency, so header columns follow body column
        // positions, and the selection layer lets headers of selected columns be highlighted.
        columnHeaderLayer =
                new ColumnHeaderLayer(
                        columnHeaderDataLayer,
                        bodyLayerStack,
                        bodyLayerStack.getSelectionLayer());
        
        // Data Layer
        
        
        columnHeaderDataLayer.setConfigLabelAccumulator(new ColumnLabelAccumulator());
        
        // sorting
        
        SortHeaderLayer<IAnnotatedFeature > sortHeaderLayer = new SortHeaderLayer<IAnnotatedFeature >(columnHeaderLayer,
                new GlazedListsSortModel(bodyLayerStack.getSortedList(), columnPropertyAccessor, configRegistry, columnHeaderDataLayer), false);
        
        // filtering
        filterStrategy=new DefaultGlazedListsStaticFilterStrategy(bodyLayerStack.getFilterList(), columnPropertyAccessor, configRegistry);
        // Stacks the filter row under the sort header, taking the column count from the header
        // data provider.
        filterRowHeaderLayer = new FilterRowHeaderComposite(filterStrategy, sortHeaderLayer, columnHeaderDataLayer.getDataProvider(), configRegistry);
        
		setUnderlyingLayer(filterRowHeaderLayer);
		
		// need to override in order to pass through commands
		columnHeaderDataLayer.registerCommandHandler(new UpdateDataCommandHandler(columnHeaderDataLayer) {

			@Override
			protected boolean doCommand(UpdateDataCommand command) {
				int columnPosition = command.getColumnPosition();
				int rowPosition = command.getRowPosition();
				
				// The base handler writes the value into the header data layer; only on success is
				// a CellVisualChangeEvent fired through the body data layer, naming the header
				// layer and the captured position.
				if (super.doCommand(command)) {
					
					
					bodyLayerStack.getBodyDataLayer().fireLayerEvent(new CellVisualChangeEvent(columnHeaderDataLayer, columnPosition, rowPosition));
					return true;
				} else {
					return false;
				}
			}
		});

		
		
		// Takes its checked state from the column's ColumnInfo.isSelected, by column index, rather
		// than from the cell's data value.
		CheckBoxPainter columnHeaderCheckBoxPainter = new CheckBoxPainter(false) {

			@Override
			protected Boolean convertDataType(ILayerCell cell, IConfigRegistry configRegistry) {
				return columnHeaderDataProvider.getColumnInfo(cell.getColumnIndex()).isSelected();
			}
		};
		
		
		// -- THEME
		ModernNatTableThemeConfiguration theme=new ModernNatTableThemeConfiguration();
		// NatTable 2 leaves a theme's painters null until createPainterInstances; this theme is never registered.
		theme.createPainterInstances();
		// A re-usable painter for column and row header cells
		headerPainter= 
				
				new BeveledBorderDecorator(
						new CellPainterDecorator( 
								new SortableHeaderTextPainter(theme.cHeaderCellPainter)
								, CellEdgeEnum.LEFT
								,columnHeaderCheckBoxPainter
								));
				
		
		// Captured by the anonymous configuration below; while it is true, every column gets the
		// checkbox painter and the sort configuration is the custom one.
		boolean addCheckColumns=true;
		
		 columnNatTableThemeConfiguration =new AbstractRegistryConfiguration() {
				
				@Override
				public void configureRegistry(IConfigRegistry configRegistry) {


					
					if (addCheckColumns) {
						// The column count is read when the registry is configured; for example, 3
						// columns give 9 registrations (3 display modes each).
						for (int i = 0; i < columnHeaderDataProvider.getColumnCount(); i++) {
								configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, headerPainter, DisplayMode.NORMAL, "COLUMN_" + i);
								configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, headerPainter, DisplayMode.SELECT, "COLUMN_" + i);
								configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, headerPainter, DisplayMode.SELECT_HOVER, "COLUMN_" + i);
							
							
						} 
						
					}

				}

				@Override
				public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {

					
					// Registered as the first single-click binding so it is checked before others;
					// it fires only for a left click inside the checkbox area of a COLUMN_HEADER
					// cell.
					uiBindingRegistry.registerFirstSingleClickBinding(
							new CellPainterMouseEventMatcher(
									"COLUMN_HEADER",
									MouseEventMatcher.LEFT_BUTTON, 
									columnHeaderCheckBoxPainter),
							new MouseEditAction() {

								@Override
								public void run(NatTable natTable, MouseEvent event) {
									int sourceColumnPosition = natTable.getColumnPositionByX(event.x);
									// Converts the table's column position to the header data
									// layer's position, which selects the ColumnInfo to toggle.
									int columnPosition = LayerUtil.convertColumnPosition(natTable, sourceColumnPosition, columnHeaderDataLayer);
									boolean currentState = columnHeaderDataProvider.getColumnInfo(columnPosition).isSelected();
									// Sends the negated state for row 0, so the overridden handler
									// above updates the value and fires the change event.
									columnHeaderDataLayer.doCommand(new UpdateDataCommand(columnHeaderDataLayer, columnPosition, 0, !currentState));
								}
							});
					}

				};
				
				if(!addCheckColumns)
				{
					sortConfiguration=new SingleClickSortConfiguration();
				}
				else {
					 // Uses the checkbox-carrying painter for sorted header cells as well.
					 sortConfiguration=new SingleClickSortConfiguration(this.headerPainter)
						{
							
							@Override
							public void configureRegistry(IConfigRegistry configRegistry) {

								super.configureRegistry(configRegistry);
								// Adds the painter for the selected display mode of the sort
								// labels, so selected sorted columns keep their checkbox.
								configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, headerPainter, DisplayMode.SELECT, "SORT_DOWN");
								configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, headerPainter, DisplayMode.SELECT, "SORT_UP");
							}

							@Override
							public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
								super.configureUiBindings(uiBindingRegistry);
								// The sort click is registered first for the whole header, so the
								// checkbox click is registered again ahead of it.
								columnNatTableThemeConfiguration.configureUiBindings(uiBindingRegistry);
							}
						};
				}
        
	}


	public AttributesColumnHeaderDataProvider getColumnHeaderDataProvider() {
		return columnHeaderDataProvider;
	}
	
	public FilterRowHeaderComposite getFilterRowHeaderLayer()
	{
		return filterRowHeaderLayer;
	}
	
	/**
	 * Exposes the static filter strategy bound to the body's filter list.
	 */
	public DefaultGlazedListsStaticFilterStrategy<IAnnotatedFeature> getFilterStrategy() {
		return filterStrategy;
	}
}
