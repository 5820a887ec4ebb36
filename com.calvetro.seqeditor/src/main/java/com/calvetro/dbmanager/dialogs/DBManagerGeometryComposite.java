/*
 * Single-file panel that converts the shown file between DNA and RNA with GeometryRunnable, then
 * reports the written file in the status line.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.GeometryRunnable;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Writes the file's sequences converted from DNA to RNA (<base>_rna) or from RNA to DNA
 * (<base>_dna) into the output folder.
 */
public class DBManagerGeometryComposite extends SingleFileToolComposite
{
	private Button toRnaRadio;


	public DBManagerGeometryComposite(Composite parent, int style, File sequenceFile)
	{
		super(parent, style, sequenceFile, "DNA/RNA conversion");
		// Only the first radio is kept; RNA to DNA is selected whenever this one is not.
		toRnaRadio = createButtonRow("Convert:", SWT.RADIO, "DNA to RNA", "RNA to DNA")[0];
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
		boolean toRna = toRnaRadio.getSelection();
		if (runWithProgress(new GeometryRunnable(new File[] { sequenceFile }, outputFolder,
				toRna ? GeometryRunnable.MODE_RNA : GeometryRunnable.MODE_DNA)))
		{
			// The path is rebuilt here, not taken from the runnable, so it must follow the same
			// naming the runnable uses.
			setStatus("Written to " + new File(outputFolder,
					outputName(toRna ? "_rna." : "_dna.") + FilenameUtils.getExtension(sequenceFile.getName())));
		}
	}
}
