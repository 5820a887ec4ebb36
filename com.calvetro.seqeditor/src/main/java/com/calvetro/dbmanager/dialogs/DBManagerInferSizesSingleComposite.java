package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.InferSequenceSizesRunnable;

import java.io.File;

import org.eclipse.swt.widgets.Composite;

/**
 * Writes the name and length of every sequence of the file, <base>_seqlen.csv, into the output
 * folder.
 */
public class DBManagerInferSizesSingleComposite extends SingleFileToolComposite
{

	public DBManagerInferSizesSingleComposite(Composite parent, int style, File sequenceFile)
	{
		super(parent, style, sequenceFile, "Sequence sizes");
		createOutputRow(true, sequenceFile.getAbsoluteFile().getParentFile());
		createRunButtons();
	}


	@Override
	protected void run()
	{
		File outputFolder = getOutput();
		if (outputFolder == null)
		{
			return;
		}
		// The runnable reads FASTA only; its FASTQ flag does nothing.
		if (runWithProgress(new InferSequenceSizesRunnable(new File[] { sequenceFile }, outputFolder, false)))
		{
			setStatus("Sizes written to " + new File(outputFolder, outputName("_seqlen.csv")));
		}
	}
}
