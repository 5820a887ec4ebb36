/*
 * A workbench menu action for removing or masking sequences; running it opens the curation
 * mask-repeats folder dialog on the workbench shell, and dispose is empty.
 */
package com.calvetro.seqeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerCurationMaskRepeatsDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class CurationMaskPercentageAction extends Action implements ActionFactory.IWorkbenchAction {
	
	public CurationMaskPercentageAction() {
		setText("Remove/mask sequences");
	}
	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		// The dialog is parented on the workbench shell and opened; its return value is not read.
		DBManagerCurationMaskRepeatsDialog dialog = new DBManagerCurationMaskRepeatsDialog(WorkspaceUtils.getShell());
		dialog.open();
	}
	

}
