package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.FindOrfsInFileTimeRunnable;

import java.io.File;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * Finds the ORFs of the file's sequences in the chosen frames with a job, writing into the output
 * folder the ORF regions (<base>_orfs), their translation (<base>_translated_orfs), the whole
 * sequences that have ORFs (<base>_sequences) and a coordinates table (<base>_coords).
 */
public class DBManagerFindORFsSingleComposite extends SingleFileToolComposite
{
	private Spinner minLengthSpinner;
	private Button regionsCheck;
	private Button translateCheck;
	private Button sequencesCheck;
	private Button coordinatesCheck;


	public DBManagerFindORFsSingleComposite(Composite parent, int style, File sequenceFile)
	{
		super(parent, style, sequenceFile, "Find ORFs");
		createGeneticCodeRow();
		minLengthSpinner = createSpinner("Minimum length (nt):", 3, 300);
		createFrameChecks();
		regionsCheck = createCheck("Export ORF regions", true);
		translateCheck = createCheck("Export translated ORF regions", false);
		sequencesCheck = createCheck("Export whole sequences with ORFs", false);
		coordinatesCheck = createCheck("Export ORF coordinates", true);
		// The runnable writes translations only along with the regions.
		regionsCheck.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				translateCheck.setEnabled(regionsCheck.getSelection());
			}
		});
		createOutputRow(true, sequenceFile.getAbsoluteFile().getParentFile());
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
		boolean regions = regionsCheck.getSelection();
		if (!regions && !sequencesCheck.getSelection() && !coordinatesCheck.getSelection())
		{
			setStatus("Choose at least one export.");
			return;
		}
		File outputFolder = getOutput();
		if (outputFolder == null)
		{
			return;
		}
		scheduleJob(new FindOrfsInFileTimeRunnable(getGeneticCode(), minLengthSpinner.getSelection(),
				regions && translateCheck.getSelection(), frames, regions, sequencesCheck.getSelection(),
				coordinatesCheck.getSelection(), new File[] { sequenceFile }, outputFolder),
				"ORFs written to " + outputFolder, null);
	}
}
