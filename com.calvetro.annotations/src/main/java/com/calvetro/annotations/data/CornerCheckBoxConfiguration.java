/*
 * Makes the grid's corner cell a checkbox. Cells labelled "corner_checked" get a checkbox painter
 * and a checkbox editor, and a left double-click on such a painter in the corner flips the boolean
 * at cell 0,0 of the given corner data layer and refreshes the table. This class only registers
 * settings for the label; it does not attach the label to any cell.
 */
package com.calvetro.annotations.data;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.events.MouseEvent;

class CornerCheckBoxConfiguration extends AbstractRegistryConfiguration {

	public CornerCheckBoxConfiguration(final DataLayer cornerDataLayer) {
		super();
		this.cornerDataLayer = cornerDataLayer;
	}

	private final DataLayer cornerDataLayer;

	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {
		// Cell
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(),
				DisplayMode.SELECT, "corner_checked");
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(),
				DisplayMode.NORMAL, "corner_checked");

		// Edit start the CheckBox Editor
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new CheckBoxCellEditor(),
				DisplayMode.EDIT, "corner_checked");

		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(),
				DisplayMode.NORMAL, "corner_checked");
	}

	@Override
	public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		// The matcher fires only when the clicked corner cell is drawn by a CheckBoxPainter, so
		// the toggle depends on the painter registered for the label.
		uiBindingRegistry.registerDoubleClickBinding(new CellPainterMouseEventMatcher(GridRegion.CORNER, MouseEventMatcher.LEFT_BUTTON, CheckBoxPainter.class),
				new IMouseAction() {
					@Override
					public void run(NatTable natTable, MouseEvent event) {

						// The corner provider must return a Boolean at 0,0; a null there makes the
						// unboxing cast throw.
						boolean isChecked = (boolean) cornerDataLayer.getDataProvider().getDataValue(0, 0);

						// reverse the current checked state
						cornerDataLayer.getDataProvider().setDataValue(0, 0, !isChecked);
						// Repaints so the flipped state shows at once.
						natTable.refresh();
					}
				});
	}
}
