/*
 * Builds a modal, resizable dialog where the user picks how features of the current annotation
 * model are extracted into a FASTA file, and records every choice in one options object that
 * callers read through getExtractOptions. The constructor scans the model's attribute names to
 * decide which naming choices can be offered. createDialogArea builds the file, editor and mode
 * rows, then the feature-only options through addExtractOption and fillOtherInfoGroup. JFace
 * builds the button bar after the dialog area, so createButtonsForButtonBar can bind each flank
 * checkbox to its spinner once those widgets exist. Switching the mode combo disposes or rebuilds
 * the feature-only section and rebinds it.
 */
package com.calvetro.annotations.view.dialog;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.midlelayer.ConvenienceDialogs;
import com.calvetro.midlelayer.IAnnotationModel;
import com.calvetro.midlelayer.IAnnotationViewer;
import com.calvetro.midlelayer.IAttributeInfo;
import com.calvetro.utils.Constants;
import com.calvetro.utils.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.nebula.widgets.opal.duallist.DLItem;
import org.eclipse.nebula.widgets.opal.duallist.DualList;
import org.eclipse.nebula.widgets.opal.duallist.SelectionChangeEvent;
import org.eclipse.nebula.widgets.opal.duallist.SelectionChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Widget listeners write straight into extractOptions as the user interacts, so the options hold
 * the last state shown in the UI.
 */
public class ExtractSequencesDialog extends TitleAreaDialog {

	/**
	 * Plain mutable holder; being a non-static inner class, it can only be created with an
	 * enclosing dialog instance. Defaults are location-info naming, no flanking sequence, and
	 * flank lengths of 1000.
	 */
	public class ExtractSequencesOptions {
		public String saveTo;
		public boolean openInEditor;
		public boolean useId;
		public boolean useName;
		/**
		 * useId, useName and useLocInfo act as one choice: each radio listener sets its own flag
		 * true and the other two false.
		 */
		public boolean useLocInfo = true;
		public boolean addDownstream = false;
		public boolean addUpstream = false;
		/**
		 * Lengths in base pairs, read from the spinners; they only matter when the matching add
		 * flag is set.
		 */
		public int upStreamLen = 1000;
		public int downStreamLen = 1000;
		/**
		 * Filled with the texts of the items chosen in the dual list, which can include the
		 * LocInfo label as well as attribute names.
		 */
		public ArrayList<String> additionalInfo = new ArrayList<>();
		/**
		 * True while the mode combo shows index 1, the reference-sequence mode.
		 */
		public boolean onlyRefSequences = false;
		/**
		 * A constant string, so the static field is allowed inside the inner class; it labels the
		 * first dual-list item and tells it apart from real attribute names.
		 */
		public static final String LocInfo = "Location Info";

		public ExtractSequencesOptions() {
			// The default target is extracted_sequences.fasta inside the workspace directory
			// stored in preferences, passed through suggestSafeName before it becomes saveTo.
			String parentDir = PreferenceManager.getInstance().get(Constants.PREFERENCES_WORKSPACE, "");
			saveTo = ConvenienceDialogs.suggestSafeName(new File(parentDir, "extracted_sequences.fasta").getPath());
		}
	}

	/**
	 * Created at field initialisation so that createDialogArea can read saveTo and the other
	 * defaults.
	 */
	private ExtractSequencesOptions extractOptions = new ExtractSequencesOptions();
	/**
	 * Only the two-argument constructor sets this, and fillOtherInfoGroup reads its current model,
	 * so the dialog must be built that way before it is opened.
	 */
	IAnnotationViewer annotationViewer;
	/**
	 * Created in createButtonsForButtonBar, then disposed and recreated whenever feature mode
	 * rebuilds its widgets.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * These four fields are reassigned on each addExtractOption call, so they always point at the
	 * newest widgets, which are what initDataBindings observes.
	 */
	private Spinner upStreamSpinner;
	private Button upStreamButton;
	private Spinner downStreamSpinner;
	private Button downStreamButton;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public ExtractSequencesDialog(Shell parentShell) {
		super(parentShell);
		// Modal and resizable; the scrolled composite in the dialog area lets the window shrink
		// below its content size.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.RESIZE);
		setHelpAvailable(false);

	}

