/*
 * A workbench menu action for finding ORFs in FASTA files; running it opens the ORF-finding folder
 * dialog on the workbench shell, and dispose is empty.
 */
package com.calvetro.seqeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerFindORFsFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeFindOrfsAction extends Action implements ActionFactory.IWorkbenchAction {
	
	public TimeFindOrfsAction() {
		setText("Find ORFs in fasta files");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		// The dialog is parented on the workbench shell and opened; its return value is not read.
		DBManagerFindORFsFolderDialog dialog = new DBManagerFindORFsFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
	}

}
