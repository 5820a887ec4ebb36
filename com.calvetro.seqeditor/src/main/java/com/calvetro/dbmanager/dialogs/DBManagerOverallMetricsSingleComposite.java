/*
 * Single-file panel that runs OverallMetricsRunnable on the shown file alone and names the report
 * in the status line.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.OverallMetricsRunnable;

import java.io.File;

import org.eclipse.swt.widgets.Composite;

/**
 * Writes the assembly metrics report of the file, <base>_metrics.txt, into the output folder.
 */
public class DBManagerOverallMetricsSingleComposite extends SingleFileToolComposite
{

	public DBManagerOverallMetricsSingleComposite(Composite parent, int style, File sequenceFile)
	{
		super(parent, style, sequenceFile, "Overall metrics");
		createOutputRow(true, sequenceFile.getAbsoluteFile().getParentFile());
		createRunButtons();
	}


	@Override
	protected void run()
	{
		// A null output ends the run without setting any status here.
		File outputFolder = getOutput();
		if (outputFolder == null)
		{
			return;
		}
		if (runWithProgress(new OverallMetricsRunnable(new File[] { sequenceFile }, outputFolder)))
		{
			// The status is set only when runWithProgress returns true.
			setStatus("Metrics written to " + new File(outputFolder, outputName("_metrics.txt")));
		}
	}
}
