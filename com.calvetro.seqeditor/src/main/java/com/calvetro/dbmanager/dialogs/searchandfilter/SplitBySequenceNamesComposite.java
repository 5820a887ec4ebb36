/*
 * Builds a panel that filters one sequence file by a typed list of names, matched whole or in
 * part, through SearchSequencesByTermsRunnable. run() collects the names and maps the radios to
 * the runnable's constants. It then checks replacement and the output folder, runs with progress,
 * and on success reloads the replaced file or reports the two output names. The replace check is
 * disabled while "Both" is selected.
 */
package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.dbmanager.dialogs.SingleFileToolComposite;
import com.calvetro.dbmanager.runnables.SearchSequencesByTermsRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Filters the file's sequences by a list of names, writing the matching records to
 * <base>_matching and the others to <base>_non_matching in the output folder, or replacing the
 * file with one of the two.
 */
public class SplitBySequenceNamesComposite extends SingleFileToolComposite
{
	private Text namesText;
	private Button partialRadio;
	// Matching, non matching, both
	private Button[] exportRadios;
	private Button replaceCheck;


	public SplitBySequenceNamesComposite(Composite parent, int style, File sequenceFile)
	{
		super(parent, style, sequenceFile, "Filter by sequence names");
		createLabel("Names (one a line):");
		namesText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData namesData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		namesData.heightHint = 100;
		namesText.setLayoutData(namesData);
		// Only the "Part of the name" radio is kept; whole-name matching is inferred when it is
		// not selected.
		partialRadio = createButtonRow("Match:", SWT.RADIO, "Whole name", "Part of the name")[1];
		exportRadios = createButtonRow("Export:", SWT.RADIO, "Matching", "Non matching", "Both");
		replaceCheck = createCheck("Replace the file with the exported sequences", false);
		// Replacing takes one output; with both the runnable writes nothing.
		exportRadios[2].addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// SWT also fires this when "Both" is deselected by choosing another radio, so
				// replacement becomes available again.
				replaceCheck.setEnabled(!exportRadios[2].getSelection());
			}
		});
		createOutputRow(true, sequenceFile.getAbsoluteFile().getParentFile());
		createRunButtons();
	}


	@Override
	protected void run()
	{
		List<String> names = new ArrayList<String>();
		// Splitting on \R accepts \n, \r\n and \r endings. Lines are trimmed and blank ones
		// dropped, so " abc \r\n\r\nxyz" gives [abc, xyz]; duplicates are kept.
		for (String line : namesText.getText().split("\\R"))
		{
			if (!line.trim().isEmpty())
			{
				names.add(line.trim());
			}
		}
		// An empty list stops the run before the replace and output checks, so no dialog or folder
		// lookup happens.
		if (names.isEmpty())
		{
			setStatus("Enter at least one name.");
			return;
		}
		int exportMode = exportRadios[0].getSelection() ? SearchSequencesByTermsRunnable.EXPORT_MATCHING
				: exportRadios[1].getSelection() ? SearchSequencesByTermsRunnable.EXPORT_NON_MATCHING
						: SearchSequencesByTermsRunnable.EXPORT_BOTH;
		// A tick left on from before "Both" was chosen is ignored, because a disabled check is
		// treated as unticked.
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
		// Any state other than "Part of the name" selected, including no selection, gives
		// MATCH_EXACT.
		int matchMode = partialRadio.getSelection() ? SearchSequencesByTermsRunnable.MATCH_PARTIAL
				: SearchSequencesByTermsRunnable.MATCH_EXACT;
		if (!runWithProgress(new SearchSequencesByTermsRunnable(new File[] { sequenceFile }, outputFolder, names,
				matchMode, exportMode, replace)))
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
			String extension = FilenameUtils.getExtension(sequenceFile.getName());
			setStatus("Written to " + outputFolder + " as " + outputName("_matching.") + extension + " / "
					+ outputName("_non_matching.") + extension);
		}
	}
}
