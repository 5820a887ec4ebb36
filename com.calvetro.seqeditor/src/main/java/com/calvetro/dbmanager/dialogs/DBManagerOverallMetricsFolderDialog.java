package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.OverallMetricsRunnable;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Statistics > Overall metrics in nucleotide fasta files: writes the assembly report of each file
 * as <base>_metrics.txt.
 */
public class DBManagerOverallMetricsFolderDialog extends FilesToFolderDialog {

	public DBManagerOverallMetricsFolderDialog(Shell parentShell) {
		super(parentShell, "Overall metrics", "Write the assembly metrics of nucleotide FASTA files.");
	}

	@Override
	protected void createOptions(Composite parent) {
	}

	@Override
	protected Object createWork(File[] files, File outputFolder) {
		return new OverallMetricsRunnable(files, outputFolder);
	}
}
