/*
 * A workbench action that only sets its primer/probe menu text; run and dispose both have empty
 * bodies, so choosing it has no effect.
 */
package com.calvetro.seqeditor.actions.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class MotifsPrimersAction extends Action implements ActionFactory.IWorkbenchAction {
	
	public MotifsPrimersAction() {
		setText("Sequence primers/probes in fasta files");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
	}

}
