/*
 * Builds a panel that splits one sequence file by a length threshold, then runs the split through
 * SplitByLengthRunnable. run() turns the radio choices into the runnable's mode constants and
 * checks replacement and the output folder before running with progress. On success it either
 * reloads the replaced file or reports the output names. Choosing "Both" disables the replace
 * check.
 */
package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.dbmanager.dialogs.SingleFileToolComposite;
import com.calvetro.dbmanager.runnables.SplitByLengthRunnable;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * Splits the file's sequences by length, writing the matching records to <base>_matching and the
 * others to <base>_non_matching in the output folder, or replacing the file with one of the two.
 */
public class SplitBySequenceLengthComposite extends SingleFileToolComposite
{
	private Spinner lengthSpinner;
	// Equal, lower or equal, higher or equal
	private Button[] compareRadios;
	// Matching, non matching, both
	private Button[] exportRadios;
	private Button replaceCheck;


	public SplitBySequenceLengthComposite(Composite parent, int style, File sequenceFile)
	{
		super(parent, style, sequenceFile, "Split by sequence length");
		lengthSpinner = createSpinner("Length:", 0, 1000);
		compareRadios = createButtonRow("Matching length is:", SWT.RADIO, "Equal", "Lower or equal", "Higher or equal");
		exportRadios = createButtonRow("Export:", SWT.RADIO, "Matching", "Non matching", "Both");
		replaceCheck = createCheck("Replace the file with the exported sequences", false);
		// Replacing takes one output; with both the runnable writes nothing.
		exportRadios[2].addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// SWT also sends this event when "Both" loses its selection to another radio, so
				// the check is re-enabled then as well.
				replaceCheck.setEnabled(!exportRadios[2].getSelection());
			}
		});
		createOutputRow(true, sequenceFile.getAbsoluteFile().getParentFile());
		createRunButtons();
	}


	@Override
	protected void run()
	{
		// If no compare radio is selected, the mode falls through to COMPARE_MODE_HIGHER, just as
		// an unselected export row falls through to OUTPUT_MODE_BOTH.
		int compareMode = compareRadios[0].getSelection() ? SplitByLengthRunnable.COMPARE_MODE_EQUAL
				: compareRadios[1].getSelection() ? SplitByLengthRunnable.COMPARE_MODE_LOWER
						: SplitByLengthRunnable.COMPARE_MODE_HIGHER;
		int exportMode = exportRadios[0].getSelection() ? SplitByLengthRunnable.OUTPUT_MODE_MATCHING
				: exportRadios[1].getSelection() ? SplitByLengthRunnable.OUTPUT_MODE_NON_MATCHING
						: SplitByLengthRunnable.OUTPUT_MODE_BOTH;
		// The check is read only while enabled, so a tick left on before "Both" was chosen does
		// not request replacement.
		boolean replace = replaceCheck.getEnabled() && replaceCheck.getSelection();
		if (replace && !canReplaceFile())
		{
			return;
		}
		File outputFolder = getOutput();
		if (outputFolder == null)
		{
			return;
		}
		// When runWithProgress returns false, run() stops here without reloading the file or
		// setting a status.
		if (!runWithProgress(new SplitByLengthRunnable(new File[] { sequenceFile }, outputFolder,
				lengthSpinner.getSelection(), compareMode, exportMode, replace)))
		{
			return;
		}
		if (replace)
		{
			reloadSequenceFile();
			setStatus("Replaced " + sequenceFile);
		}
		else
		{
			// For "reads.fasta" the extension is "fasta", which is appended after the dot ending
			// each outputName suffix.
			String extension = FilenameUtils.getExtension(sequenceFile.getName());
			setStatus("Written to " + outputFolder + " as " + outputName("_matching.") + extension + " / "
					+ outputName("_non_matching.") + extension);
		}
	}
}
