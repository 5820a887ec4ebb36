package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.exceptions.GeneticCodeIncorrectSyntaxException;
import com.calvetro.javabiotoolkit.io.GeneticCodeReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal editor for a GeneticCode. It starts from the code passed in, lets the user load or edit a
 * translation table and returns the result through openCode. The four widget lists are
 * index-aligned: entry i of each list belongs to the same codon.
 */
public class TranslateDialogCodeEditorDialog extends Dialog {

	private int monitorHeight;
	private java.util.List<Label> codonLabels;
	private java.util.List<Combo> aminoAcidCombos;
	private java.util.List<Button> startCodonChecks;
	private java.util.List<Button> stopCodonChecks;
	private Label loadedCodeLabel;
	private Text loadedCodeText;
	private Button openFileButton;
	private Button saveFileButton;
	private Button editButton;

	private GeneticCode newCode;
	private GeneticCode oldCode;

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Genetic code editor");
	}

	public TranslateDialogCodeEditorDialog(Shell parentShell,
			GeneticCode oldCode) {
		super(parentShell);
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		this.oldCode = oldCode;
		// Taken once from the parent shell's monitor and used only to cap the shell height when
		// the editor is shown.
		this.monitorHeight = parentShell.getMonitor().getBounds().height;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// Prepares the GUI, loading all Labels, Combos and Buttons for the
		// current GeneticCode. All Labels, Combos and Buttons are
		// organised in Lists of Labels (codonLabels), Combos (aminoAcidCombos)
		// and Buttons (startCodonChecks and stopCodonChecks).
		// The translation Combos and start/stop Checks are initialized to
		// display invisible. They can be toggled visible/invisible by the
		// Button editButton via the editButton's SelectionListener. Combo
		// selections are set based on current GeneticCode; the dialog
		// interface is initialized to show the existing translation table. The
		// list of GUI widgets is organized so that each index corresponds to a
		// single codon: the list indices are iteratively looped through when
		// determining triplet-translation relationships.

		// Create a scrollable Composite to hold the dialog components.
		Composite dialogParentComposite = (Composite) super
				.createDialogArea(parent);
		final Composite dialogComposite;
		FillLayout dialogParentCompositeLayout = new FillLayout();
		dialogParentComposite.setLayout(dialogParentCompositeLayout);
		ScrolledComposite dialogScrolledComposite = new ScrolledComposite(
				dialogParentComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		dialogComposite = new Composite(dialogScrolledComposite, SWT.NONE);

		// Layout of dialogComposite will use GridLayout with 4 columns.
		GridLayout dialogCompositeLayout = new GridLayout(4, false);
		dialogComposite.setLayout(dialogCompositeLayout);

		// Populate dialogComposite. The Text loadedCodeText holds the
		// description of the currently loaded genetic code. The Button
		// openFileButton loads a genetic code from a .trt or .txt file, the
		// Button saveFileButton writes the edited code to a file and the
		// Button editButton toggles the display of the codon Labels
		// (codonLabels), translation Combos (aminoAcidCombos) and start/stop
		// codon CheckBoxes (startCodonChecks and stopCodonChecks)
		// between visible/invisible and resizes the dialog accordingly.

		loadedCodeLabel = new Label(dialogComposite, SWT.NONE);
		loadedCodeLabel.setText("Genetic code: ");
		GridData translationLabelLayoutData = new GridData(SWT.LEFT,
				SWT.CENTER, false, false, 1, 1);
		loadedCodeLabel.setLayoutData(translationLabelLayoutData);

		loadedCodeText = new Text(dialogComposite, SWT.BORDER);
		loadedCodeText.setText(this.oldCode.getDescription());
		GridData translationTextData = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		loadedCodeText.setLayoutData(translationTextData);
		loadedCodeText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
			}
		});

		openFileButton = new Button(dialogComposite, SWT.PUSH);
		GridData newCodeButtonData = new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1, 1);
		openFileButton.setLayoutData(newCodeButtonData);
		openFileButton.setText("Open file...");
		openFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// open fileDialog
				FileDialog openFileDialog;
				String[] codeFilterNames;
				String[] codeFilterExtensions;
				String codeFilterPath;
				// Outside Windows, each filter lists every upper/lower-case spelling of the
				// extension, so names like "TABLE.TRT" are also offered.
				if (!(SWT.getPlatform().equals("win32") || SWT.getPlatform()
						.equals("wpf"))) {
					codeFilterNames = new String[] {
							"GeneRunner translation table files (*.trt)",
							"Plain text files (*.txt)", "All files (*)" };
					codeFilterExtensions = new String[] {
							"*.trt;*.trT;*.tRt;*.tRT;*.Trt;*.TrT;*.TRt;*.TRT",
							"*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT",
							"*" };
				} else {
					codeFilterNames = new String[] {
							"GeneRunner translation table files (*.trt)",
							"Plain text files (*.txt)",
							"All files (*.*)" };
					codeFilterExtensions = new String[] { "*.trt", "*.txt",
							"*.*" };
				}
				codeFilterPath = System.getProperty("user.home");
				openFileDialog = new FileDialog(getShell(), SWT.SINGLE);
				openFileDialog.setFilterNames(codeFilterNames);
				openFileDialog.setFilterExtensions(codeFilterExtensions);
				openFileDialog.setFilterPath(codeFilterPath);
				openFileDialog.open();

				// get codeFile
				String fileName = openFileDialog.getFileName();

				// if user cancels choosing a file, the fileName string will be
				// empty; if a file is successfully chosen, the fileName string
				// will not be empty, and the corresponding geneticCode can be
				// constructed
				if (!(fileName == "")) {
					try {
						GeneticCodeReader gcp = new GeneticCodeReader(new File(
								openFileDialog.getFilterPath(), fileName));
						// This local shadows the field. A loaded file only fills the widgets, and
						// the field is assigned only in okPressed.
						GeneticCode newCode = gcp.geneticCode();
						setAminoAcidCombosSelection(newCode);
						loadedCodeText.setText(newCode.getDescription());
					} catch (IOException exception) {
						MessageDialog.openError(getShell(), "Error",
								exception.getClass().getName() + "\n\n"
										+ exception.getMessage());
					} catch (GeneticCodeIncorrectSyntaxException exception) {
						MessageDialog.openError(getShell(), "Error", exception
								.getClass().getName()
								+ "\n\n"
								+ exception.getMessage());
					}
				}
			}
		});

		saveFileButton = new Button(dialogComposite, SWT.PUSH);
		GridData saveFileButtonData = new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1, 1);
		saveFileButton.setLayoutData(saveFileButtonData);
		saveFileButton.setText("Save file...");
		saveFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent se) {
				// open a save fileDialog and write newGeneticCode.toString()
				// into the chosen file
				FileDialog saveFileDialog;
				String[] codeFilterNames;
				String[] codeFilterExtensions;
				String codeFilterPath;
				if (!(SWT.getPlatform().equals("win32") || SWT.getPlatform()
						.equals("wpf"))) {
					codeFilterNames = new String[] {
							"GeneRunner translation table files (*.trt)",
							"Plain text files (*.txt)", "All files (*)" };
					codeFilterExtensions = new String[] {
							"*.trt;*.trT;*.tRt;*.tRT;*.Trt;*.TrT;*.TRt;*.TRT",
							"*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT",
							"*" };
				} else {
					codeFilterNames = new String[] {
							"GeneRunner translation table files (*.trt)",
							"Plain text files (*.txt)",
							"All files (*.*)" };
					codeFilterExtensions = new String[] { "*.trt", "*.txt",
							"*.*" };
				}
				codeFilterPath = System.getProperty("user.home");
				saveFileDialog = new FileDialog(getShell(), SWT.SAVE);
				saveFileDialog.setFilterNames(codeFilterNames);
				saveFileDialog.setFilterExtensions(codeFilterExtensions);
				saveFileDialog.setFilterPath(codeFilterPath);
				saveFileDialog.open();

				// get codeFile
				String fileName = saveFileDialog.getFileName();

				// An empty or null name means the save dialog was cancelled, so nothing is
				// written.
				if (fileName != null && !fileName.isEmpty()) {
					try {
						// construct new GeneticCode
						GeneticCode newCode = buildGeneticCode();
						File filePath;
						BufferedWriter bufferedFileWriter;
						filePath = new File(saveFileDialog.getFilterPath(),
								fileName);
						// createNewFile does nothing if the file exists. FileWriter then truncates
						// it, so an existing file is overwritten.
						filePath.createNewFile();
						bufferedFileWriter = new BufferedWriter(new FileWriter(
								filePath));
						bufferedFileWriter.write(newCode.toString());
						bufferedFileWriter.flush();
						bufferedFileWriter.close();
					} catch (IOException | IllegalArgumentException exception) {
						MessageDialog.openError(getShell(), "Save error "
								+ fileName, exception.getMessage());
					}
				}

			}
		});

		editButton = new Button(dialogComposite, SWT.PUSH);
		GridData editButtonData = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 4, 1);
		editButton.setLayoutData(editButtonData);
		editButton.setText("Show custom editor...");
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// if codonLabels are currently set to invisible, then set
				// them visible, edit the Button text and adjust the size of
				// dialogComposite and the shell.
				// If codonLabels are set to visible, then set them invisible
				// and shrink the dialog.
				if (!codonLabels.get(0).isVisible()) {
					for (Label codonLabel : codonLabels) {
						codonLabel.setVisible(true);
					}
					for (Combo aminoAcidCombo : aminoAcidCombos) {
						aminoAcidCombo.setVisible(true);
					}
					for (Button startCodonCheck : startCodonChecks) {
						startCodonCheck.setVisible(true);
					}
					for (Button stopCodonCheck : stopCodonChecks) {
						stopCodonCheck.setVisible(true);
					}
					editButton.setText("Hide custom editor...");
					dialogComposite.setSize(dialogComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
					int defaultWidth = getShell().computeSize( SWT.DEFAULT, SWT.DEFAULT ).x;
					int defaultHeight = getShell().computeSize( SWT.DEFAULT, SWT.DEFAULT ).y;
					// limit the shell height to the monitor height
					if( defaultHeight > monitorHeight ) getShell().setSize( defaultWidth, (int) ( monitorHeight * 0.80 ) );
					else getShell().setSize( defaultWidth, defaultHeight );
				} else {
					for (Label codonLabel : codonLabels) {
						codonLabel.setVisible(false);
					}
					for (Combo aminoAcidCombo : aminoAcidCombos) {
						aminoAcidCombo.setVisible(false);
					}
					for (Button startCodonCheck : startCodonChecks) {
						startCodonCheck.setVisible(false);
					}
					for (Button stopCodonCheck : stopCodonChecks) {
						stopCodonCheck.setVisible(false);
					}
					editButton.setText("Show custom editor...");
					// Collapses the content back to the bottom edge of editButton, matching the
					// initial size set at the end of createDialogArea.
					dialogComposite.setSize(dialogComposite.computeSize(SWT.DEFAULT,
							editButton.getBounds().height
									+ editButton.getBounds().y));
					getShell().pack();
				}
			}
		});

		// Obtain a List of all codons (64 total), a List of all translatable
		// amino acids + Stop ($) and a List of Strings that is then used to
		// present amino acids for selection in the corresponding Combos

		java.util.List<BioSequence> codons = null;
		// Expanding NNN gives all 64 codons. Their order fixes the row order of the editor.
		codons = new DNASequence("NNN").expandToUnambiguous();
		java.util.List<AminoAcid> aminoAcids = new ArrayList<AminoAcid>(
				Arrays.asList(AminoAcid.X.expandToUnambiguous()));
		aminoAcids.add(AminoAcid.$);
		java.util.List<String> comboLines = new ArrayList<String>();
		for (AminoAcid a : aminoAcids) {
			comboLines.add(a.toString() + " (" + a.getFullName() + ")");
		}
		String[] comboLinesArray = new String[comboLines.size()];
		comboLines.toArray(comboLinesArray);

		// Load Labels, Combos and Buttons for the GUI; lists of Labels, Combos
		// and buttons are organized in such a way that the same index points to
		// a single Combo, Label and Button; then use corresponding codon index
		// to iteratively construct an entry in the lookup table

		codonLabels = new ArrayList<Label>(codons.size());
		aminoAcidCombos = new ArrayList<Combo>(codons.size());
		startCodonChecks = new ArrayList<Button>(codons.size());
		stopCodonChecks = new ArrayList<Button>(codons.size());
		// All four lists are appended in the same iteration, so index i always names the same
		// codon everywhere. The codon label text is the only record of which codon a row holds;
		// later methods parse it back into a DNASequence.
		for (BioSequence codon : codons) {
			Label codonLabel = new Label(dialogComposite, SWT.NONE);
			codonLabel.setText(codon.toString());
			GridData codonLabelData = new GridData(SWT.LEFT, SWT.CENTER,
					false, false, 1, 1);
			codonLabel.setLayoutData(codonLabelData);
			// Rows start hidden. The edit button decides whether to show or hide them by checking
			// only codonLabels.get(0), so every list must change visibility together.
			codonLabel.setVisible(false);
			codonLabels.add(codonLabel);

			final Combo aminoAcidCombo = new Combo(dialogComposite,
					SWT.DROP_DOWN);
			GridData aminoAcidComboData = new GridData(SWT.LEFT,
					SWT.CENTER, false, false, 1, 1);
			// Items are the "X (Full name)" strings built above. setAminoAcidCombosSelection finds
			// the selection by matching this exact text, so the format there must stay identical.
			aminoAcidCombo.setItems(comboLinesArray);
			aminoAcidCombo.setLayoutData(aminoAcidComboData);
			aminoAcidCombo.setVisible(false);
			aminoAcidCombos.add(aminoAcidCombo);

			final Button startCodonCheck = new Button(dialogComposite, SWT.CHECK);
			startCodonCheck.setText("Start codon");
			GridData startCodonCheckData = new GridData(SWT.LEFT, SWT.CENTER,
					false, false, 1, 1);
			startCodonCheck.setLayoutData(startCodonCheckData);
			startCodonCheck.setVisible(false);
			startCodonChecks.add(startCodonCheck);

			final Button stopCodonCheck = new Button(dialogComposite, SWT.CHECK);
			stopCodonCheck.setText("Stop codon");
			GridData stopCodonCheckData = new GridData(SWT.LEFT, SWT.CENTER,
					false, false, 1, 1);
			stopCodonCheck.setLayoutData(stopCodonCheckData);
			stopCodonCheck.setVisible(false);
			stopCodonChecks.add(stopCodonCheck);
			
			// a codon cannot be both a start and a stop codon
			startCodonCheck.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					if ( startCodonCheck.getSelection() ) {
						if ( stopCodonCheck.getSelection() ) {
							stopCodonCheck.setSelection(false);
						}
					}
				}
			});
			
			stopCodonCheck.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					if ( stopCodonCheck.getSelection() ) {
						if ( startCodonCheck.getSelection() ) {
							startCodonCheck.setSelection(false);
						}
					}
				}
			});
			
		}

		setAminoAcidCombosSelection(this.oldCode);

		// sets size of dialogComposite and returns necessary parent
		dialogComposite.pack();
		// Hidden widgets still take up their GridLayout cells. Limiting the content height to the
		// bottom of editButton keeps the hidden codon rows out of view.
		dialogComposite.setSize(dialogComposite.computeSize(SWT.DEFAULT, (editButton
				.getBounds().height + editButton.getBounds().y)));

		dialogScrolledComposite.setContent(dialogComposite);
		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void okPressed() {
		// When the OK button gets pressed, build a new GeneticCode and check
		// its sanity. If the new code is sane, then close the dialog;
		// otherwise display a warning.

		// build new GeneticCode from current settings and check the sanity of
		// the new code; a combo without an amino acid keeps the dialog open
		try {
			this.newCode = buildGeneticCode();
		} catch (IllegalArgumentException exception) {
			MessageDialog.openError(getShell(), "Error", exception.getMessage());
			return;
		}
		// A null result means no start/stop inconsistencies were found.
		String warningMessage = checkCodeSanity(this.newCode);

		// display Dialog window with warning message and buttons letting user
		// to either accept the code as set by user or return to the Dialog to
		// change the settings; if code passes sanity checks, then the dialog
		// is closed.
		if (warningMessage != null) {
			MessageDialog warningDialog = new MessageDialog(getShell(),
					"Non-standard start/stop codons", null, warningMessage,
					MessageDialog.WARNING, new String[] { "Use new code",
							"Return to editor" }, 1);
			int warningDialogResponse = warningDialog.open();
			// Button 0 is "Use new code". The default button (index 1) is "Return to editor", so
			// pressing Enter returns to the editor.
			if (warningDialogResponse == 0) {
				this.close();
			} else {
				// Returning without close keeps the dialog open for further edits. this.newCode
				// has already been replaced.
				return;
			}
		} else {
			this.close();
		}
	}

	/**
	 * Blocks until the dialog closes and returns the code built on the last OK press. If the
	 * dialog was cancelled or closed, this is null.
	 */
	public GeneticCode openCode() {
		return super.open() == OK ? this.newCode : null;
	}

	/**
	 * The combo is DROP_DOWN, so its text may be typed freely. Only the first non-blank character
	 * is read: "M (Methionine)" gives 'M'. A blank text, or one not starting with an amino acid
	 * letter, throws IllegalArgumentException naming the codon.
	 */
	private AminoAcid getAminoAcidFromCombo(Combo aminoAcidCombo) {
		// The first character of the Combo text is the amino acid character
		String text = aminoAcidCombo.getText().trim();
		try {
			return AminoAcid.valueOf(text.charAt(0));
		} catch (IndexOutOfBoundsException | IllegalArgumentException exception) {
			throw new IllegalArgumentException("\"" + text + "\" is not an amino acid (codon "
					+ codonLabels.get(aminoAcidCombos.indexOf(aminoAcidCombo)).getText() + ").");
		}
	}

	/**
	 * Compares the combos and check boxes with the built code. It returns a warning text listing
	 * every mismatch, or null when there is none.
	 */
	private String checkCodeSanity(final GeneticCode code) {

		// Build a warning message for non-standard start/stop settings:
		// M-coding codons that are not start codons, $-coding codons that are
		// not stop codons, start codons not translating to M and stop codons
		// not translating to $. Returns null if none is found.

		Set<BioSequence> startCodons = code.getStartCodons();
		Set<BioSequence> stopCodons = code.getStopCodons();
		java.util.List<BioSequence> insaneStartCodons = new ArrayList<BioSequence>();
		java.util.List<BioSequence> insaneStopCodons = new ArrayList<BioSequence>();
		java.util.List<BioSequence> nonStartMeths = new ArrayList<BioSequence>();
		java.util.List<BioSequence> nonStopStops = new ArrayList<BioSequence>();

		// Check all M/$-coding codons' isStartCodon/isStopCodon status. Store
		// (i) M-coding codons that are not start codons and (ii) $-coding
		// codons that are not stop codons

		for (int i = 0; i < this.aminoAcidCombos.size(); i++) {

			// Row i is read from the widgets, not from the code argument, so the widget lists must
			// already be populated.
			DNASequence codon = new DNASequence(this.codonLabels.get(i)
					.getText());
			AminoAcid translatedAmino = getAminoAcidFromCombo(this.aminoAcidCombos
					.get(i));

			if (translatedAmino == AminoAcid.M) {
				if (!this.startCodonChecks.get(i).getSelection()) {
					nonStartMeths.add(codon);
				}
			} else if (translatedAmino == AminoAcid.$) {
				if (!this.stopCodonChecks.get(i).getSelection()) {
					nonStopStops.add(codon);
				}
			}
		}

		// Check whether all DNA start codons translate to Met (M) and all DNA
		// stop codons translate to Stop ($)
		for (BioSequence startCodon : startCodons) {
			// Only DNASequence entries are checked; start or stop codons of any other BioSequence
			// type are skipped.
			if (startCodon instanceof DNASequence
					&& code.translateCodon(startCodon) != AminoAcid.M) {
				insaneStartCodons.add(startCodon);
			}
		}
		for (BioSequence stopCodon : stopCodons) {
			if (stopCodon instanceof DNASequence
					&& code.translateCodon(stopCodon) != AminoAcid.$) {
				insaneStopCodons.add(stopCodon);
			}
		}

		// In case all of the above lists are empty, then the code is
		// "sane"; otherwise a warning message is built
		if (insaneStartCodons.size() > 0 || insaneStopCodons.size() > 0
				|| nonStartMeths.size() > 0 || nonStopStops.size() > 0) {
			StringBuilder warningMessageSB = new StringBuilder();

			// Methionine-coding codons that are not start codons
			if (nonStartMeths.size() > 0) {
				warningMessageSB
						.append("The following methionine-coding "
								+ ((nonStartMeths.size() == 1) ? " codon is not a start codon:\n"
										: " codons are not start codons:\n"));
				for (BioSequence nonStartMeth : nonStartMeths) {
					warningMessageSB.append(nonStartMeth.toString() + ", ");
				}
				// Removes the trailing ", " after the last codon, so "ATG, GTG, " becomes "ATG,
				// GTG". Each block below does the same with its own two-character separator.
				warningMessageSB.delete(warningMessageSB.length() - 2,
						warningMessageSB.length());
				warningMessageSB.append("\n\n");
			}

			// Stop-coding codons that are not stop codons
			if (nonStopStops.size() > 0) {
				warningMessageSB
						.append("The following stop-coding "
								+ ((nonStopStops.size() == 1) ? " codon is not a stop codon:\n"
										: " codons are not stop codons:\n"));
				for (BioSequence nonStopStop : nonStopStops) {
					warningMessageSB.append(nonStopStop.toString() + ", ");
				}
				warningMessageSB.delete(warningMessageSB.length() - 2,
						warningMessageSB.length());
				warningMessageSB.append("\n\n");
			}

			// Start codons not translating to M
			if (insaneStartCodons.size() > 0) {
				warningMessageSB.append("The following start codon"
						+ ((insaneStartCodons.size() == 1) ? " does not"
								: "s do not") + " translate to Methionine:\n");
				for (BioSequence insaneCodon : insaneStartCodons) {
					warningMessageSB.append(insaneCodon.toString()
							+ " translates to "
							+ code.translateCodon(insaneCodon).getFullName()
							+ "; ");
				}
				// Removes the trailing "; " after the last entry.
				warningMessageSB.delete(warningMessageSB.length() - 2,
						warningMessageSB.length());
				warningMessageSB.append("\n\n");
			}

			// Stop codons not translating to $
			if (insaneStopCodons.size() > 0) {
				warningMessageSB.append("The following stop codon"
						+ ((insaneStopCodons.size() == 1) ? " does not"
								: "s do not") + " translate to Stop:\n");
				for (BioSequence insaneCodon : insaneStopCodons) {
					warningMessageSB.append(insaneCodon.toString()
							+ " translates to "
							+ code.translateCodon(insaneCodon).getFullName()
							+ "; ");
				}
				warningMessageSB.delete(warningMessageSB.length() - 2,
						warningMessageSB.length());
				warningMessageSB.append("\n\n");
			}

			// wrap up warning message and return warning message...
			warningMessageSB
					.append("Do you want to keep this code or return to the code editor?");
			return warningMessageSB.toString();
		}

		// return null as a sign that the code is "sane"
		return null;
	}

	// Sets combo selections corresponding to the given geneticCode.
	// Start and stop codon checks are set correspondingly.

	private void setAminoAcidCombosSelection(GeneticCode code) {
		// Needs the widget lists built by createDialogArea, and the given code must translate
		// every listed codon.
		for (int i = 0; i < this.codonLabels.size(); i++) {
			DNASequence codon = new DNASequence(this.codonLabels.get(i)
					.getText());
			AminoAcid translatedAminoAcid = code.translateCodon(codon);

			// build the combo display String of the translated amino acid
			String matchLine = translatedAminoAcid.toString() + " ("
					+ translatedAminoAcid.getFullName() + ")";

			// If the line is not among the items, indexOf returns -1 and select leaves the combo
			// unchanged.
			int index = this.aminoAcidCombos.get(i).indexOf(matchLine);
			this.aminoAcidCombos.get(i).select(index);
			
			// If the given code lists a codon as both start and stop, only the start check is set,
			// so the two checks are never both selected.
			if (code.getStartCodons().contains(codon)) {
				this.startCodonChecks.get(i).setSelection(true);
				this.stopCodonChecks.get(i).setSelection(false);
			} else if (code.getStopCodons().contains(codon)) {
				this.startCodonChecks.get(i).setSelection(false);
				this.stopCodonChecks.get(i).setSelection(true);
			} else {
				this.startCodonChecks.get(i).setSelection(false);
				this.stopCodonChecks.get(i).setSelection(false);
			}
		}
	}

	/**
	 * Builds a fresh code from row i of each widget list. Start takes priority over stop for the
	 * same codon.
	 */
	private GeneticCode buildGeneticCode() {

		// Build a new GeneticCode object based on content of the widgets
		// of the GUI. Sets descriptive text and all codons, start codons
		// and stop codons that correspond to the modified translation table.
		// Relies on the same index order of codon labels, combos and checks.

		GeneticCode newCode = new GeneticCode();
		for (int i = 0; i < this.aminoAcidCombos.size(); i++) {
			DNASequence codon = new DNASequence(this.codonLabels.get(i)
					.getText());
			newCode.addCodon(codon, getAminoAcidFromCombo(this.aminoAcidCombos
					.get(i)));
			// The else-if means a codon is added as a start or a stop codon, never as both.
			if (this.startCodonChecks.get(i).getSelection()) {
				newCode.addStartCodon(codon);
			} else if (this.stopCodonChecks.get(i).getSelection()) {
				newCode.addStopCodon(codon);
			}
		}

		// sets description String for temporary GeneticCode
		newCode.setDescription(this.loadedCodeText.getText());

		return newCode;
	}
}
