/*
 * Opens the file explorer when a workspace folder is stored; otherwise runs DirectorySelectAction,
 * which asks for one and then shows the view itself.
 */
package com.calvetro.e3utils.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.utils.Constants;
import com.calvetro.utils.PreferenceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Directory > Show directory: opens the file explorer, asking for a directory first when none
 * has been chosen.
 */
public class DirectoryShowAction extends Action implements ActionFactory.IWorkbenchAction {

	public DirectoryShowAction() {
		setText("Show directory");
	}

	@Override
	public void run() {
		String workspace = PreferenceManager.getInstance().get(Constants.PREFERENCES_WORKSPACE, "");
		// Treats a null from the store like an empty value.
		if (workspace == null || workspace.isEmpty()) {
			// If the user cancels the dialog, the explorer stays closed.
			new DirectorySelectAction().run();
			return;
		}
		try {
			// A view that is already open is only activated; its tree is not re-rooted here.
			WorkspaceUtils.showView(FileExplorerBasic.ID);
		} catch (PartInitException e) {
			MessageDialog.openError(WorkspaceUtils.getShell(), "Show directory",
					"Cannot open the file explorer: " + e.getMessage());
		}
	}

	@Override
	public void dispose() {
	}
}
