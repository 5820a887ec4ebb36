/*
 * A workbench menu action for inferring sequence sizes in FASTA files; running it opens the
 * size-inference folder dialog on the workbench shell, and dispose is empty.
 */
package com.calvetro.seqeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerInferSizesFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeInferSequenceSizesAction extends Action implements ActionFactory.IWorkbenchAction {
	
	public TimeInferSequenceSizesAction() {
		setText("Infer sequence sizes in fasta files");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		// The dialog is parented on the workbench shell and opened; its return value is not read.
		DBManagerInferSizesFolderDialog dialog = new DBManagerInferSizesFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
	}

}
