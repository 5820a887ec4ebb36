package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.FindMotifsInFileTimeRunnable;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Writes every exact, case-sensitive occurrence of a motif in the file's sequences to a
 * tab-separated file (sequence, motif, start, end; 1-based).
 */
public class DBManagerFindMotifsSingleComposite extends SingleFileToolComposite
{
	private Text motifText;


	public DBManagerFindMotifsSingleComposite(Composite parent, int style, File sequenceFile)
	{
		super(parent, style, sequenceFile, "Find motif");
		createLabel("Motif:");
		motifText = new Text(this, SWT.BORDER);
		motifText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		createOutputRow(false, new File(sequenceFile.getAbsoluteFile().getParentFile(), outputName("_motifs.tsv")));
		createRunButtons();
	}


	@Override
	protected void run()
	{
		String motif = motifText.getText().trim();
		if (motif.isEmpty())
		{
			setStatus("Enter a motif.");
			return;
		}
		File outputFile = getOutput();
		if (outputFile == null)
		{
			return;
		}
		// The runnable matches exactly; its similarity and partial-match arguments are not used.
		if (runWithProgress(new FindMotifsInFileTimeRunnable(sequenceFile, motif, 100, false, outputFile)))
		{
			setStatus("Matches written to " + outputFile);
		}
	}
}
