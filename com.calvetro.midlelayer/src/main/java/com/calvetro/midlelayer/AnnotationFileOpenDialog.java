/*
 * A dialog for picking a CSV, GFF or GTF annotation file. It shows the file's first non-comment
 * lines and parses it with CSVUtils2. createDialogArea builds the widgets and parses any prefilled
 * path. The Browse button runs browseInput and then updatePreview. okPressed checks the path,
 * re-parses if the parsed file is not the one in the text field, and records selectedFile. After
 * the dialog closes, callers read getSelectedFile, isAugustusModel and isGFF. csvUtils and
 * csvUtilsFile are state shared by these methods and tie the parse result to one path.
 */
package com.calvetro.midlelayer;

import com.calvetro.csvUtils.CSVUtils2;
import com.calvetro.utils.DetectAppParameters;
import com.calvetro.utils.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("deprecation")
public class AnnotationFileOpenDialog extends TitleAreaDialog {

	private final String SHELL_TITLE = "Open Annotations File";
	private final String TITLE = "Open Annotations file";
	/**
	 * Not final because create appends a second line to it before showing it.
	 */
	private String MESSAGE = "Open annotation files in GFF/GTF format";
	/**
	 * Parallel to FILTER_EXTS: entry i here labels entry i there, so both arrays must keep the
	 * same length and order.
	 */
	private final String[] FILTER_NAMES = { ".csv, .gff and .gtf files",
			".csv (Comma Separated Value)",
			".gff (General Feature Format v3)",
			".gtf (General Transfer Format)",
			"*.* (All files)" };
	/**
	 * Within one SWT filter entry, a semicolon separates patterns, so the first entry matches all
	 * four annotation extensions.
	 */
	private final String[] FILTER_EXTS = { "*.csv;*.gff;*.gff3;*.gtf", "*.csv", "*.gff;*.gff3", "*.gtf",
			"*.*" };

	private Label labelInput;

	private Text textInput;

	private Text textSeparatorOther;

	private Text textPreview;

	private Button buttonInput;

	private String csvFile;

	/**
	 * Left true, so caught exceptions print their stack traces.
	 */
	private boolean debug = true;

	private CSVUtils2 csvUtils;

	/**
	 * The path csvUtils was made for.
	 */
	private String csvUtilsFile;

	/**
	 * Stays null until createGroupOptions runs, which browseInput checks before using it.
	 */
	Button augustusModelBtn = null;
	
	public static final String LABEL_INPUT_FILE = "Input file: ";
	public static final String LABEL_INPUT_FOLDER = "Input folder: ";
	public static final String LABEL_INPUT_FILE_OR_FOLDER = "Input file or folder: ";
	public static final String LABEL_OUTPUT_FILE = "Output file: ";
	public static final String LABEL_OUTPUT_FOLDER = "Output folder: ";
	public static final String LABEL_OUTPUT_FILE_OR_FOLDER = "Output file or folder: ";

	public AnnotationFileOpenDialog(Shell parentShell, String csvFile) {
		super(parentShell);
		this.csvFile = csvFile;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// Main container for the dialog
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout());

		Composite compositeArea = new Composite(composite, SWT.NONE);
		// Three columns: label, text field and Browse button; the tab folder and the options group
		// span all three.
		compositeArea.setLayout(new GridLayout(3, false));

		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		compositeArea.setLayoutData(layoutData);

		labelInput = new Label(compositeArea, SWT.NONE);
		labelInput.setText(LABEL_INPUT_FILE);
		layoutData = new GridData();
		labelInput.setLayoutData(layoutData);

		textInput = new Text(compositeArea, SWT.BORDER | SWT.SINGLE);
		// A path given to the constructor prefills the field and is previewed at once.
		if( csvFile != null ) {
			textInput.setText(csvFile);
		}
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		textInput.setLayoutData(layoutData);

		buttonInput = new Button(compositeArea, SWT.PUSH);
		buttonInput.setText("Browse");

		layoutData = new GridData();
		buttonInput.setLayoutData(layoutData);

		tabFolder = new TabFolder(compositeArea, SWT.NONE);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 3;
		layoutData.verticalIndent = 10;
		tabFolder.setLayoutData(layoutData);

		TabItem previewTabItem = new TabItem(tabFolder, SWT.NONE);
		previewTabItem.setText("File Preview");

