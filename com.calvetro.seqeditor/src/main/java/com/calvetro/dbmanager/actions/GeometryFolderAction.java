/*
 * A menu action that opens a FilesToFolderDialog asking whether to turn DNA into RNA or RNA into
 * DNA. The dialog subclass adds two radio buttons in createOptions. createWork then builds a
 * GeometryRunnable from the chosen files, the output folder and the mode read from those buttons.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.FilesToFolderDialog;
import com.calvetro.dbmanager.runnables.GeometryRunnable;
import com.calvetro.e3utils.WorkspaceUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Sequences > Orientation and geometry: turns the DNA of FASTA files into RNA (<base>_rna.<ext>) or
 * the RNA into DNA (<base>_dna.<ext>).
 */
public class GeometryFolderAction extends Action implements ActionFactory.IWorkbenchAction {

	public GeometryFolderAction() {
		setText("DNA/RNA conversion in fasta files");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		// A new dialog is built on the workspace shell for each run, so no choice carries over
		// from one run to the next.
		new GeometryDialog(WorkspaceUtils.getShell()).open();
	}

	private static class GeometryDialog extends FilesToFolderDialog {

		/**
		 * Only the "RNA to DNA" button is kept. createWork reads just this one, and if it is not
		 * selected the result is MODE_RNA. The field is set in createOptions, so createOptions
		 * must run before createWork.
		 */
		private Button toDna;

		GeometryDialog(Shell parentShell) {
			super(parentShell, "DNA/RNA conversion", "Convert FASTA files between DNA and RNA.");
		}

		@Override
		protected void createOptions(Composite parent) {
			createChoice(parent, SWT.RADIO, "DNA to RNA", true);
			toDna = createChoice(parent, SWT.RADIO, "RNA to DNA", false);
		}

		@Override
		protected Object createWork(File[] files, File outputFolder) {
			// Selecting "RNA to DNA" gives MODE_DNA (the _dna outputs). Any other state gives
			// MODE_RNA.
			return new GeometryRunnable(files, outputFolder,
					toDna.getSelection() ? GeometryRunnable.MODE_DNA : GeometryRunnable.MODE_RNA);
		}
	}
}
