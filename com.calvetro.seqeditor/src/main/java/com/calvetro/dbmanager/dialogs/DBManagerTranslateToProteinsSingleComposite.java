/*
 * Translates the editor's FASTA file into proteins, with the chosen genetic code and frames, into
 * one output file. The constructor stacks its rows in grid order; run() checks the frames and the
 * output, then hands both to TranslateToProteinsInFileTimeRunnable in a progress dialog.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.TranslateToProteinsInFileTimeRunnable;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Translates every sequence of the file in the chosen frames into one protein FASTA file, a
 * record per sequence and frame.
 */
public class DBManagerTranslateToProteinsSingleComposite extends SingleFileToolComposite
{

	public DBManagerTranslateToProteinsSingleComposite(Composite parent, int style, File sequenceFile,
			FastaFileFastaReaderTabComposite callbackComposite)
	{
		super(parent, style, sequenceFile, "Translate to proteins");
		setCallbackComposite(callbackComposite);
		createGeneticCodeRow();
		createFrameChecks();
		// The default output sits beside the input: /data/reads.fa gives
		// /data/reads_translated.fasta.
		createOutputRow(false, new File(sequenceFile.getAbsoluteFile().getParentFile(), outputName("_translated.fasta")));
		createRunButtons();
	}


	@Override
	protected void run()
	{
		List<Integer> frames = getFrames();
		if (frames.isEmpty())
		{
			setStatus("Choose at least one frame.");
			return;
		}
		File outputFile = getOutput();
		// getOutput has already put the reason in the status line.
		if (outputFile == null)
		{
			return;
		}
		if (runWithProgress(new TranslateToProteinsInFileTimeRunnable(getGeneticCode(), frames, sequenceFile, outputFile)))
		{
			setStatus("Proteins written to " + outputFile);
		}
	}
}
