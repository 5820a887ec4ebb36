/*
 * Single-file panel that runs OrientationRunnable in the chosen mode, writing either into an
 * output folder or over the file itself. A replacement must first be approved by canReplaceFile,
 * and after it the shown file is reloaded.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.OrientationRunnable;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Writes the file's sequences reversed, complemented or reverse-complemented into the output
 * folder (<base>_reverse, _complement or _reversecomplement), or replaces the file with them.
 */
public class DBManagerOrientationComposite extends SingleFileToolComposite
{
	/**
	 * Indexed by mode, in the same order as the radios, so mode 2 gives _reversecomplement.
	 */
	private static final String[] SUFFIXES = { "_reverse.", "_complement.", "_reversecomplement." };

	// Indexed by OrientationRunnable's MODE_REVERSE, MODE_COMPLEMENT, MODE_REVERSE_COMPLEMENT
	private Button[] modeRadios;
	private Button overwriteCheck;


	public DBManagerOrientationComposite(Composite parent, int style, File sequenceFile)
	{
		super(parent, style, sequenceFile, "Orientation");
		modeRadios = createButtonRow("Sequences:", SWT.RADIO, "Reverse", "Complement", "Reverse complement");
		overwriteCheck = createCheck("Replace the file", false);
		createOutputRow(true, sequenceFile.getAbsoluteFile().getParentFile());
		createRunButtons();
	}


	@Override
	protected void run()
	{
		int mode = OrientationRunnable.MODE_REVERSE;
		// The radio index is used directly as the mode, which relies on the MODE_* constants
		// matching the radio order noted above.
		for (int i = 0; i < modeRadios.length; i++)
		{
			if (modeRadios[i].getSelection())
			{
				mode = i;
			}
		}
		boolean overwrite = overwriteCheck.getSelection();
		// Approval is checked before the output folder, so a refused replacement stops the run
		// before any other prompt.
		if (overwrite && !canReplaceFile())
		{
			return;
		}
		File outputFolder = getOutput();
		if (outputFolder == null)
		{
			return;
		}
		if (!runWithProgress(new OrientationRunnable(new File[] { sequenceFile }, outputFolder, mode, overwrite)))
		{
			return;
		}
		if (overwrite)
		{
			// The file has changed on disk, so it is reloaded before the status reports the
			// replacement.
			reloadSequenceFile();
			setStatus("Replaced " + sequenceFile);
		}
		else
		{
			setStatus("Written to " + new File(outputFolder,
					outputName(SUFFIXES[mode]) + FilenameUtils.getExtension(sequenceFile.getName())));
		}
	}
}
