/*
 * Runs AdjustSelectedSequenceFeatureCommand on the body data layer: it looks up the row object and
 * hands it to the viewer's current provider for a coordinate edit.
 */
package com.calvetro.annotations.table.commands;

import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotatedProvider;
import com.calvetro.midlelayer.IAnnotationViewer;

import org.eclipse.nebula.widgets.nattable.command.AbstractLayerCommandHandler;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;

/**
 * Registered on the body data layer: opens the coordinate edit of the viewer's provider for the
 * feature in the command's row. Group rows are ignored.
 */
public class AdjustSelectedSequenceFeatureCommandHandler extends AbstractLayerCommandHandler<AdjustSelectedSequenceFeatureCommand> {

	private final IRowDataProvider<?> bodyDataProvider;
	private final IAnnotationViewer viewer;

	public AdjustSelectedSequenceFeatureCommandHandler(IRowDataProvider<?> bodyDataProvider, IAnnotationViewer viewer) {
		this.bodyDataProvider = bodyDataProvider;
		this.viewer = viewer;
	}

	@Override
	public Class<AdjustSelectedSequenceFeatureCommand> getCommandClass() {
		return AdjustSelectedSequenceFeatureCommand.class;
	}

	@Override
	protected boolean doCommand(AdjustSelectedSequenceFeatureCommand command) {
		// The viewer is asked for its provider each time the command runs, so a change of provider
		// after registration is taken into account.
		Object row = bodyDataProvider.getRowObject(command.getRowPosition());
		IAnnotatedProvider provider = viewer.getActiveAnnotatedProvider();
		if (row instanceof IAnnotatedFeature && provider != null) {
			provider.editAnnotationCoordinate((IAnnotatedFeature) row);
		}
		// The method returns true even when nothing was done, so the command is consumed and goes
		// no further.
		return true;
	}
}
