/*
 * A workbench menu action for removing or masking motifs; running it opens the motif-finding
 * folder dialog on the workbench shell, and dispose is empty.
 */
package com.calvetro.seqeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerFindMotifFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class CurationRemoveMaskMotifsAction extends Action implements ActionFactory.IWorkbenchAction {
	
	public CurationRemoveMaskMotifsAction() {
		setText("Remove or mask motifs in fasta files");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		// The dialog is parented on the workbench shell and opened; its return value is not read.
		DBManagerFindMotifFolderDialog dialog = new DBManagerFindMotifFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
	}

}