		Composite compositeGroupPreview = new Composite(tabFolder, SWT.NONE);
		previewTabItem.setControl(compositeGroupPreview);
		compositeGroupPreview.setLayout(new GridLayout(1, false));
		createGroupPreview(compositeGroupPreview);

		Group groupOptions = createGroupOptions(compositeArea);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 3;
		layoutData.verticalIndent = 10;
		groupOptions.setLayoutData(layoutData);

		// A failed preview of the prefilled path is only printed; the dialog still opens.
		try {
			updatePreview();
		} catch (Exception ex) {
			if (debug)
				ex.printStackTrace();
		}

		this.buttonInput.addSelectionListener(new BrowseInputListener());

		return super.createDialogArea(parent);
	}

	private Group createGroupOptions(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Options");
		group.setLayout(new GridLayout(1, false));

		augustusModelBtn = new Button(group, SWT.CHECK);
		augustusModelBtn.setText("Load Augustus Model");
		augustusModelBtn.setToolTipText("Select this option to load Augustus model from file correctly.");
		augustusModelBtn.setSelection(false);
		augustusModelBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Keeps the flag in step with the checkbox so isAugustusModel can be read after
				// the widgets are disposed.
				isAugustusModel = augustusModelBtn.getSelection();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		return group;
	}

	TabFolder tabFolder;

	private void createGroupPreview(Composite parent) {
		textPreview = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL
				| SWT.H_SCROLL);

		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		// Size hints for the preview box.
		layoutData.heightHint = 100;
		layoutData.widthHint = 500;
		textPreview.setLayoutData(layoutData);
	}

	/**
	 * Creates its own shell.
	 */
	public void create() {
		super.create();

		MESSAGE += "\nAttach loaded features to opened Fasta File.";
		this.setTitle(TITLE);
		this.setMessage(MESSAGE);

		// OK starts enabled; the path is checked in okPressed instead.
		getButton(IDialogConstants.OK_ID).setEnabled(true);
		getShell().setText(SHELL_TITLE);
	}

	@Override
	protected void okPressed() {
		// An empty path keeps the dialog open with a warning.
		if (textInput.getText().isEmpty()) {

			MessageDialog.openWarning(getShell(), "Open Annotations File",
					"Please, select a valid file.");
			return;
		}

		try {

			// check valid entry
			File inputFile = new File(textInput.getText());
			inputFile.getAbsolutePath();
			FilenameUtils.getExtension(textInput.getText());

			// verify the file exists and is readable
			if (!inputFile.exists()) {
				return;
			}

			if (!inputFile.canRead()) {
				return;
			}

			// Set before parsing, so the path is kept even if the parse below throws.
			selectedFile = textInput.getText();
			// A path typed, not browsed, has had no preview parsed yet, or only one of another file.
			if (csvUtils == null || !selectedFile.equals(csvUtilsFile))
				updatePreview();
			int lineCount = csvUtils.getLineCount();

			DetectAppParameters dap = new DetectAppParameters();
			boolean showMemoryDialog = false;

			// Larger files need a larger getXms value. The first tier that matches sets the flag.
			// Example: 40000 lines with getXms()=800 fails the 80000 and 50000 tiers and matches
			// the third (more than 30000 lines and under 1000).
			if (lineCount > 80000 && dap.getXms() < 3000)
				showMemoryDialog = true;
			else if (lineCount > 50000 && dap.getXms() < 2000)
				showMemoryDialog = true;
			else if (lineCount > 30000 && dap.getXms() < 1000)
				showMemoryDialog = true;
			else if (lineCount > 10000 && dap.getXms() < 512)
				showMemoryDialog = true;

		} catch (Exception e) {
			// The error is reported, but execution falls through to super.okPressed, so the dialog
			// still closes with OK.
			e.printStackTrace();
			MessageDialog
					.openError(getShell(), SHELL_TITLE,
							"Failed opening worksheet:\n" + e.getMessage());
		}

		super.okPressed();
	}

	/**
	 * Opens file browser to let the user select an input path
	 */
	private void browseInput() {

		// SWT.SINGLE allows only one file to be chosen.
		FileDialog dialog = new FileDialog(getShell(), SWT.SINGLE);

		dialog.setFilterExtensions(FILTER_EXTS);
		dialog.setFilterNames(FILTER_NAMES);
		// The browser starts in the folder stored under the "workspace" preference.
		dialog.setFilterPath(PreferenceManager.getInstance().get("workspace", ""));
		String res = dialog.open();

		// Cancelling the browser returns null and leaves the field and checkbox unchanged.
		if (res == null) {
			return;
		}

		textInput.setText(res);
		// A newly chosen file clears the Augustus option, both the checkbox and the flag.
		if( augustusModelBtn != null ){
			augustusModelBtn.setSelection(false);
		}
		isAugustusModel = false;
	}

	private void updatePreview() throws IOException,
			InvocationTargetException, InterruptedException,
			CSVUtils2.LineCountNotDoneException, CSVUtils2.ColumnCountNotDoneException,
			CSVUtils2.SeparatorNotParsedException, CSVUtils2.DelimiterNotParsedException,
			CSVUtils2.CannotOpenFileException, CSVUtils2.HeadersNotParsedException,
			CSVUtils2.CommentsNotParsedException {
		// With an empty or nonexistent path, the earlier preview text and csvUtils stay as they
		// were.
		if (!textInput.getText().isEmpty()) {
			if( !new File(textInput.getText()).exists() ){
				return;
			}

			String preview = getPreview(textInput.getText());
			// getPreview returns null on a read error, leaving the old preview text in place.
			if (preview != null)
				textPreview.setText(preview);

			boolean isGFF = false;
			// .gff and .gff3 are matched case-insensitively and parsed as GFF; every other
			// extension is parsed with isGFF false.
			if( FilenameUtils.getExtension(textInput.getText()).equalsIgnoreCase("gff")
	    			|| FilenameUtils.getExtension(textInput.getText()).equalsIgnoreCase("gff3")){
				isGFF = true;
	    	}
			csvUtils = CSVUtils2.createNewUtils(textInput.getText(), false, isGFF);
			// Recorded together with csvUtils so okPressed can tell whether the parsed path still
			// matches the text field.
			csvUtilsFile = textInput.getText();
			csvUtils.parse();

		}
	}

	private String getPreview(String fileName) {
		StringBuilder sBuilder = new StringBuilder();
		// Counts only shown lines, so up to ten data lines appear however long the leading comment
		// block is.
		final int MAX_LINES = 10;
		File csvFile = new File(fileName);

		BufferedReader bReader;
		try {
			bReader = new BufferedReader(new FileReader(csvFile));
			try {
				String line;
				int counter = 0;
				while ((line = bReader.readLine()) != null
						&& counter < MAX_LINES) {

					// Lines starting with '#' are skipped and not counted.
					if (line.indexOf("#") == 0){
						continue;
					}
					sBuilder.append(line);
					sBuilder.append("\n");
					counter++;
				}

				// The "..." marker is added whenever at least one line was shown, even if the file
				// had no more lines.
				if (counter > 0)
					sBuilder.append("...");

			} finally {

				bReader.close();
			}

		} catch (Exception e) {
			// Any read failure yields null rather than a partial preview.
			if (debug)
				e.printStackTrace();

			return null;
		}
		return sBuilder.toString();
	}

	class BrowseInputListener implements SelectionListener {

		public BrowseInputListener() {
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			browseInput();
			try {
				// Unlike the preview at dialog creation, a failure here is shown to the user.
				updatePreview();
			} catch (Exception e1) {
				MessageDialog.openInformation(getShell(), "File preview",
						"Cannot generate file preview");
				if (debug)
					e1.printStackTrace();
			}
		}
	}

	/**
	 * Null until okPressed gets past its checks.
	 */
	String selectedFile = null;
	boolean isAugustusModel = false;
	
	public String getSelectedFile() {
		return selectedFile;
	}
	
	public boolean isAugustusModel() {
		return isAugustusModel;
	}

	public boolean isGFF() {
		// Reads selectedFile, so call it only after getSelectedFile is non-null;
		// FilenameUtils.getExtension returns null for a null path, and equalsIgnoreCase would then
		// fail.
		if( FilenameUtils.getExtension(selectedFile).equalsIgnoreCase("gff")
    			|| FilenameUtils.getExtension(selectedFile).equalsIgnoreCase("gff3")){
			return true;
    	}
		return false;
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
}
