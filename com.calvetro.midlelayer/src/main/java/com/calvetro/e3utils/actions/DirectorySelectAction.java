/*
 * Asks for a directory, saves it as the workspace preference, then shows the file explorer and
 * roots its tree there. Cancelling changes nothing.
 */
package com.calvetro.e3utils.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.utils.Constants;
import com.calvetro.utils.PreferenceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Directory > Select directory: asks for the working folder, stores it as the workspace
 * preference and shows it in the file explorer.
 */
public class DirectorySelectAction extends Action implements ActionFactory.IWorkbenchAction {

	public DirectorySelectAction() {
		setText("Select directory...");
	}

	@Override
	public void run() {
		PreferenceManager preferences = PreferenceManager.getInstance();
		DirectoryDialog dialog = new DirectoryDialog(WorkspaceUtils.getShell());
		dialog.setText("Select directory");
		// Opens at the stored folder, or at the user's home directory when none is stored.
		dialog.setFilterPath(preferences.get(Constants.PREFERENCES_WORKSPACE, System.getProperty("user.home")));
		String directory = dialog.open();
		// Null means the dialog was cancelled, so neither the preference nor the view is touched.
		if (directory == null)
			return;
		// Stored before the view is shown because updateInput reads the folder back from the
		// preferences.
		preferences.put(Constants.PREFERENCES_WORKSPACE, directory);
		try {
			IViewPart view = WorkspaceUtils.showView(FileExplorerBasic.ID);
			// An already open view does not reread the preference on its own, so its input is
			// reset here.
			if (view instanceof FileExplorerBasic)
				((FileExplorerBasic) view).updateInput();
		} catch (PartInitException e) {
			// Reached when there is no page or the view cannot be created; the new directory stays
			// saved.
			MessageDialog.openError(WorkspaceUtils.getShell(), "Select directory",
					"Cannot open the file explorer: " + e.getMessage());
		}
	}

	@Override
	public void dispose() {
	}
}
