/*
 * A menu action that opens a FilesToFolderDialog offering three radio modes (reverse, complement,
 * reverse complement) and a check box for replacing the input files. createWork passes the chosen
 * files, the output folder, the mode and the check box state to an OrientationRunnable.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.FilesToFolderDialog;
import com.calvetro.dbmanager.runnables.OrientationRunnable;
import com.calvetro.e3utils.WorkspaceUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Sequences > Orientation and geometry: reverses, complements or reverse-complements the sequences
 * of FASTA files into <base>_reverse.<ext>, _complement or _reversecomplement, or over the inputs.
 */
public class OrientationFolderAction extends Action implements ActionFactory.IWorkbenchAction {

	public OrientationFolderAction() {
		setText("Reverse/complement sequences in fasta files");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		// A new dialog is built on the workspace shell for each run, so no choice carries over
		// from one run to the next.
		new OrientationDialog(WorkspaceUtils.getShell()).open();
	}

	private static class OrientationDialog extends FilesToFolderDialog {

		/**
		 * Both fields are set in createOptions and read in createWork, so createOptions must run
		 * first.
		 */
		private Button[] modes;
		private Button overwrite;

		OrientationDialog(Shell parentShell) {
			super(parentShell, "Orientation", "Reverse, complement or reverse-complement FASTA files.");
		}

		@Override
		protected void createOptions(Composite parent) {
			// The order is that of MODE_REVERSE, MODE_COMPLEMENT, MODE_REVERSE_COMPLEMENT.
			modes = new Button[] { createChoice(parent, SWT.RADIO, "Reverse", false),
					createChoice(parent, SWT.RADIO, "Complement", false),
					createChoice(parent, SWT.RADIO, "Reverse complement", true) };
			// The check box is separate from the radio choices, and it is off by default.
			overwrite = createChoice(parent, SWT.CHECK, "Replace the input files", false);
		}

		@Override
		protected Object createWork(File[] files, File outputFolder) {
			// If no button is selected, the mode stays reverse complement. Otherwise the index of
			// the last selected button becomes the mode, so choosing "Complement" passes 1.
			int mode = OrientationRunnable.MODE_REVERSE_COMPLEMENT;
			for (int i = 0; i < modes.length; i++)
				if (modes[i].getSelection())
					mode = i;
			// The output folder is passed even when the replace box is checked.
			return new OrientationRunnable(files, outputFolder, mode, overwrite.getSelection());
		}
	}
}
