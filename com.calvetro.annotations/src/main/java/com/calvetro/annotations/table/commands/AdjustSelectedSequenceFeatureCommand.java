package com.calvetro.annotations.table.commands;

import org.eclipse.nebula.widgets.nattable.command.AbstractRowCommand;
import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;

/**
 * Asks the editor to adjust the coordinates of the feature in the given row. The row position is
 * converted on its way down, so the handler on the body data layer gets the row index.
 */
public class AdjustSelectedSequenceFeatureCommand extends AbstractRowCommand {

	public AdjustSelectedSequenceFeatureCommand(ILayer layer, int rowPosition) {
		super(layer, rowPosition);
	}

	protected AdjustSelectedSequenceFeatureCommand(AdjustSelectedSequenceFeatureCommand command) {
		super(command);
	}

	@Override
	public ILayerCommand cloneCommand() {
		return new AdjustSelectedSequenceFeatureCommand(this);
	}
}
