/*
 * Dialog that adds a minimum ORF length and a translation option to the genetic-code and frame
 * options of its base, then builds one FindOrfsInFolderTimeRunnable for all files, wrapped by
 * reportWhenDone.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.FindOrfsInFolderTimeRunnable;

import java.io.File;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * ORFs > Find ORFs in fasta files: writes the ORFs of each file as <base>_orfs.<ext> and, when
 * asked, their translations as <base>_orfs_aa.<ext>.
 */
public class DBManagerFindORFsFolderDialog extends GeneticCodeFolderDialog {

	private Spinner minLength;
	private Button translate;

	public DBManagerFindORFsFolderDialog(Shell parentShell) {
		super(parentShell, "Find ORFs", "Find the open reading frames of nucleotide FASTA files.", 6);
	}

	@Override
	protected void createOptions(Composite parent) {
		// Called first so that the base's genetic-code and frame widgets appear above these.
		super.createOptions(parent);
		minLength = createSpinner(parent, "Minimum length (nt):", 0, 1000000, 90);
		translate = createChoice(parent, SWT.CHECK, "Also write the ORFs translated to proteins", false);
	}

	@Override
	protected Object createWork(File[] files, File outputFolder) {
		// A null from getFrames aborts the work, and createWork then returns null as well.
		List<Integer> frames = getFrames();
		if (frames == null)
			return null;
		return reportWhenDone(new FindOrfsInFolderTimeRunnable(geneticCode, minLength.getSelection(),
				translate.getSelection(), frames, files, outputFolder), "Find ORFs", outputFolder);
	}
}
