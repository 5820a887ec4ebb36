/*
 * Adds the menu action that opens a FilesToFolderDialog for joining files. The dialog's own
 * options are an output file name and a delete choice. createWork checks the name against the
 * inputs and asks before replacing an existing file. It then returns either a JoinFilesJob, which
 * deletes the inputs, or a JoinFilesRunnable. A null return stops the join.
 */
package com.calvetro.seqeditor.actions.management;

import com.calvetro.dbmanager.dialogs.FilesToFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.seqeditor.jobs.management.JoinFilesJob;
import com.calvetro.seqeditor.jobs.management.JoinFilesRunnable;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Sequences > Filter and sort > Join sequence files: writes the files one after the other, in the
 * order listed, into one file of the output folder, and can delete them afterwards.
 */
public class ManagementJoinSeqsAction extends Action implements ActionFactory.IWorkbenchAction {

	public ManagementJoinSeqsAction() {
		setText("Join sequence files");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		// Each run opens a new dialog, so the name and delete choice start from their defaults
		// every time.
		new JoinDialog(WorkspaceUtils.getShell()).open();
	}

	private static class JoinDialog extends FilesToFolderDialog {

		private Text name;
		private Button delete;

		JoinDialog(Shell parentShell) {
			super(parentShell, "Join sequence files", "Join sequence files into one.");
		}

		@Override
		protected void createOptions(Composite parent) {
			// Two grid cells per row: the label and the name field, then an empty label so the
			// checkbox lines up under the field.
			new Label(parent, SWT.NONE).setText("Output file name:");
			name = new Text(parent, SWT.BORDER);
			name.setText("joined.fasta");
			name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			new Label(parent, SWT.NONE);
			delete = createChoice(parent, SWT.CHECK, "Delete the input files afterwards", false);
		}

		@Override
		protected Object createWork(File[] files, File outputFolder) {
			// Made absolute so it compares equal to an input given by the same absolute path. For
			// example, "joined.fasta" in folder /data becomes /data/joined.fasta.
			File out = new File(outputFolder, name.getText().trim()).getAbsoluteFile();
			for (File f : files)
				if (name.getText().trim().isEmpty() || f.getAbsoluteFile().equals(out)) {
					setErrorMessage("Enter an output file name that is not one of the inputs.");
					return null;
				}
			// Both replace an older file of that name.
			if (out.exists() && !MessageDialog.openQuestion(getShell(), "Join sequence files", out.getName()
					+ " exists. Replace it?"))
				return null;
			// The JoinFilesJob is built with true so that the inputs are deleted after the join.
			if (delete.getSelection())
				return new JoinFilesJob("Join files", files, out.getPath(), true);
			// Without deletion, a JoinFilesRunnable joins the files and leaves the inputs in
			// place.
			return new JoinFilesRunnable(files, out);
		}
	}
}
