/*
 * Reads one FASTA or FASTQ file into a virtual table of {number, name, length} records, with
 * loadRecords run in a progress dialog. Each control button collects its values and checks them
 * with term, replacement, outputFile or validRange. It then runs a runnable through run and writes
 * the outcome with status. Records are numbered from 1 in the list. The spinners, the names box
 * and the search options feed the runnables, and textResult receives the text of the show jobs.
 * fileInfo is shared by every job; while it is null, the controls are disabled.
 */
package com.calvetro.seqeditor.editors;

import com.calvetro.dbmanager.FileSequenceLoaderComposite;
import com.calvetro.dbmanager.runnables.FileSearchCountRunnable;
import com.calvetro.dbmanager.runnables.FileSearchReplaceInfileRunnable;
import com.calvetro.dbmanager.runnables.FileSearchReplaceRunnable;
import com.calvetro.dbmanager.runnables.FileSortNaturalSequencesRunnable;
import com.calvetro.dbmanager.runnables.FileSortWithFileSequencesRunnable;
import com.calvetro.dbmanager.runnables.ReplaceAllTableViewerRunnable;
import com.calvetro.dbmanager.runnables.SaveFileIntervalRunnable;
import com.calvetro.dbmanager.runnables.SearchCountRunnable;
import com.calvetro.dbmanager.runnables.ShowSequencesByNameRunnable;
import com.calvetro.dbmanager.runnables.ShowSequencesRunnable;
import com.calvetro.fileSequenceUtils.FastqFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastqSequence;
import com.calvetro.time.jobs.RowsExportCSVJob;
import com.calvetro.utils.FastaUtils;
import com.calvetro.utils.SequenceFileInfo;
import com.calvetro.utils.TermMatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * The Multi-FASTA manager: one FASTA or FASTQ file shown as a list of its records (number, name,
 * length), with the jobs that work on the file by records. Each job reads its values from the
 * controls, runs in a progress dialog and reports in the status line; records it shows go to the
 * result area. Double-clicking a record opens it in the sequence editor below that. The file
 * itself is changed only by "Replace in file" without a copy and by saving an edited sequence, so
 * the editor is never dirty.
 */
public class DBManagerEditor extends EditorPart {

	/**
	 * The id this editor is opened under.
	 */
	public static final String ID = "com.calvetro.gydbpro.editors.DBManagerEditor";

	private static final String TITLE = "Multi-FASTA Manager";
	private static final String[] COLUMNS = { "#", "Name", "Length" };
	/** A line of FASTA text that is not a header. */
	private static final Pattern SEQUENCE_LINE = Pattern.compile("^[^>\\n].*$", Pattern.MULTILINE);

	/**
	 * Set from the editor input when the controls are built; every job and file dialog works
	 * relative to it.
	 */
	private File file;
	/**
	 * Null until a read succeeds. loadRecords resets it first, so a failed read leaves the
	 * controls disabled.
	 */
	private SequenceFileInfo fileInfo;

