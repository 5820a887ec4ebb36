/*
 * Dialog that gathers several sequences for a multiplex primer search, lets the user reorder,
 * delete and configure them, then schedules a MultiplexPrimerSearchJob. Each added sequence gets
 * its own InputSeqArgs, but every one points at the single sharedGlobalSetting instance, so a
 * settings edit made while one row is shown applies to all rows. inputSeqArgs and
 * inputSeqP3GlobalSettings are parallel lists kept index-aligned with the rows of varValueList;
 * each move or delete on the widget calls moveData with the same indices. Non-target library
 * choices are edited on oneForNonTargetLib and copied to every sequence when OK is pressed.
 */
package com.calvetro.primers.dialogs;

import com.calvetro.commons.SharedImages;
import com.calvetro.primer3.P3GlobalSettings;
import com.calvetro.primers.IInputSequenceSource;
import com.calvetro.primers.InputSeqArgs;
import com.calvetro.primers.MultiplexPrimerSearch;
import com.calvetro.primers.jobs.MultiplexPrimerSearchJob;
import com.calvetro.primers.settings.GlobalSettingsComposite;
import com.calvetro.primers.settings.InputMisprimingComposite;
import com.calvetro.primers.settings.InputSeqArgsComposite;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.dialogs.SequencesSelectionDialog;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class MultiplexPrimerDialog extends TitleAreaDialog {

	static String DIALOG_TITLE = "Multiplex Primers Search";
	static int TXT_FIELD_WIDTH = 100;
	static int LABEL_FIELD_WIDTH = 100;
	static int TITLE_LABEL_WIDTH = 100;

	/**
	 * Tab selected when the dialog was built; only its file name is shown.
	 */
	private ITimeTab bioSeqSash;

	private DataBindingContext m_bindingContext = new DataBindingContext();

	/**
	 * Supplies the parent shell and the opened sequences for the selection dialog, and is handed
	 * to the job as its main editor.
	 */
	TimeMainComposite callbackComposite;
	/**
	 * One entry per row, each the same sharedGlobalSetting instance; indices match inputSeqArgs.
	 */
	ArrayList<P3GlobalSettings> inputSeqP3GlobalSettings = new ArrayList<P3GlobalSettings>();
	/**
	 * One entry per row in the order shown; this order is what the job receives.
	 */
	ArrayList<InputSeqArgs> inputSeqArgs = new ArrayList<InputSeqArgs>();

	/**
	 * Created once with the Conventional profile and liberal base on; every sequence and the
	 * library holder use this instance.
	 */
	P3GlobalSettings sharedGlobalSetting;
	
	/**
	 * Holds only the mispriming library choices from the Mispriming tab; its two library sources
	 * are copied to every sequence on OK.
	 */
	InputSeqArgs oneForNonTargetLib=new InputSeqArgs();
	
	/**
	 * Group whose title names the sequence whose settings are currently shown.
	 */
	Group infoLabel;

	/**
	 * SWT list widget (org.eclipse.swt.widgets.List), not java.util.List; one row per sequence,
	 * allowing several rows to be selected.
	 */
	List varValueList;

	GlobalSettingsComposite globalSettingsComposite;
	InputSeqArgsComposite inputSeqArgsComposite;
	private InputMisprimingComposite inputMisprimingComposite;
	
	Text txtmSearchName;

	public MultiplexPrimerDialog(TimeMainComposite callbackComposite) {
		super(callbackComposite.getShell());
		this.bioSeqSash = callbackComposite.getSelectedTabControl();
		this.callbackComposite = callbackComposite;
		sharedGlobalSetting = P3GlobalSettings.p3_create_global_settings();
		PCRProfiles.loadSettings("Conventional", sharedGlobalSetting,true);
		sharedGlobalSetting.setLiberalBase(true);
		
		// The library holder shares the same settings so the Mispriming tab edits against the
		// object every sequence uses.
		oneForNonTargetLib.setGlobalSettings(sharedGlobalSetting);

	}

	@Override
	protected Control createDialogArea(Composite workArea) {
		final Composite parent = (Composite) super.createDialogArea(workArea);
		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		// Size hints of 800 by 600 set the dialog's starting area.
		layoutData.widthHint = 800;
		layoutData.heightHint = 600;

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(layoutData);

		// The selection group is built first and creates varValueList; infoLabel and the settings
		// editors are built next, and setSelectionTitle needs both, so it comes last.
		createTimeTabSelection(composite);

		infoLabel = new Group(composite, SWT.BORDER | SWT.SHADOW_ETCHED_IN);
		infoLabel.setLayout(new GridLayout(1, false));
		infoLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		createTopActiveSettingGroup(infoLabel);

		Label r = new Label(composite, SWT.NONE);
		r.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
		r.setText("Primer Search Powered by a modifed version of Primer3.\n"
				+ "Untergasser, Andreas, et al. \"Primer3-new capabilities and interfaces.\" Nucleic acids research 40.15 (2012): e115-e115.");

		
		// Shows the first sequence only if some were added before the dialog area was built; with
		// none, the group keeps no title.
		if (!(this.inputSeqArgs.size() <= 0))
			setSelectionTitle(0);
		
		return composite;
	}

	
	/**
	 * The mispriming editor always gets oneForNonTargetLib, whichever row is chosen, because the
	 * library choice is common to all sequences.
	 */
	private void setActive(P3GlobalSettings p3GlobalSettings, InputSeqArgs seqArgs) {
		globalSettingsComposite.setObject(p3GlobalSettings);
		inputSeqArgsComposite.setObject(seqArgs);
		inputMisprimingComposite.setObject(oneForNonTargetLib);
	}

	/**
	 * The index must be valid in both parallel lists; since they are aligned, one index picks
	 * matching args and settings.
	 */
	void setSelectionTitle(int selectedIndex) {
		this.infoLabel.setText("Current Setting : " + this.inputSeqArgs.get(selectedIndex).getSourceSequenceName());
		setActive(this.inputSeqP3GlobalSettings.get(selectedIndex), this.inputSeqArgs.get(selectedIndex));
	}

	private void createTimeTabSelection(Composite shell) {
		Composite groupControls = new Group(shell, SWT.NONE);
		groupControls.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
		// Three columns: label, file name and the Add button on the first row.
		groupControls.setLayout(new GridLayout(3, false));

		Label txtFileLabel = new Label(groupControls, SWT.NONE);
		txtFileLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		txtFileLabel.setText("Selected File : ");

		txtFileLabel = new Label(groupControls, SWT.NONE);
		txtFileLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 1, 1));
		txtFileLabel.setText(this.bioSeqSash.getFile().getName());

		Button changeFastaSourceBtn = new Button(groupControls, SWT.PUSH);
		changeFastaSourceBtn.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		changeFastaSourceBtn.setText("Add");
		changeFastaSourceBtn.setToolTipText("Add Sequences from Opened Files");
		changeFastaSourceBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelection is read after open returns, once the user has closed the selection
				// dialog.
				SequencesSelectionDialog selectDialog = new SequencesSelectionDialog(getShell(), callbackComposite);

				selectDialog.open();
				Collection<IInputSequenceSource> selSeqs = selectDialog.getSelection();
				// Each chosen source is appended as a new row with fresh args, even one already
				// listed.
				for (IInputSequenceSource selection : selSeqs) {
					addSequence(callbackComposite, selection);
				}
				// After adding, the view switches to row 0, not to the rows just appended.
				if (selSeqs.size() > 0)
					setSelectionTitle(0);

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

		Label forSelSeq = new Label(groupControls, SWT.NONE);
		forSelSeq.setText("Selected Sequences: ");
		forSelSeq.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, true, 2, 1));

		selectionSection(groupControls);

	}

	protected void addSequence(TimeMainComposite callbackComposite, IInputSequenceSource selection) {
		// When the list widget does not exist yet only the data lists grow, and rows and data stop
		// lining up.
		if (this.varValueList != null)
			this.varValueList.add(selection.getSequenceName());

		// The shared instance itself is added, not a copy, so all entries stay one object.
		this.inputSeqP3GlobalSettings.add(sharedGlobalSetting);
		InputSeqArgs newSeqArgs = new InputSeqArgs();
		newSeqArgs.setSequenceName(selection.getSequenceName());
		newSeqArgs.setInputSource(selection);
		newSeqArgs.setGlobalSettings(sharedGlobalSetting);//set global Settings to same instance
		
		this.inputSeqArgs.add(newSeqArgs);
	}

	void selectionSection(Composite parent) {

		// The list spans two columns and five rows; the five buttons created after it each take
		// one row of the third column beside it.
		int verticalSpan = 5;

		varValueList = new List(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		GridData layoutData = new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, verticalSpan);
		layoutData.minimumWidth = 100;
		layoutData.heightHint = 150;

		varValueList.setLayoutData(layoutData);
		
		Button moveUp = new Button(parent, SWT.PUSH );
		layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, true, 1, 1);
		layoutData.widthHint = 40;
		layoutData.heightHint = 26;
		moveUp.setImage(SharedImages.ARROWUP);
		moveUp.setLayoutData(layoutData);
		moveUp.setToolTipText("Move selected Items Up");
		moveUp.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing moves without rows and a selection.
				if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0)
					return;
				int[] selIndices = varValueList.getSelectionIndices();
				int startIndex = selIndices[0];
				// A block already starting at row 0 cannot move up.
				if (startIndex == 0)
					return;
				String[] selected = varValueList.getSelection();
				varValueList.remove(selIndices);
				// Data moves before the rows are re-added so both stay aligned; e.g. rows a b c d
				// e with indices 2, 3 selected become a c d b e, with indices 1, 2 selected.
				moveData(selIndices, startIndex - 1);

				for (int i = 0; i < selIndices.length; i++) {
					varValueList.add(selected[i], startIndex - 1 + i);
					selIndices[i]--;
				}
				varValueList.setSelection(selIndices);

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

		Button buttonSelectAll = new Button(parent, SWT.PUSH);
		buttonSelectAll.setText("Select all");
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
		layoutData.widthHint = 120;
		buttonSelectAll.setLayoutData(layoutData);
		buttonSelectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				varValueList.selectAll();
			}
		});

		Button buttonSelectNone = new Button(parent, SWT.PUSH);
		buttonSelectNone.setText("Select None");
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
		layoutData.widthHint = 120;
		buttonSelectNone.setLayoutData(layoutData);

		buttonSelectNone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				varValueList.deselectAll();

			}
		});
		Button buttonDeleteQuery = new Button(parent, SWT.PUSH);
		buttonDeleteQuery.setText("Delete Selected");
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
		layoutData.widthHint = 120;
		buttonDeleteQuery.setLayoutData(layoutData);
		buttonDeleteQuery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0)
					return;
				int[] selIndices = varValueList.getSelectionIndices();
				varValueList.remove(selIndices);
				moveData(selIndices, -1);
				// Selects the row just above the first deleted one, or row 0; when every row is
				// gone no row is selected and the settings view is left as it was.
				if (selIndices[0] > 0)
					varValueList.setSelection(selIndices[0] - 1);
				else
					varValueList.setSelection(0);
				// The shown settings follow the row now selected instead of staying on the deleted one.
				if (varValueList.getSelectionIndex() >= 0)
					setSelectionTitle(varValueList.getSelectionIndex());
				// Fires a Modify event on the list so any Modify listener learns of the removal.
				varValueList.notifyListeners(SWT.Modify, new Event());
			}
		});

		Button moveDown = new Button(parent, SWT.PUSH);
		layoutData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, true, 1, 1);
		layoutData.widthHint = 40;
		layoutData.heightHint = 26;
		moveDown.setImage(SharedImages.ARROWDOWN);
		moveDown.setLayoutData(layoutData);
		moveDown.setToolTipText("Move selected Items Down");
		moveDown.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0)
					return;
				int[] selIndices = varValueList.getSelectionIndices();
				int startIndex = selIndices[0];
				// The block must end before the last row; e.g. with 5 rows and indices 3, 4
				// selected, 3 + 2 = 5 and nothing moves.
				if (startIndex + selIndices.length >= varValueList.getItemCount())
					return;
				String[] selected = varValueList.getSelection();
				varValueList.remove(selIndices);
				// With rows a b c d e and indices 1, 2 selected, rows and data become a d b c e,
				// with indices 2, 3 selected.
				moveData(selIndices, startIndex + 1);

				for (int i = 0; i < selIndices.length; i++) {
					varValueList.add(selected[i], startIndex + 1 + i);
					selIndices[i]++;
				}
				varValueList.setSelection(selIndices);

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

		varValueList.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With several rows selected only the one index returned here drives the settings
				// view; -1 means nothing is selected and the view stays as it was.
				int iSel = varValueList.getSelectionIndex();
				if (iSel >= 0)
					setSelectionTitle(iSel);

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

	}

	/**
	 * Keeps the data lists in step with the list widget: takes out the items at the ascending
	 * indices and, unless to is negative, puts them back as a block at index to.
	 */
	private void moveData(int[] indices, int to) {
		ArrayList<InputSeqArgs> args = new ArrayList<InputSeqArgs>();
		ArrayList<P3GlobalSettings> settings = new ArrayList<P3GlobalSettings>();
		// Removing from the highest index down keeps the lower indices valid, and inserting each
		// at position 0 keeps the removed items in ascending order; e.g. indices 1, 3 of a b c d
		// remove d then b, giving the block b d and leaving a c.
		for (int i = indices.length - 1; i >= 0; i--) {
			args.add(0, inputSeqArgs.remove(indices[i]));
			settings.add(0, inputSeqP3GlobalSettings.remove(indices[i]));
		}
		// to indexes the shortened list; the delete button passes -1, which drops the removed
		// items.
		if (to >= 0) {
			inputSeqArgs.addAll(to, args);
			inputSeqP3GlobalSettings.addAll(to, settings);
		}
	}

	private void createTopActiveSettingGroup(Composite parent) {
		// Four tabs: search name, sequence settings, primer search settings and mispriming; the
		// three editors built here are filled later by setActive and must exist before
		// setSelectionTitle runs.
		TabFolder tabFolder = new TabFolder(parent, SWT.BORDER);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		final TabItem tbtmMultiplexSettings = new TabItem(tabFolder, SWT.NONE);
		tbtmMultiplexSettings.setText("Mutliplex Settings");
		ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tbtmMultiplexSettings.setControl(scrolledComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite multiplexSettingsComposite = createMultiplexSetting(scrolledComposite);

		scrolledComposite.setContent(multiplexSettingsComposite);
		// Setting the minimum size to the content's preferred size makes the scrolled area show
		// scroll bars once the tab is smaller than that.
		scrolledComposite.setMinSize(multiplexSettingsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		
		final TabItem tbtmSeqArgsSettings = new TabItem(tabFolder, SWT.NONE);
		tbtmSeqArgsSettings.setText("Sequence Settings");
		ScrolledComposite scrolledComposite1 = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tbtmSeqArgsSettings.setControl(scrolledComposite1);
		scrolledComposite1.setExpandHorizontal(true);
		scrolledComposite1.setExpandVertical(true);

		inputSeqArgsComposite = new InputSeqArgsComposite(scrolledComposite1,SWT.NONE);
		scrolledComposite1.setContent(inputSeqArgsComposite);
		scrolledComposite1.setMinSize(inputSeqArgsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		TabItem tbtmAdvanceSettings = new TabItem(tabFolder, SWT.NONE);
		tbtmAdvanceSettings.setText("Primer Search Settings");
		// get setting in simpel format
		globalSettingsComposite = new GlobalSettingsComposite(tabFolder,SWT.NONE,true);
		tbtmAdvanceSettings.setControl(globalSettingsComposite);

		
		final TabItem tbtMisprimingSettings = new TabItem(tabFolder, SWT.NONE);
		tbtMisprimingSettings.setText("Misprimimg Checking");
		ScrolledComposite scrolledComposite2 = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tbtMisprimingSettings.setControl(scrolledComposite2);
		scrolledComposite2.setExpandHorizontal(true);
		scrolledComposite2.setExpandVertical(true);

		inputMisprimingComposite = new InputMisprimingComposite(scrolledComposite2,SWT.NONE);
		scrolledComposite2.setContent(inputMisprimingComposite);
		scrolledComposite2.setMinSize(inputMisprimingComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}
	
	private Composite createMultiplexSetting(Composite parentComposite)
	{
		// Four columns: the label takes one and the search name field spans the other three.
		final Composite multiplexSettingComposite = new Composite(parentComposite, SWT.NONE);
		multiplexSettingComposite.setLayout(new GridLayout(4, false));
		GridData dataGrid;

		Label titleLabel = new Label(multiplexSettingComposite, SWT.NONE);
		dataGrid = new GridData(SWT.LEFT, GridData.CENTER, false, false);
		titleLabel.setLayoutData(dataGrid);
		titleLabel.setText("Search Name/Id");
		
		txtmSearchName = new Text(multiplexSettingComposite, SWT.BORDER);
		dataGrid = new GridData(SWT.LEFT, GridData.FILL, false, false, 3, 1);
		// Field width is twice LABEL_FIELD_WIDTH, i.e. 200 pixels.
		dataGrid.widthHint = LABEL_FIELD_WIDTH*2;
		txtmSearchName.setLayoutData(dataGrid);
        
    	return multiplexSettingComposite;
	}
	
	

	@Override
	public void create() {
		super.create();
		setTitle(DIALOG_TITLE);
		setMessage("Search and Find  Multiplex Primers.");


		// OK is enabled from the start; with no sequences added, okPressed validates nothing and
		// schedules a job with an empty input list.
		getButton(IDialogConstants.OK_ID).setEnabled(true);
		getShell().setText(DIALOG_TITLE);
	}
	
	@Override
	protected void okPressed() {
		// Validate all inputs before starting the search
		for (InputSeqArgs iseqArgs : inputSeqArgs) {
			// The first sequence that fails stops OK: the dialog stays open with an error message
			// and no job is scheduled.
			if (!iseqArgs.validate()) {
				setMessage("Error in input Arguments for " + iseqArgs.getSequenceName(), IMessageProvider.ERROR);
				return;
			}
		}
		
		// Copying happens only after every sequence validated, so a rejected OK changes no args.
		for (InputSeqArgs inputArg : inputSeqArgs) {
			inputArg.setPrimersNonTargetLibSource(oneForNonTargetLib.getPrimersNonTargetLibSource());
			inputArg.setProbesNonTargetLibSource(oneForNonTargetLib.getProbesNonTargetLibSource());
		}
		MultiplexPrimerSearch.MultiplexPrimerSearchArgs mArgs=new MultiplexPrimerSearch.MultiplexPrimerSearchArgs();
		// An empty field leaves MultiplexPrimerSearchArgs with its own search name.
		if (!txtmSearchName.getText().isEmpty())
			mArgs.setSearchName(this.txtmSearchName.getText());
		
		MultiplexPrimerSearchJob newPrimerJob=new MultiplexPrimerSearchJob(mArgs);
		// The job receives inputSeqArgs, whose order matches the rows as last arranged.
		newPrimerJob.setInput(inputSeqArgs);
		newPrimerJob.setMainEditor(this.callbackComposite);
		newPrimerJob.setPriority(Job.LONG);
		// schedule returns at once, so the dialog closes while the search runs as a background
		// job.
		newPrimerJob.schedule();
		super.okPressed();
	}

	protected boolean isResizable() {
		// Lets the user resize the dialog beyond its size hints.
		return true;
	}

}
