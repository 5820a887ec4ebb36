/*
 * Builds a form of pooling options below a table of the editor's sequences, and on OK turns the
 * checked ones into a pooler with those options and schedules it as a background job. The table
 * itself comes from SingleplexPrimerDialog. The text, spinner and check helpers each add a
 * control, with its label where it has one, to the three-column grid. Every check happens in
 * okPressed, and any error there keeps the dialog open.
 */
package com.calvetro.primers.dialogs;

import com.calvetro.primers.IInputSequenceSource;
import com.calvetro.primers.PrimerPooler;
import com.calvetro.primers.jobs.PrimerPoolerJob;
import com.calvetro.time.TimeMainComposite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Splits the checked primers of the editor into pools with little primer-dimer interaction in
 * each, and starts the pooling job. Forward and reverse primers pair up by name (xxx_F and xxx_R)
 * and stay in the same pool.
 */
public class PrimerPoolerDialog extends TitleAreaDialog {
	static final String DIALOG_TITLE = "Primer Pooler";

	private final TimeMainComposite callbackComposite;
	private Table sequences;
	private Text resultName, threshold, genome;
	/**
	 * Each spinner holds a whole number from 0 to 100000, and 0 carries the special meaning given
	 * in its label.
	 */
	private Spinner pools, maxPerPool, minutes;
	private Button deltaG, counts, bonds;

	public PrimerPoolerDialog(TimeMainComposite callbackComposite) {
		super(callbackComposite.getShell());
		this.callbackComposite = callbackComposite;
	}

	@Override
	protected Control createDialogArea(Composite workArea) {
		Composite parent = (Composite) super.createDialogArea(workArea);
		Composite area = new Composite(parent, SWT.NONE);
		// Three columns: a label, then its control across the other two, or across one column when
		// a Browse button follows, as for the genome field.
		area.setLayout(new GridLayout(3, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 650;
		area.setLayoutData(data);

		Composite primers = new Composite(area, SWT.NONE);
		primers.setLayout(new GridLayout(1, false));
		data = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		data.heightHint = 180;
		primers.setLayoutData(data);
		// Null as the checked name starts every sequence and the all box checked.
		sequences = SingleplexPrimerDialog.sequencesTable(primers, callbackComposite, null);

		resultName = text(area, "Result name", callbackComposite.getTimeEditor().getEditorInput().getName(), 2);
		pools = spinner(area, "Number of pools (0: suggest)", 2);
		maxPerPool = spinner(area, "Max primers per pool (0: no limit)", 0);
		minutes = spinner(area, "Time limit in minutes (0: until no better split)", 0);
		deltaG = check(area, "Score interactions by deltaG (37 \u00b0C, 50 mM monovalent cations)");
		counts = check(area, "Count the interactions in each pool");
		bonds = check(area, "Report the interactions at or beyond the threshold");
		threshold = text(area, "Threshold (deltaG kcal/mol, or score)", "-5.0", 2);
		// Switching the scoring mode replaces whatever threshold was typed with that mode's
		// default: -5.0 for deltaG, 8 for the score.
		deltaG.addListener(SWT.Selection, e -> threshold.setText(deltaG.getSelection() ? "-5.0" : "8"));
		genome = text(area, "Genome FASTA for amplicon overlaps (optional)", "", 1);
		Button browse = new Button(area, SWT.PUSH);
		browse.setText("Browse...");
		// A cancelled file dialog returns null, which leaves the genome path as it was.
		browse.addListener(SWT.Selection, e -> {
			String file = new FileDialog(getShell(), SWT.OPEN).open();
			if (file != null)
				genome.setText(file);
		});
		return parent;
	}

	private static Text text(Composite area, String label, String value, int span) {
		new Label(area, SWT.NONE).setText(label);
		Text text = new Text(area, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
		text.setText(value);
		return text;
	}

	private static Spinner spinner(Composite area, String label, int value) {
		new Label(area, SWT.NONE).setText(label);
		Spinner spinner = new Spinner(area, SWT.BORDER);
		// The arguments are selection, minimum, maximum, digits, increment and page increment, so
		// the value steps by 1, or by 10 a page, between 0 and 100000.
		spinner.setValues(value, 0, 100000, 0, 1, 10);
		spinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		return spinner;
	}

	private static Button check(Composite area, String text) {
		Button check = new Button(area, SWT.CHECK);
		check.setText(text);
		// Every option starts switched on.
		check.setSelection(true);
		check.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		return check;
	}

	@Override
	public void create() {
		super.create();
		setTitle(DIALOG_TITLE);
		setMessage("Split the checked primers into pools that keep primer dimers low.");
		getShell().setText(DIALOG_TITLE);
	}

	@Override
	protected void okPressed() {
		List<IInputSequenceSource> checked;
		double dgThreshold;
		try {
			// The primers are read before the threshold is parsed, so a reading failure is the one
			// reported when both would fail.
			checked = SingleplexPrimerDialog.checkedSequences(sequences, callbackComposite);
			dgThreshold = Double.parseDouble(threshold.getText().trim());
		} catch (NumberFormatException e) {
			setErrorMessage("The threshold is not a number.");
			return;
		} catch (Exception e) {
			setErrorMessage("A primer could not be read: " + e.getMessage());
			return;
		}
		// One or no checked primer is refused; like the errors above, returning before
		// super.okPressed keeps the dialog open.
		if (checked.size() < 2) {
			setErrorMessage("Check at least two primers to pool.");
			return;
		}
		PrimerPooler pooler = new PrimerPooler();
		pooler.addSequences(new ArrayList<IInputSequenceSource>(checked));
		PrimerPooler.PrimerPoolerArgs args = pooler.getPrimerPoolerArgs();
		args.setResultName(resultName.getText());
		args.setPoolsCount(pools.getSelection());
		args.setMaxPoolSize(maxPerPool.getSelection());
		args.setTimeLimit(minutes.getSelection());
		args.setCalcDeltaG(deltaG.getSelection());
		args.setDoCounts(counts.getSelection());
		args.setShowHighestBonds(bonds.getSelection());
		args.setThreshold(dgThreshold);
		// A blank or whitespace-only path is not passed on; a given path is passed trimmed.
		if (!genome.getText().trim().isEmpty())
			args.setGenome(genome.getText().trim());

		PrimerPoolerJob job = new PrimerPoolerJob();
		job.setPrimerPoolerMain(pooler);
		job.setMainEditor(callbackComposite);
		// The job runs as a long-running background job, and the dialog closes right after
		// scheduling it, without waiting.
		job.setPriority(Job.LONG);
		job.schedule();
		super.okPressed();
	}

	@Override
	protected boolean isResizable() {
		return true;
	}
}
