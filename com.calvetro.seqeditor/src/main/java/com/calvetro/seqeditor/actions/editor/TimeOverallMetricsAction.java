/*
 * A workbench menu action for overall metrics of nucleotide FASTA files; running it opens the
 * overall-metrics folder dialog on the workbench shell, and dispose is empty.
 */
package com.calvetro.seqeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerOverallMetricsFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeOverallMetricsAction extends Action implements ActionFactory.IWorkbenchAction {
	
	public TimeOverallMetricsAction() {
		setText("Overall metrics in nucleotide fasta files");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		// The dialog is parented on the workbench shell and opened; its return value is not read.
		DBManagerOverallMetricsFolderDialog dialog = new DBManagerOverallMetricsFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
	}

}
