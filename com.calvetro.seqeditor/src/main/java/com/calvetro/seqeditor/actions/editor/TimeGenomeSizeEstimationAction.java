/*
 * A workbench action that only sets its genome-size menu text; run and dispose both have empty
 * bodies, so choosing it has no effect.
 */
package com.calvetro.seqeditor.actions.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeGenomeSizeEstimationAction extends Action implements ActionFactory.IWorkbenchAction {
	
	public TimeGenomeSizeEstimationAction() {
		setText("K-mer based genome size estimation");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
	}

}
