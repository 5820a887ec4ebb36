/*
 * Shows the program name and version from Constants in an information dialog, parented to the
 * workbench shell when there is one.
 */
package com.calvetro.e3utils.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.utils.Constants;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Help > About: shows the program's name and version.
 */
public class AboutAction extends Action implements ActionFactory.IWorkbenchAction {

	public AboutAction() {
		// Takes the workbench's standard About id.
		setId(ActionFactory.ABOUT.getId());
		// The '&' makes A the mnemonic.
		setText("&About");
	}

	@Override
	public void run() {
		MessageDialog.openInformation(WorkspaceUtils.getShell(), "About",
				Constants.MODULE_NAME + " v" + Constants.APP_VERSION);
	}

	@Override
	public void dispose() {
	}
}