	/**
	 * Set by the constructor and read by addExtractOption to decide whether the Feature Name and
	 * Feature ID radios are created.
	 */
	boolean canUseNameAtt = false;
	boolean canUseIDAtt = false;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public ExtractSequencesDialog(Shell parentShell, IAnnotationViewer annotationViewer) {
		this(parentShell);
		this.annotationViewer = annotationViewer;
		for (IAttributeInfo info : annotationViewer.getCurrentModel().getAttributesInfo()) {

		}
		annotationViewer.getCurrentModel().getAttributesInfo().forEach(new Consumer<IAttributeInfo>() {
			@Override
			public void accept(IAttributeInfo t) {
				
			}
		});
		// Names match case-insensitively. For example, attributes "ID" and "Note" set only
		// canUseIDAtt, so only the Feature ID and location radios appear.
		annotationViewer.getCurrentModel().getAttributesInfo().forEach(t -> {
			if (t.getName().equalsIgnoreCase("name")) {
				canUseNameAtt = true;
			}
			if (t.getName().equalsIgnoreCase("id")) {
				canUseIDAtt = true;
			}
		});

	}

	/**
	 * Holds the feature-only options. It is null while reference mode is active, and the combo
	 * listener uses null versus non-null to avoid disposing or rebuilding it twice.
	 */
	Composite restOfOption;

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		setTitle("Extract Sequences");
		setMessage("Extract features' sequences from the reference sequences");
		Composite area = (Composite) super.createDialogArea(parent);

