/*
 * Offers three tabs: the editor's sequences to check, the primer3 settings, and the mispriming
 * libraries. On OK it builds one search input per checked sequence and schedules the singleplex
 * search as a background job. The dialog owns one settings object and one library holder. The
 * settings tab edits the settings object, and every input gets that same instance, while the
 * library sources are copied into each input. sequencesTable and checkedSequences are
 * package-level so PrimerPoolerDialog reuses them.
 */
package com.calvetro.primers.dialogs;

import com.calvetro.midlelayer.ITimeSequence;
import com.calvetro.primer3.P3GlobalSettings;
import com.calvetro.primers.IInputSequenceSource;
import com.calvetro.primers.InputSeqArgs;
import com.calvetro.primers.jobs.SingleplexPrimerSearchJob;
import com.calvetro.primers.settings.GlobalSettingsComposite;
import com.calvetro.primers.settings.InputMisprimingComposite;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Designs PCR primers for each checked sequence of the editor on its own, with one set of primer3
 * settings, and starts the search job.
 */
public class SingleplexPrimerDialog extends TitleAreaDialog {
	static final String DIALOG_TITLE = "Singleplex Primers Search";

	private final TimeMainComposite callbackComposite;
	/**
	 * Created with the dialog and filled in the constructor, so the settings tab opens on the
	 * Conventional profile.
	 */
	private final P3GlobalSettings settings = P3GlobalSettings.p3_create_global_settings();
	/** Holds the mispriming libraries chosen; okPressed gives them to every input. */
	private final InputSeqArgs libraries = new InputSeqArgs();
	private Table sequences;
	private GlobalSettingsComposite globalSettingsComposite;

	public SingleplexPrimerDialog(TimeMainComposite callbackComposite) {
		super(callbackComposite.getShell());
		this.callbackComposite = callbackComposite;
		// With overwrite, every profile tag is written, even ones the new settings already hold.
		PCRProfiles.loadSettings("Conventional", settings, true);
		settings.setLiberalBase(true);
	}

	@Override
	protected Control createDialogArea(Composite workArea) {
		Composite parent = (Composite) super.createDialogArea(workArea);
		TabFolder tabs = new TabFolder(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 700;
		data.heightHint = 450;
		tabs.setLayoutData(data);

		Composite sequencesTab = new Composite(tabs, SWT.NONE);
		sequencesTab.setLayout(new GridLayout(1, false));
		// When the selected tab shows a sequence, only that one starts checked; any other kind of
		// tab gives null, which checks them all.
		String open = callbackComposite.getSelectedTabControl() instanceof BioSequenceSashForm
				? ((BioSequenceSashForm) callbackComposite.getSelectedTabControl()).getTimeSequence().getSequenceName()
				: null;
		sequences = sequencesTable(sequencesTab, callbackComposite, open);
		tab(tabs, "Sequences", sequencesTab);

		ScrolledComposite scrolled = new ScrolledComposite(tabs, SWT.V_SCROLL);
		globalSettingsComposite = new GlobalSettingsComposite(scrolled, SWT.NONE, false);
		globalSettingsComposite.setObject(settings);
		scrolled.setContent(globalSettingsComposite);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		// The minimum size gives the view a vertical scroll bar once the tab is shorter than the
		// settings form.
		scrolled.setMinSize(globalSettingsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		tab(tabs, "Primer Search Settings", scrolled);

		InputMisprimingComposite misprimingComposite = new InputMisprimingComposite(tabs, SWT.NONE);
		misprimingComposite.setObject(libraries);
		tab(tabs, "Mispriming Checking", misprimingComposite);
		return parent;
	}

	static void tab(TabFolder tabs, String text, Control control) {
		TabItem item = new TabItem(tabs, SWT.NONE);
		item.setText(text);
		item.setControl(control);
	}

	/**
	 * A check box for every sequence of the editor, with one checking them all. checked: the name
	 * of the sequence checked at first, or null for all of them.
	 */
	static Table sequencesTable(Composite parent, TimeMainComposite callbackComposite, String checked) {
		Button all = new Button(parent, SWT.CHECK);
		all.setText("All sequences");
		// With a name given, the all box starts unchecked; checking single rows later never
		// changes it.
		all.setSelection(checked == null);
		Table table = new Table(parent, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (ITimeSequence sequence : callbackComposite.getTimeEditor().getSequences()) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(sequence.getSequenceName());
			// The row keeps its sequence object, which checkedSequences reads back.
			item.setData(sequence);
			// Rows match by name: with sequences seq1 and seq2 and checked seq2, only the second
			// row starts checked, and every row bearing that name would be.
			item.setChecked(checked == null || checked.equals(sequence.getSequenceName()));
		}
		// Toggling the all box sets each row to its new state, overriding rows checked by hand.
		all.addListener(SWT.Selection, e -> {
			for (TableItem item : table.getItems())
				item.setChecked(all.getSelection());
		});
		return table;
	}

	/** The checked sequences, read from the editor. */
	static List<IInputSequenceSource> checkedSequences(Table table, TimeMainComposite callbackComposite)
			throws Exception {
		// Every source reports the editor input's name as its source name.
		String source = callbackComposite.getTimeEditor().getEditorInput().getName();
		List<IInputSequenceSource> checked = new ArrayList<IInputSequenceSource>();
		for (TableItem item : table.getItems())
			if (item.getChecked()) {
				// Name and residues are read into strings here, so each source returns the values
				// as they were when OK was pressed; an exception while reading goes to the caller.
				String name = item.getText(), sequence = ((ITimeSequence) item.getData()).getBioSequence().toString();
				checked.add(new IInputSequenceSource() {
					@Override
					public String getSourceName() {
						return source;
					}

					@Override
					public String getSequenceName() {
						return name;
					}

					@Override
					public String getSequence() {
						return sequence;
					}
				});
			}
		return checked;
	}

	@Override
	public void create() {
		super.create();
		setTitle(DIALOG_TITLE);
		setMessage("Design PCR primers for each checked sequence with primer3.");
		getShell().setText(DIALOG_TITLE);
	}

	@Override
	protected void okPressed() {
		List<IInputSequenceSource> checked;
		try {
			checked = checkedSequences(sequences, callbackComposite);
		} catch (Exception e) {
			setErrorMessage("A sequence could not be read: " + e.getMessage());
			return;
		}
		// An empty selection is reported first; otherwise the settings form supplies its own
		// error, null when there is none.
		String error = checked.isEmpty() ? "Check the sequences to design primers for." : globalSettingsComposite.getError();
		if (error != null) {
			setErrorMessage(error);
			return;
		}
		// One input per checked sequence, in table order.
		List<InputSeqArgs> inputs = new ArrayList<InputSeqArgs>();
		for (IInputSequenceSource source : checked) {
			InputSeqArgs args = new InputSeqArgs();
			args.setSequenceName(source.getSequenceName());
			args.setInputSource(source);
			// All inputs share this one settings instance, so the whole search runs with the same
			// settings.
			args.setGlobalSettings(settings);
			args.setPrimersNonTargetLibSource(libraries.getPrimersNonTargetLibSource());
			args.setProbesNonTargetLibSource(libraries.getProbesNonTargetLibSource());
			args.validate();
			inputs.add(args);
		}
		SingleplexPrimerSearchJob job = new SingleplexPrimerSearchJob();
		job.setInput(inputs);
		job.setMainEditor(callbackComposite);
		// A long-running background job; the dialog closes without waiting for it.
		job.setPriority(Job.LONG);
		job.schedule();
		super.okPressed();
	}

	@Override
	protected boolean isResizable() {
		return true;
	}
}
