/*
 * A workbench action that only sets its restriction menu text; run and dispose both have empty
 * bodies, so choosing it has no effect.
 */
package com.calvetro.seqeditor.actions.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class MotifsRestrictionAction extends Action implements ActionFactory.IWorkbenchAction {
	
	public MotifsRestrictionAction() {
		setText("Sequence restriction in fasta files");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
	}

}
