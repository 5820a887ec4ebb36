/*
 * Closes the file explorer view through WorkspaceUtils, and does nothing when the view is not open
 * or no page is active.
 */
package com.calvetro.e3utils.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Directory > Hide directory: closes the file explorer.
 */
public class DirectoryHideAction extends Action implements ActionFactory.IWorkbenchAction {

	public DirectoryHideAction() {
		setText("Hide directory");
	}

	@Override
	public void run() {
		// Reads FileExplorerBasic.ID when run, so an id that the application set is used.
		WorkspaceUtils.hideView(FileExplorerBasic.ID);
	}

	@Override
	public void dispose() {
	}
}
