package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.InferSequenceSizesRunnable;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Statistics > Infer sequence sizes in fasta files: writes <base>_seqlen.csv, the name and length
 * of every sequence.
 */
public class DBManagerInferSizesFolderDialog extends FilesToFolderDialog {

	public DBManagerInferSizesFolderDialog(Shell parentShell) {
		super(parentShell, "Infer sequence sizes", "Write the length of every sequence of FASTA files.");
	}

	@Override
	protected void createOptions(Composite parent) {
	}

	@Override
	protected Object createWork(File[] files, File outputFolder) {
		return new InferSequenceSizesRunnable(files, outputFolder, false);
	}
}
