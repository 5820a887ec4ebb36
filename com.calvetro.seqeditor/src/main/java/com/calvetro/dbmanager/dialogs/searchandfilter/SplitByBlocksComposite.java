/*
 * Splits the editor's FASTA file into numbered files, each holding a chosen number of sequences.
 * SplitByBlocksRunnable writes them into the output folder, which defaults to the input's own
 * folder.
 */
package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.dbmanager.dialogs.SingleFileToolComposite;
import com.calvetro.dbmanager.runnables.SplitByBlocksRunnable;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * Splits the file into files of N sequences each, <base>_1, <base>_2 ..., in the output folder.
 */
public class SplitByBlocksComposite extends SingleFileToolComposite
{
	private Spinner sequencesPerFileSpinner;


	public SplitByBlocksComposite(Composite parent, int style, File sequenceFile)
	{
		super(parent, style, sequenceFile, "Split in blocks");
		// At least 1: the runnable divides by it.
		sequencesPerFileSpinner = createSpinner("Sequences per file:", 1, 1000);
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
		// The runnable takes an array of inputs; this panel passes only its own file.
		if (runWithProgress(new SplitByBlocksRunnable(new File[] { sequenceFile }, outputFolder,
				sequencesPerFileSpinner.getSelection())))
		{
			// Names only the first file: genes.fasta written to /out gives /out/genes_1.fasta.
			setStatus("Written to " + new File(outputFolder, outputName("_1.") + FilenameUtils.getExtension(sequenceFile.getName()))
					+ " and the following numbers");
		}
	}
}