	private TableViewer viewer;
	/** The job controls, enabled while the file reads as FASTA or FASTQ. */
	private Composite controls;
	private Text textOutput;
	private Spinner spinnerFrom;
	private Spinner spinnerTo;
	private Text textNames;
	private Text textTerm;
	private Text textReplacement;
	private Button checkRegexp;
	private Button checkCase;
	private Button checkExact;
	private Button checkKeepCopy;
	private Text textSortFile;
	private Label labelStatus;
	private StyledText textResult;
	private FileSequenceLoaderComposite sequenceLoader;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// getSelectedFile casts the input, so the input must be a DBManagerEditorInput.
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		setTitleToolTip(input.getToolTipText());
	}

	/** The file open in this editor; callers compare it by absolute path. */
	public File getSelectedFile() {
		return ((DBManagerEditorInput) getEditorInput()).getFile();
	}

	@Override
	public void createPartControl(Composite parent) {
		file = getSelectedFile();
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);

		// Left: the records and the list's own buttons.
		Composite left = new Composite(sash, SWT.NONE);
		left.setLayout(new GridLayout(1, false));
		// VIRTUAL lets the table create rows as they scroll into view, which keeps files with many
		// records quick to show.
		viewer = new TableViewer(left, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.VIRTUAL);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		int[] widths = { 60, 220, 70 };
		for (int i = 0; i < COLUMNS.length; i++) {
			// The name is left-aligned; number and length are right-aligned.
			TableColumn column = new TableColumn(viewer.getTable(), i == 1 ? SWT.LEFT : SWT.RIGHT);
			column.setText(COLUMNS[i]);
			column.setWidth(widths[i]);
		}
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new RecordLabelProvider());
		// Copies the selection's record numbers into From and To, so a selection can be shown or
		// saved as a range.
		viewer.addSelectionChangedListener(e -> selectionToRange());
		viewer.addDoubleClickListener(e -> {
			// record[1] is the name as listed, which after Replace in list is the replaced name.
			String[] record = (String[]) ((IStructuredSelection) e.getSelection()).getFirstElement();
			if (record != null)
				sequenceLoader.setFile(file, record[1]);
		});
		Composite listButtons = row(left);
		button(listButtons, "Reload", this::loadRecords);
		button(listButtons, "Export list to CSV", this::exportCsv);

		// Middle: the job controls. Right: the result area over the sequence editor.
		ScrolledComposite scrolled = new ScrolledComposite(sash, SWT.H_SCROLL | SWT.V_SCROLL);
		// The controls sit in a scrolled composite; their minimum size is computed after they are
		// built, so scroll bars appear when the pane is smaller than them.
		controls = new Composite(scrolled, SWT.NONE);
		controls.setLayout(new GridLayout(1, false));
		createControls(controls);
		scrolled.setContent(controls);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		scrolled.setMinSize(controls.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		SashForm right = new SashForm(sash, SWT.VERTICAL);
		textResult = new StyledText(right, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		textResult.setFont(JFaceResources.getTextFont());
		sequenceLoader = new FileSequenceLoaderComposite(right, SWT.BORDER);
		// Result area 40 to sequence editor 60; then list, controls and right side at 30, 35 and
		// 35.
		right.setWeights(new int[] { 40, 60 });
		sash.setWeights(new int[] { 30, 35, 35 });

		// Called last because it sets the spinners, enables controls and writes labelStatus, all
		// of which must exist by then.
		loadRecords();
	}

	private void createControls(Composite parent) {
		Composite output = new Composite(parent, SWT.NONE);
		output.setLayout(new GridLayout(3, false));
		output.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textOutput = field(output, "Output file");
		button(output, "Browse...", () -> browse(textOutput, SWT.SAVE));

		// Four columns hold the two label-and-spinner pairs on one row.
		Group records = group(parent, "Records", 4);
		spinnerFrom = spinner(records, "From");
		spinnerTo = spinner(records, "To");
		Composite rangeButtons = row(records);
		button(rangeButtons, "Show range", this::showRange);
		button(rangeButtons, "Save range to output", this::saveRange);
		Label labelNames = new Label(records, SWT.NONE);
		labelNames.setText("Names (whole headers), one per line");
		labelNames.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		textNames = new Text(records, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData namesData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		// The names box is three text lines high.
		namesData.heightHint = 3 * textNames.getLineHeight();
		textNames.setLayoutData(namesData);
		Composite namesButtons = row(records);
		button(namesButtons, "Use selected names", this::useSelectedNames);
		button(namesButtons, "Show by names", this::showByNames);

		Group search = group(parent, "Search in headers", 2);
		textTerm = field(search, "Term");
		textReplacement = field(search, "Replacement");
		Composite options = row(search);
		checkRegexp = check(options, "Regular expression");
		checkCase = check(options, "Case sensitive");
		checkExact = check(options, "Whole word");
		Composite listSearch = row(search);
		button(listSearch, "Count in list", this::countInList);
		button(listSearch, "Replace in list", this::replaceInList);
		Composite fileSearch = row(search);
		button(fileSearch, "Count in file", () -> countInFile(false));
		button(fileSearch, "Save matches to output", () -> countInFile(true));
		button(fileSearch, "Replace to output", this::replaceToOutput);
		Composite inFile = row(search);
		button(inFile, "Replace in file", this::replaceInFile);
		checkKeepCopy = check(inFile, "Keep the original, write a _copy file");
		// Selected by default, so Replace in file writes a copy unless the user clears this.
		checkKeepCopy.setSelection(true);

		Group sort = group(parent, "Sort", 3);
		textSortFile = field(sort, "Name list file");
		textSortFile.setToolTipText("Whole headers, one per line, in the order wanted");
		button(sort, "Browse...", () -> browse(textSortFile, SWT.OPEN));
		Composite sortButtons = row(sort);
		button(sortButtons, "Sort naturally to output", this::sortNaturally);
		button(sortButtons, "Sort by name list to output", this::sortByNameList);

		// Created last, so status messages appear below every group.
		labelStatus = new Label(parent, SWT.WRAP);
		GridData statusData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		statusData.widthHint = 300;
		labelStatus.setLayoutData(statusData);
	}

	// ---- the list of records

	/**
	 * Reads the format and the records of the file into the list: the name is the header without
	 * its '>' or '@', the length that of the sequence.
	 */
	private void loadRecords() {
		// Filled on the worker thread and shown after run returns. After a cancel, the records
		// read so far are still listed.
		List<String[]> records = new ArrayList<String[]>();
		fileInfo = null;
		boolean complete = run(monitor -> {
			try {
				fileInfo = new SequenceFileInfo(file);
				// The task length is the record count, and each record advances it by one.
				monitor.beginTask("Reading " + file.getName(), fileInfo.getSequenceCount());
				readRecords(records, monitor);
			} catch (IOException e) {
				// Wrapped so that run reports the read error in the status line and a dialog.
				throw new InvocationTargetException(e);
			} finally {
				monitor.done();
			}
		});
		viewer.setInput(records);
		// At least 1, because the spinners' minimum is 1. An empty file gives maxima of 1; 4
		// records gives To 4; 5000 records gives To 10.
		int count = Math.max(1, records.size());
		spinnerFrom.setMaximum(count);
		spinnerTo.setMaximum(count);
		spinnerFrom.setSelection(1);
		spinnerTo.setSelection(Math.min(10, count));
		controls.setEnabled(fileInfo != null);
		if (fileInfo != null)
			status((fileInfo.isFASTA() ? "FASTA" : "FASTQ") + " file with " + fileInfo.getSequenceCount() + " records"
					+ (complete ? "" : ", " + records.size() + " of them listed")
					+ ". Double-click a record to view " + (fileInfo.isFASTA() ? "and edit it." : "it."));
	}

	/**
	 * For FASTA, a record's length is the trimmed sequence lines up to the next header and is
	 * filled in when that header or the end is reached. Lines before the first header start no
	 * record. For example, ">a\nACGT\nAC\n>b\nGG" gives {1, a, 6} and {2, b, 2}.
	 */
	private void readRecords(List<String[]> records, IProgressMonitor monitor) throws IOException, InterruptedException {
		if (fileInfo.isFASTA()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				String line;
				String[] record = null;
				long length = 0;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith(">")) {
						if (record != null)
							record[2] = String.valueOf(length);
						record = new String[] { String.valueOf(records.size() + 1), line.substring(1), "" };
						records.add(record);
						length = 0;
						worked(monitor);
					} else {
						length += line.trim().length();
					}
				}
				if (record != null)
					record[2] = String.valueOf(length);
			}
		} else {
			FastqFileSequenceReader reader = new FastqFileSequenceReader(file);
			try {
				FastqSequence sequence;
				while ((sequence = reader.readSequence()) != null) {
					// substring(1) drops the first character of the name.
					records.add(new String[] { String.valueOf(records.size() + 1), sequence.getName().substring(1),
							String.valueOf(sequence.getSequence().length()) });
					worked(monitor);
				}
			} finally {
				// Closed in finally so a cancel or read error still releases the file.
				reader.close();
			}
		}
	}

	private static void worked(IProgressMonitor monitor) throws InterruptedException {
		monitor.worked(1);
		// Throwing here ends the read after the current record; run turns it into "Cancelled." and
		// returns false.
		if (monitor.isCanceled())
			throw new InterruptedException();
	}

	/** A selection sets the range fields to its first and last record. */
	private void selectionToRange() {
		// Starting values that any record number replaces. With no selection, last stays 0 and the
		// spinners are left alone. Selecting records 7, 3 and 12 gives From 3 and To 12.
		int first = Integer.MAX_VALUE, last = 0;
		for (Object record : viewer.getStructuredSelection().toList()) {
			// Uses the record number in column 0 rather than the table row, so a selection maps to
			// file records.
			int index = Integer.parseInt(((String[]) record)[0]);
			first = Math.min(first, index);
			last = Math.max(last, index);
		}
		if (last > 0) {
			spinnerFrom.setSelection(first);
			spinnerTo.setSelection(last);
		}
	}

	/** Writes the list as shown, names replaced in it included, with a header row. */
	private void exportCsv() {
		File out = outputFile();
		if (out == null)
			return;
		List<List<String>> rows = new ArrayList<List<String>>();
		// The header row repeats the table titles; the rows that follow are the item texts as
		// displayed.
		rows.add(Arrays.asList(COLUMNS));
		for (TableItem item : viewer.getTable().getItems())
			rows.add(Arrays.asList(item.getText(0), item.getText(1), item.getText(2)));
		RowsExportCSVJob job = new RowsExportCSVJob(viewer.getTable(), rows, out.getPath(), true);
		// Marked as user-started so its progress is shown to the user while it runs in the
		// background.
		job.setUser(true);
		job.schedule();
	}

	// ---- records by index and by name

	private void showRange() {
		if (!validRange())
			return;
		// The runnable counts from 0, the list from 1.
		ShowSequencesRunnable runnable = new ShowSequencesRunnable(fileInfo, spinnerFrom.getSelection() - 1,
				spinnerTo.getSelection() - 1);
		if (run(runnable)) {
			// The runnable joins a record's sequence onto one line, and a line of a million bases
			// draws garbled: FASTA sequence lines are shown 120 wide, as Show by names shows them.
			String shown = runnable.getSequences().trim();
			// FASTQ text is shown unchanged, because there every non-'>' line, including '@'
			// headers and quality lines, would match the pattern. quoteReplacement keeps any '$'
			// or '\' in the wrapped text literal.
			textResult.setText(!fileInfo.isFASTA() ? shown : SEQUENCE_LINE.matcher(shown)
					.replaceAll(line -> Matcher.quoteReplacement(FastaUtils.formatSequence(line.group(), 120))));
			status("Records " + spinnerFrom.getSelection() + " to " + spinnerTo.getSelection() + " shown.");
		}
	}

	private void saveRange() {
		File out = outputFile();
		// The output file is asked for before the range is checked.
		if (out == null || !validRange())
			return;
		if (run(new SaveFileIntervalRunnable(file, fileInfo, out, spinnerFrom.getSelection(), spinnerTo.getSelection())))
			status("Records " + spinnerFrom.getSelection() + " to " + spinnerTo.getSelection() + " saved to " + out);
	}

	private boolean validRange() {
		// Equal values are allowed: From 5 and To 5 is one record.
		if (spinnerFrom.getSelection() > spinnerTo.getSelection()) {
			status("From must not be after To.");
			return false;
		}
		return true;
	}

	private void useSelectedNames() {
		StringBuilder names = new StringBuilder();
		// The names are written in selection order, one per line.
		for (Object record : viewer.getStructuredSelection().toList())
			names.append(((String[]) record)[1]).append('\n');
		textNames.setText(names.toString());
	}

	private void showByNames() {
		LinkedHashSet<String> asked = new LinkedHashSet<String>();
		// \R splits on any line break. The set drops repeats and keeps order, so "a\n a\r\nb" asks
		// for [a, b].
		for (String name : textNames.getText().split("\\R"))
			if (!name.trim().isEmpty())
				asked.add(name.trim());
		if (asked.isEmpty()) {
			status("Enter at least one name.");
			return;
		}
		// The runnable removes each name it finds, leaving those not found.
		List<String> names = new ArrayList<String>(asked);
		ShowSequencesByNameRunnable runnable = new ShowSequencesByNameRunnable(fileInfo, names);
		if (run(runnable)) {
			textResult.setText(runnable.getSequences());
			status("Names found: " + runnable.getFoundNames().size() + " of " + asked.size() + "."
					+ (names.isEmpty() ? "" : " Not found: " + String.join(", ", names)));
		}
	}

	// ---- search and replace in headers

	/**
	 * The term, or null with the reason in the status line: an empty term would match every
	 * header, an invalid expression every job would fail on.
	 */
	private String term() {
		String term = textTerm.getText();
		if (term.isEmpty()) {
			status("Enter a search term.");
			return null;
		}
		try {
			// Compiled only to check it, with the same escaping the jobs use, so a bad expression
			// is reported here instead of by each job. The term is not trimmed, so spaces count.
			Pattern.compile(TermMatcher.escapeTermForReplace(term, checkExact.getSelection(), checkCase.getSelection(),
					checkRegexp.getSelection()));
		} catch (PatternSyntaxException e) {
			status("Invalid regular expression: " + e.getDescription());
			return null;
		}
		return term;
	}

	/** Plain text replaces as typed; a regular expression may refer to its groups ($1). */
	private String replacement() {
		String replacement = textReplacement.getText();
		// For plain text, "a$b" becomes "a\$b", so the dollar sign stays literal.
		return checkRegexp.getSelection() ? replacement : Matcher.quoteReplacement(replacement);
	}

	private void countInList() {
		String term = term();
		if (term == null)
			return;
		// Counts in the table, so names changed by Replace in list are counted as they are listed.
		SearchCountRunnable runnable = new SearchCountRunnable(viewer, term, checkRegexp.getSelection(),
				checkCase.getSelection(), checkExact.getSelection());
		if (run(runnable))
			status("Matching names in the list: " + runnable.getMatchingCount() + " of " + viewer.getTable().getItemCount() + ".");
	}

	private void replaceInList() {
		String term = term();
		if (term == null)
			return;
		ReplaceAllTableViewerRunnable runnable = new ReplaceAllTableViewerRunnable(term, replacement(), viewer,
				checkRegexp.getSelection(), checkCase.getSelection(), checkExact.getSelection());
		if (run(runnable))
			status("Names changed in the list: " + runnable.getReplacementCount() + ". The file is unchanged; Reload restores them.");
	}

	private void countInFile(boolean saveMatches) {
		String term = term();
		File out = null;
		// The output file is asked for only when matches are saved; otherwise out stays null for
		// the runnable.
		if (term == null || saveMatches && (out = outputFile()) == null)
			return;
		FileSearchCountRunnable runnable = new FileSearchCountRunnable(Arrays.asList(fileInfo), term,
				checkRegexp.getSelection(), checkCase.getSelection(), checkExact.getSelection(), out);
		if (run(runnable))
			status("Matching headers in the file: " + runnable.getCountMatches().get(0).getCount()
					+ (saveMatches ? "; their records are saved to " + out : "."));
	}

	private void replaceToOutput() {
		String term = term();
		File out;
		if (term == null || (out = outputFile()) == null)
			return;
		FileSearchReplaceRunnable runnable = new FileSearchReplaceRunnable(fileInfo, out, term, replacement(),
				checkRegexp.getSelection(), checkCase.getSelection(), checkExact.getSelection());
		if (run(runnable))
			status("Headers changed: " + runnable.getReplacementCount() + "; the file is written to " + out);
	}

	private void replaceInFile() {
		String term = term();
		if (term == null)
			return;
		boolean keepCopy = checkKeepCopy.getSelection();
		// The user is asked to confirm only when the file itself will be rewritten.
		if (!keepCopy && !MessageDialog.openConfirm(getShell(), TITLE,
				"Replace \"" + term + "\" in the headers of " + file.getName() + " itself?"))
			return;
		FileSearchReplaceInfileRunnable runnable = new FileSearchReplaceInfileRunnable(Arrays.asList(fileInfo), term,
				replacement(), checkRegexp.getSelection(), checkCase.getSelection(), checkExact.getSelection(), keepCopy);
		if (!run(runnable))
			return;
		int count = runnable.getReplacementReport().get(0).getCount();
		if (keepCopy) {
			// For "reads.fa" the status names "reads_copy.fa" in the same folder.
			File copy = new File(file.getParentFile(), FilenameUtils.getBaseName(file.getName()) + "_copy."
					+ FilenameUtils.getExtension(file.getName()));
			status("Headers changed: " + count + "; the file is written to " + copy);
		} else {
			// The headers in the file changed, so the list is read again to show them.
			loadRecords();
			status("Headers changed in " + file.getName() + ": " + count + ".");
		}
	}

	// ---- sort

	private void sortNaturally() {
		File out = outputFile();
		if (out != null && run(new FileSortNaturalSequencesRunnable(fileInfo, out)))
			status("Records sorted by name, written to " + out);
	}

	private void sortByNameList() {
		// The name list is checked before the output file is asked for, so a missing list costs no
		// save dialog.
		File sortFile = new File(textSortFile.getText().trim());
		if (!sortFile.isFile()) {
			status("Choose the file of whole headers, one per line, in the order wanted.");
			return;
		}
		File out = outputFile();
		if (out == null)
			return;
		FileSortWithFileSequencesRunnable runnable = new FileSortWithFileSequencesRunnable(fileInfo, sortFile, out);
		if (run(runnable))
			status("Records written in the order of " + sortFile.getName() + ": " + runnable.getSequencesFoundCount()
					+ ", to " + out);
	}

	// ---- helpers

	/**
	 * The output file from its field, asked for when the field is empty; a relative path is taken
	 * from the file's folder. Null when none is given or it is the file open here.
	 */
	private File outputFile() {
		// An empty field opens a save dialog; closing it with no path returns null.
		if (textOutput.getText().trim().isEmpty() && browse(textOutput, SWT.SAVE) == null)
			return null;
		File out = new File(textOutput.getText().trim());
		if (!out.isAbsolute())
			out = new File(file.getParentFile(), out.getPath());
		// Compared by absolute path, so a job cannot write over the file it is reading.
		if (out.getAbsoluteFile().equals(file.getAbsoluteFile())) {
			status("The output file must not be the file open here.");
			return null;
		}
		return out;
	}

	private String browse(Text field, int style) {
		FileDialog dialog = new FileDialog(getShell(), style);
		dialog.setFilterPath(file.getParent());
		// In save mode, the dialog asks before an existing file is chosen.
		dialog.setOverwrite(true);
		String path = dialog.open();
		if (path != null)
			field.setText(path);
		return path;
	}

	/**
	 * Runs the job in a progress dialog on a worker thread. False when it failed, with the error
	 * shown, or was cancelled.
	 */
	private boolean run(IRunnableWithProgress runnable) {
		try {
			// fork true runs the job off the UI thread, and cancelable true adds the Cancel button
			// that worked checks. The call blocks until the job ends.
			new ProgressMonitorDialog(getShell()).run(true, true, runnable);
			return true;
		} catch (InvocationTargetException e) {
			// The job's own exception is reported when there is one, rather than the wrapper.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			status("Failed: " + cause.getMessage());
			MessageDialog.openError(getShell(), TITLE, "Error: " + cause.getMessage());
		} catch (InterruptedException e) {
			status("Cancelled.");
		}
		return false;
	}

	private Shell getShell() {
		return viewer.getControl().getShell();
	}

	private void status(String message) {
		labelStatus.setText(message);
		// The label wraps, so a message of a different length needs its parent laid out again.
		labelStatus.getParent().layout();
	}

	private static Group group(Composite parent, String title, int columns) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(title);
		group.setLayout(new GridLayout(columns, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return group;
	}

	/** A row of buttons spanning the parent's grid. */
	private static Composite row(Composite parent) {
		Composite row = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout();
		layout.marginLeft = layout.marginRight = 0;
		row.setLayout(layout);
		// Spans every column of the parent, whose layout must be a GridLayout for this cast.
		row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				((GridLayout) parent.getLayout()).numColumns, 1));
		return row;
	}

	private static Text field(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	private static Spinner spinner(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Spinner spinner = new Spinner(parent, SWT.BORDER);
		// Records are numbered from 1; loadRecords sets the maximum.
		spinner.setMinimum(1);
		return spinner;
	}

	private static Button check(Composite parent, String text) {
		Button check = new Button(parent, SWT.CHECK);
		check.setText(text);
		return check;
	}

	private static Button button(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> action.run()));
		return button;
	}

	/** A record is {number, name, length}. */
	private static class RecordLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// The column index is the array index, which matches COLUMNS: number, name, length.
			return ((String[]) element)[columnIndex];
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/** Nothing to save: every job writes its own output. */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		// The file is changed only by jobs that write it themselves, so there is never unsaved
		// state.
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
