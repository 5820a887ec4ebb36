/*
 * A workbench menu action for translating nucleotide FASTA files; running it opens the
 * translate-to-proteins folder dialog on the workbench shell, and dispose is empty.
 */
package com.calvetro.seqeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerTranslateToProteinsFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeTranslateToProteinsAction extends Action implements ActionFactory.IWorkbenchAction {
	
	public TimeTranslateToProteinsAction() {
		setText("Translate nucleotide sequences in fasta files");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		// The dialog is parented on the workbench shell and opened; its return value is not read.
		DBManagerTranslateToProteinsFolderDialog dialog = new DBManagerTranslateToProteinsFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
	}

}
