package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.dbmanager.dialogs.SingleFileToolComposite;
import com.calvetro.seqeditor.jobs.SplitByGapJob;

import java.io.File;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * Cuts every sequence of the file into sub-sequences of about N bases with a job, cutting only
 * where no N or lower-case base lies within the padding. The result, a file of the same name, goes
 * to the output folder or replaces the file.
 */
public class SplitSubsequenesOfSizeNComposite extends SingleFileToolComposite
{
	private Spinner sizeSpinner;
	private Spinner paddingSpinner;
	private Button replaceCheck;


	public SplitSubsequenesOfSizeNComposite(Composite parent, int style, File sequenceFile)
	{
		super(parent, style, sequenceFile, "Sub-sequences of size N");
		sizeSpinner = createSpinner("Size N:", 1, 100000);
		paddingSpinner = createSpinner("Padding:", 0, 10);
		replaceCheck = createCheck("Replace the file", false);
		// The job writes a file of the input's name, so its folder must be another one.
		createOutputRow(true, new File(sequenceFile.getAbsoluteFile().getParentFile(), outputName("_subsequences")));
		createRunButtons();
	}


	@Override
	protected void run()
	{
		final boolean replace = replaceCheck.getSelection();
		if (replace && !canReplaceFile())
		{
			return;
		}
		File outputFolder = getOutput();
		if (outputFolder == null)
		{
			return;
		}
		if (isSameFile(new File(outputFolder, sequenceFile.getName()), sequenceFile))
		{
			setStatus("The output folder must not be the folder of the file: the result has the file's name.");
			return;
		}
		scheduleJob(new SplitByGapJob(new File[] { sequenceFile }, sizeSpinner.getSelection(), paddingSpinner.getSelection(),
				outputFolder, replace), replace ? "Replaced " + sequenceFile : "Written to " + new File(outputFolder, sequenceFile.getName()),
				replace ? this::reloadSequenceFile : null);
	}
}