		final Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		// With expand on both axes and a minimum size from computeSize, scrollbars appear only
		// when the dialog is smaller than the content.
		final ScrolledComposite scrolledComposite = new ScrolledComposite(container,
				SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayout(new FillLayout());
		final Composite composite = new Composite(scrolledComposite, SWT.NONE);
		// Three columns: the path text spans two and Browse takes one; later full-width rows span
		// all three.
		composite.setLayout(new GridLayout(3, false));
		// Read-only, so the path changes only through Browse, which keeps the text and saveTo in
		// step.
		final Text textInput = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		textInput.setToolTipText("Fasta File to save the extracted sequences");
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		textInput.setText(extractOptions.saveTo);
		Button browseButton = new Button(composite, SWT.NONE);
		browseButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		browseButton.setText("Browse");

		browseButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chooser opens in the current path's folder with its file name prefilled;
				// /data/out.fasta opens in /data with out.fasta.
				File filePath = new File(textInput.getText());
				FileDialog saveAsFileDialog = ConvenienceDialogs.saveAsNucleicAcidFasta(WorkspaceUtils.getShell(),
						filePath.getParentFile(), filePath.getName());
				String newFilePath = saveAsFileDialog.open();
				// A null result means the chooser was cancelled, so the previous path is kept.
				if (newFilePath != null) {
					extractOptions.saveTo = newFilePath;
					textInput.setText(newFilePath);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		Button openEditorButton = new Button(composite, SWT.CHECK);
		openEditorButton.setText("Open sequence in a new editor page");
		openEditorButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		openEditorButton.setSelection(extractOptions.openInEditor);
		openEditorButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				extractOptions.openInEditor = openEditorButton.getSelection();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		Label extractModeLabel = new Label(composite, SWT.NONE);
		extractModeLabel.setText("Extract Mode : ");
		extractModeLabel.setToolTipText("Select what to extract reference sequence or features sequences");
		GridData comboData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		extractModeLabel.setLayoutData(comboData);

		Combo combo = new Combo(composite, SWT.READ_ONLY);
		combo.setItems(new String[] { "Features Sequences", "Reference Sequence" });
		comboData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		comboData.widthHint = 200;
		combo.setLayoutData(comboData);
		// Index 0 matches the default onlyRefSequences of false, so the options need no update
		// before the user changes mode.
		combo.select(0);
		// fills the third column of the mode row
		Label spacerLabel = new Label(composite, SWT.NONE);

		// Spans all three columns and takes the extra vertical space, so the header dual list can
		// grow with the dialog.
		restOfOption = new Composite(composite, SWT.NONE);
		restOfOption.setLayout(new GridLayout(2, false));
		restOfOption.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		addExtractOption(restOfOption);

		combo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (combo.getSelectionIndex() == 1) {// Reference Sequence
					// The null check makes selecting reference mode again leave the widgets
					// unchanged.
					if (restOfOption != null) {
						restOfOption.dispose();

						restOfOption = null;
						// Recomputing the minimum size from the remaining rows lets the scroll
						// area shrink after the options are disposed.
						scrolledComposite.setContent(composite);

						scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

					}
					extractOptions.onlyRefSequences = true;
				} else {
					if (restOfOption == null) {
						restOfOption = new Composite(composite, SWT.NONE);
						restOfOption.setLayout(new GridLayout(2, false));
						restOfOption.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
						// The rebuilt widgets take their initial state from extractOptions, so
						// earlier choices reappear; the new checkboxes are bound to their
						// spinners again, which checks them from the spinners' state.
						addExtractOption(restOfOption);
						// The old context observes the disposed widgets, so it is dropped before a
						// new one binds the fields that now point at the rebuilt ones.
						m_bindingContext.dispose();
						m_bindingContext = initDataBindings();
						scrolledComposite.setContent(composite);

						scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

					}

					extractOptions.onlyRefSequences = false;
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		scrolledComposite.setContent(composite);
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		return area;
	}

	/**
	 * Builds the naming radios, the FASTA header chooser and the flank controls under the given
	 * parent. It reads extractOptions for the initial states and reassigns the flank widget
	 * fields, so it can run again after a rebuild.
	 */
	private void addExtractOption(Composite restOfOption) {

		Group grpSequencesNames = new Group(restOfOption, SWT.NONE);
		grpSequencesNames.setText("Information to use for Sequences Names");
		grpSequencesNames.setLayout(new GridLayout(2, false));
		grpSequencesNames.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Radios sharing this group are mutually exclusive; which optional ones exist depends on
		// the attributes found by the constructor.
		if (canUseIDAtt) {
			Button featureIdButton = new Button(grpSequencesNames, SWT.RADIO);
			featureIdButton.setSelection(true);
			featureIdButton.setText("Feature ID");
			featureIdButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			// Initial state comes from the options, so a rebuilt section shows the naming choice
			// made earlier.
			featureIdButton.setSelection(extractOptions.useId);
			featureIdButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					extractOptions.useId = true;
					extractOptions.useLocInfo = extractOptions.useName = false;
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});
		}

		if (canUseNameAtt) {
			Button featureNameButton = new Button(grpSequencesNames, SWT.RADIO);
			featureNameButton.setText("Feature Name");
			featureNameButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			featureNameButton.setSelection(extractOptions.useName);
			featureNameButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					extractOptions.useName = true;
					extractOptions.useLocInfo = extractOptions.useId = false;

				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});
		}
		// Always created, so at least one naming choice exists even when the model has neither an
		// ID nor a name attribute.
		Button locInfoButton = new Button(grpSequencesNames, SWT.RADIO);
		locInfoButton.setText("Feature Location Information");
		locInfoButton.setToolTipText(
				"Use location information as the sequence name, this include reference sequence name, start and end Coordinates");
		locInfoButton.setSelection(extractOptions.useLocInfo);
		locInfoButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				extractOptions.useLocInfo = true;
				extractOptions.useName = extractOptions.useId = false;

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		Group grpOtherInfo = new Group(restOfOption, SWT.NONE);
		grpOtherInfo.setToolTipText(
				"Select other information to extract and append it as part of the fasta header description");
		grpOtherInfo.setText("Fasta header: select information you want to add in the sequences’ fasta header");
		grpOtherInfo.setLayout(new FillLayout(SWT.HORIZONTAL));
		GridData otherInfoData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// A 200-pixel height hint gives the dual list a usable preferred height, and grabbing
		// extra space lets it grow.
		otherInfoData.heightHint = 200;
		grpOtherInfo.setLayoutData(otherInfoData);
		fillOtherInfoGroup(grpOtherInfo);

		Label separator = new Label(restOfOption, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		Group grpUpdownStreamOptions = new Group(restOfOption, SWT.NONE);
		grpUpdownStreamOptions.setText("Up/Down stream Options");
		grpUpdownStreamOptions.setLayout(new GridLayout(2, false));
		grpUpdownStreamOptions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		upStreamButton = new Button(grpUpdownStreamOptions, SWT.CHECK);
		upStreamButton.setText("Extract Upstream sequence of length (bp) : ");
		upStreamSpinner = new Spinner(grpUpdownStreamOptions, SWT.BORDER);
		GridData upStreamSpinnerData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		upStreamSpinnerData.heightHint = 30;
		upStreamSpinner.setLayoutData(upStreamSpinnerData);
		upStreamSpinner.setPageIncrement(1);
		// The upper bound is Integer.MAX_VALUE, so the flank length is limited only by the
		// spinner's own range.
		upStreamSpinner.setMaximum(Integer.MAX_VALUE);
		upStreamSpinner.setSelection(extractOptions.upStreamLen);
		// The enabled state mirrors addUpstream; the binding's first sync copies it into the
		// checkbox.
		upStreamSpinner.setEnabled(extractOptions.addUpstream);

		downStreamButton = new Button(grpUpdownStreamOptions, SWT.CHECK);
		downStreamButton.setText("Extract Downstream sequence of length (bp) : ");
		downStreamSpinner = new Spinner(grpUpdownStreamOptions, SWT.BORDER);
		GridData downStreamSpinnerData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		downStreamSpinnerData.heightHint = 30;
		downStreamSpinner.setLayoutData(downStreamSpinnerData);
		downStreamSpinner.setPageIncrement(1);
		downStreamSpinner.setMaximum(Integer.MAX_VALUE);
		downStreamSpinner.setSelection(extractOptions.downStreamLen);
		downStreamSpinner.setEnabled(extractOptions.addDownstream);

		// One shared listener re-reads all four widgets on any event, so the options get a full
		// consistent snapshot whichever widget fired.
		SelectionListener updateSpinners = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				extractOptions.addUpstream = upStreamButton.getSelection();
				extractOptions.addDownstream = downStreamButton.getSelection();
				extractOptions.upStreamLen = upStreamSpinner.getSelection();
				extractOptions.downStreamLen = downStreamSpinner.getSelection();

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		};

		upStreamSpinner.addSelectionListener(updateSpinners);
		downStreamSpinner.addSelectionListener(updateSpinners);
		upStreamButton.addSelectionListener(updateSpinners);
		downStreamButton.addSelectionListener(updateSpinners);

	}

	/**
	 * Offers the location-info item, shaded gray, followed by one item per model attribute in the
	 * model's order, and keeps additionalInfo in step with the selected side.
	 */
	private void fillOtherInfoGroup(Group grpOtherInfo) {

		DualList dualList = new DualList(grpOtherInfo, SWT.BORDER);
		IAnnotationModel model = annotationViewer.getCurrentModel();
		List<DLItem> list = new ArrayList<>();
		DLItem locInfoItem = new DLItem(ExtractSequencesOptions.LocInfo);
		locInfoItem.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_GRAY));
		locInfoItem.setLastAction(DLItem.LAST_ACTION.SELECTION);
		list.add(locInfoItem);
		for (IAttributeInfo attInfo : model.getAttributesInfo()) {
			list.add(new DLItem(attInfo.getName()));
		}
		dualList.setItems(list);
		dualList.addSelectionChangeListener(new SelectionChangeListener() {

			@Override
			public void widgetSelected(SelectionChangeEvent e) {
				// Rebuilt from scratch on every change, so removed items drop out and the order
				// follows getSelectionAsList.
				extractOptions.additionalInfo.clear();
				System.out.println("Selection Change Listener called");
				for (DLItem item : dualList.getSelectionAsList()) {
					StringBuilder sb = new StringBuilder();
					if (item.getLastAction() == DLItem.LAST_ACTION.SELECTION) {
						sb.append("[SELECTION] ");

					} else {
						sb.append("[DE-SELECTION] ");
					}
					sb.append(item.getText());
					// Only the item text is stored; the bracketed action prefix goes to standard
					// output only.
					extractOptions.additionalInfo.add(item.getText());
					System.out.println(sb.toString());
				}

				System.out.println("Selection Change Listener called");

			}

		});

	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// Bound here because the dialog area, and with it the flank checkboxes and spinners,
		// already exists when the button bar is created.
		m_bindingContext = initDataBindings();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels; smaller sizes are handled by the scrolled composite.
		return new Point(607, 664);
	}

	/**
	 * Returns the live options object itself, filled in even when the dialog is cancelled, so
	 * callers should check the dialog's return code.
	 */
	public ExtractSequencesOptions getExtractOptions() {
		return extractOptions;
	}

	/**
	 * Each checkbox is bound to its spinner's enabled state. The initial sync copies the spinner
	 * state, which was set from the options, into the checkbox; no other code sets the checkbox
	 * selection. Called again when feature mode rebuilds the checkboxes.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue upStreamButtonSelection = WidgetProperties.buttonSelection()
				.observe(upStreamButton);
		IObservableValue upStreamSpinnerEnabled = WidgetProperties.enabled().observe(upStreamSpinner);
		// With null strategies the binding updates both ways, so ticking a checkbox enables its
		// spinner and clearing it disables the spinner.
		bindingContext.bindValue(upStreamButtonSelection, upStreamSpinnerEnabled, null, null);
		IObservableValue downStreamButtonSelection = WidgetProperties.buttonSelection()
				.observe(downStreamButton);
		IObservableValue downStreamSpinnerEnabled = WidgetProperties.enabled().observe(downStreamSpinner);
		bindingContext.bindValue(downStreamButtonSelection, downStreamSpinnerEnabled, null, null);
		return bindingContext;
	}
}
