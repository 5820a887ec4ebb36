package com.calvetro.dbmanager;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.fileSequenceUtils.FastqFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastqSequence;
import com.calvetro.fileSequenceUtils.SequenceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Composite that loads one named sequence from a FASTA or FASTQ file into an editable text area,
 * searches it in either direction, writes edits back to the file and pages very long sequences in
 * blocks.
 */
public class FileSequenceLoaderComposite extends Composite {

	/** Window title */
	private final String TITLE = "Edit sequence";

	/** Sequence text area */
	private StyledText textSequence;

	/** Current sequence */
	private String currentSequence;

	/** Font used to show sequence */
	private final Font fontMono = new Font(getDisplay(), "monospace", 10,
			SWT.NORMAL);

	/** File input */
	private File fileInput;

	/** Offset for showing sequence */
	private String defaultOffset = "0";

	/** Len for showing sequence */
	private String defaultLen = "-1";

	/** Last text search */
	private String lastSearch = null;

	/** Label with sequence name */
	private Label labelSequenceName;

	/** Used for setting enable the save button */
	private int modifiedCounter = 0;

	/** Save button */
	private Button buttonSave;

	/** Search */
	private Text textSearch;

	/** Button search previous */
	private Button buttonSearchPrevious;

	/** Button search next */
	private Button buttonSearchNext;

	/** Flag for knowing if previous search occur in forward or reverse mode */
	private boolean lastSearchWasForward = false;

	/**
	 * Sequences with length longer than this limit are shown in blocks. The text area lays a
	 * sequence out as one wrapped line, in a time that grows with the square of its length: 10,000
	 * bases take a fraction of a second, 200,000 take minutes, and a million or more draw garbled.
	 */
	private final int LIMIT_SEQUENCE_LEN = 10000;

	/** Current showing block */
	private int currentBlock = 0;

	/** Indicates if the sequence has been divided in blocks */
	private boolean multiblock = false;

	/** Number of blocks */
	private int numblocks = 1;

	/** Length of the current sequence */
	private int currentSequenceLength = 0;

	/** Start position of the displaying sequence section */
	private int currentSequenceStart = 0;

	/** End position of the displaying sequence section */
	private int currentSequenceEnd = 0;

	/** Formats the positions shown in the block label */
	private NumberFormat numberFormat = NumberFormat.getInstance();

	/** Label showing the positions of the displayed sequence section */
	private Label labelShowing;

	/** Button previous block */
	private Button buttonPreviousBlock;

	/** Button next block */
	private Button buttonNextBlock;

	/**
	 * Indicates if the warning of the length of the sequence is already being
	 * displayed
	 */
	private boolean longerSequenceWarningDisplayed = false;

	/**
	 * Testing ...
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		// Standalone test harness: opens a shell with this composite and runs the SWT event loop
		// until the shell is closed.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout(1, false));

		FileSequenceLoaderComposite composite = new FileSequenceLoaderComposite(
				shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite
				.setFile(
						new File(
								"/home/user/Escritorio/material_gpro/output.test.fq"),
						"HWUSI-EAS-100R_0001:7:1:1:1658#TGACCA/1");

		shell.setLayoutData(new GridData(1, 1));
		((GridData) shell.getLayoutData()).widthHint = 600;
		((GridData) shell.getLayoutData()).heightHint = 600;

		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Create the composite.
	 *
	 * @param parent
	 * @param style
	 */
	public FileSequenceLoaderComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));

		Composite compositeSequence = new Composite(this, SWT.NONE);
		compositeSequence.setLayout(new FormLayout());
		FormData layoutData = new FormData();

		Label labelEditing = new Label(compositeSequence, SWT.NONE);
		labelEditing.setText("Editing sequence: ");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		labelEditing.setLayoutData(layoutData);

		labelSequenceName = new Label(compositeSequence, SWT.NONE);
		labelSequenceName.setText("");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelEditing, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(labelEditing, 10);
		layoutData.width = 400;
		labelSequenceName.setLayoutData(layoutData);

		compositeSequence.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				true, false));

		Composite compositeEdit = new Composite(this, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 6;
		layout.marginWidth = 4;
		compositeEdit.setLayout(layout);
		FormData editLayoutData = new FormData();

		Label labelSearch = new Label(compositeEdit, SWT.NONE);
		labelSearch.setText("Find text: ");
		editLayoutData = new FormData();
		editLayoutData.top = new FormAttachment(0, 0);
		editLayoutData.left = new FormAttachment(0, 0);
		labelSearch.setLayoutData(editLayoutData);

		textSearch = new Text(compositeEdit, SWT.BORDER | SWT.SINGLE);
		editLayoutData = new FormData();
		editLayoutData.top = new FormAttachment(labelSearch, 0, SWT.CENTER);
		editLayoutData.left = new FormAttachment(labelSearch, 10);
		editLayoutData.width = 150;
		textSearch.setLayoutData(editLayoutData);

		buttonSearchPrevious = new Button(compositeEdit, SWT.PUSH);
		buttonSearchPrevious.setText("Previous");
		editLayoutData = new FormData();
		editLayoutData.top = new FormAttachment(textSearch, 0, SWT.CENTER);
		editLayoutData.left = new FormAttachment(textSearch, 10);
		buttonSearchPrevious.setLayoutData(editLayoutData);
		buttonSearchPrevious.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (textSearch.getText().isEmpty()) {
					MessageDialog.openWarning(getShell(), "Search",
							"Search text is empty");
					return;
				}

				// Starting searchLen + 1 before the caret keeps a match that is already selected,
				// with the caret at its end, from being found again: caret 13 with "ACG" starts at
				// 9.
				SearchReverseRunnable runnable = new SearchReverseRunnable(
						textSearch.getText(),
						textSequence.getCaretOffset()
								- textSearch.getText().length() - 1);
				try {
					// run(false, true, ...) keeps the runnable on the UI thread, which it needs
					// because the search reads and selects text in textSequence; the true flag
					// lets Cancel reach monitor.isCanceled().
					new ProgressMonitorDialog(getShell()).run(false, true,
							runnable);
				} catch (InvocationTargetException e1) {
					MessageDialog.openError(getShell(), "Search",
							"Error ocurred: " + e1.getMessage());
				} catch (InterruptedException e1) {
				}

				if (!runnable.getFound()) {
					MessageDialog.openInformation(getShell(), "Search",
							"Sequence not found.");
					// Moves the caret to the end so the next Previous search begins near the end
					// of the text.
					textSequence.setCaretOffset(textSequence.getCharCount() - 1);
				}
			}
		});

		buttonSearchNext = new Button(compositeEdit, SWT.PUSH);
		buttonSearchNext.setText("Next");
		editLayoutData = new FormData();
		editLayoutData
				.top = new FormAttachment(buttonSearchPrevious, 0, SWT.CENTER);
		editLayoutData.left = new FormAttachment(buttonSearchPrevious, 2);
		buttonSearchNext.setLayoutData(editLayoutData);
		buttonSearchNext.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (textSearch.getText().isEmpty()) {
					MessageDialog.openWarning(getShell(), "Search",
							"Search text is empty");
					return;
				}

				SearchForwardRunnable runnable = new SearchForwardRunnable(
						textSearch.getText(), textSequence.getCaretOffset());
				try {
					new ProgressMonitorDialog(getShell()).run(false, true,
							runnable);
				} catch (InvocationTargetException e1) {
					MessageDialog.openError(getShell(), "Search",
							"Error ocurred: " + e1.getMessage());
					e1.printStackTrace();
				} catch (InterruptedException e1) {
				}

				if (!runnable.getFound()) {
					MessageDialog.openInformation(getShell(), "Search",
							"Sequence not found.");
					// Moves the caret to the start so the next Next search begins from the top.
					textSequence.setCaretOffset(0);
				}
			}
		});

		buttonSave = new Button(compositeEdit, SWT.PUSH);
		buttonSave.setText("Save sequence");

		editLayoutData = new FormData();
		editLayoutData.top = new FormAttachment(buttonSearchNext, 0, SWT.CENTER);
		editLayoutData.left = new FormAttachment(buttonSearchNext, 40);
		buttonSave.setLayoutData(editLayoutData);

		buttonSave.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					new ProgressMonitorDialog(getShell()).run(false, true,
							new IRunnableWithProgress() {

								@Override
								public void run(IProgressMonitor monitor)
										throws InvocationTargetException,
										InterruptedException {
									try {
										saveSequence();
									} catch (IOException e1) {
										throw new InvocationTargetException(e1);
									}
								}

							});
				} catch (InvocationTargetException e2) {
					MessageDialog.openError(getShell(), TITLE,
							"Error saving file: " + e2.getCause().getMessage());
					return;
				} catch (InterruptedException e2) {
				}

				MessageDialog.openInformation(getShell(), TITLE,
						"File saved successfully.");
			}
		});

		compositeEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		((GridData) compositeEdit.getLayoutData()).verticalIndent = 10;

		textSequence = new StyledText(this, SWT.BORDER | SWT.MULTI | SWT.WRAP
				| SWT.H_SCROLL | SWT.V_SCROLL);
		textSequence.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		textSequence.setFont(fontMono);
		textSequence.setMargins(4, 4, 4, 4);
		textSequence.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// The counter stops at 2, so it cannot overflow however many edits arrive; only
				// "greater than zero" is ever tested.
				if (modifiedCounter < 2) {
					modifiedCounter++;
				}

				// Save is enabled only after an edit, while a sequence is loaded and the text is
				// not empty.
				if (currentSequence != null
						&& textSequence.getCharCount() > 0
						&& modifiedCounter > 0) {
					enableSaveButton(true);
				}
			}
		});

		Composite compositeBlocks = new Composite(this, SWT.NONE);
		compositeBlocks.setLayout(new FormLayout());
		FormData blocksLayoutData = new FormData();

		buttonPreviousBlock = new Button(compositeBlocks, SWT.PUSH);
		buttonPreviousBlock.setText("< Previous");
		blocksLayoutData = new FormData();
		blocksLayoutData.top = new FormAttachment(0, 0);
		blocksLayoutData.left = new FormAttachment(0, 0);
		buttonPreviousBlock.setLayoutData(blocksLayoutData);
		buttonPreviousBlock.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				loadPreviousBlock();
			}
		});

		buttonNextBlock = new Button(compositeBlocks, SWT.PUSH);
		buttonNextBlock.setText("Next >");
		blocksLayoutData = new FormData();
		blocksLayoutData
				.top = new FormAttachment(buttonPreviousBlock, 0, SWT.CENTER);
		blocksLayoutData.left = new FormAttachment(buttonPreviousBlock, 10);
		buttonNextBlock.setLayoutData(blocksLayoutData);
		buttonNextBlock.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				loadNextBlock();
			}
		});

		labelShowing = new Label(compositeBlocks, SWT.NONE);
		// Before any load, all three positions read 0.
		labelShowing.setText("Showing sequence from "
				+ numberFormat.format(currentSequenceStart) + " to "
				+ numberFormat.format(currentSequenceEnd) + " of "
				+ numberFormat.format(currentSequenceLength));
		blocksLayoutData = new FormData();
		blocksLayoutData.top = new FormAttachment(buttonNextBlock, 0, SWT.CENTER);
		blocksLayoutData.left = new FormAttachment(buttonNextBlock, 10);
		blocksLayoutData.right = new FormAttachment(100, 0);
		labelShowing.setLayoutData(blocksLayoutData);

		compositeBlocks.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));

		// Nothing can be searched, saved or paged until setFile loads a sequence.
		enableControls(false);
		enableSaveButton(false);
		enableBlockLoaderControls(false);
	}

	/**
	 * Loads the previous block.
	 */
	private void loadPreviousBlock() {
		if (multiblock && currentBlock > 0) {
			currentBlock--;
		}

		// Asks before reloading, because loadSequence replaces the text area and any unsaved edits
		// with it.
		checkSequenceModified();

		try {
			new ProgressMonitorDialog(getShell()).run(false, true,
					new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							try {
								loadSequence(0, -1);
								// Reset after loading, because setText in loadSequence fires the
								// modify listener and would otherwise count the load itself as an
								// edit.
								resetModifiedCounter();

								updateSequenceBlockPosition();
							} catch (IOException e) {
								throw new InvocationTargetException(e);
							}
						}

					});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Loads the next block.
	 */
	private void loadNextBlock() {
		if (multiblock && currentBlock < numblocks) {
			currentBlock++;
		}

		checkSequenceModified();

		try {
			new ProgressMonitorDialog(getShell()).run(false, true,
					new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							try {
								loadSequence(0, -1);
								resetModifiedCounter();

								updateSequenceBlockPosition();
							} catch (IOException e) {
							}
						}

					});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Shows the position of the sequence section being shown
	 */
	private void updateSequenceBlockPosition() {
		// Start is stored 0-based and end exclusive, so adding 1 to the start shows 1-based
		// positions: start 0, end 100 reads "from 1 to 100".
		labelShowing.setText("Showing sequence positions from "
				+ numberFormat.format(currentSequenceStart + 1) + " to "
				+ numberFormat.format(currentSequenceEnd) + " of "
				+ numberFormat.format(currentSequenceLength));
	}

	/**
	 * Find a sequence in the file
	 *
	 * @param offset
	 * @param len
	 * @throws IOException
	 */
	private void loadSequence(int offset, int len) throws IOException {
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);

		boolean sequenceIsFound = false;
		FastaSequence sequence;
		// Records are read in file order and the first one whose name matches is shown; the name
		// read includes its ">" marker.
		while ((sequence = reader.readSequence()) != null && !sequenceIsFound) {
			if (sequence.getName().equals(">" + currentSequence)) {
				int sequenceLen = sequence.getSequence().length();
				// The block buttons are enabled only for sequences longer than LIMIT_SEQUENCE_LEN.
				enableBlockLoaderControls(sequenceLen > LIMIT_SEQUENCE_LEN);
				currentSequenceLength = sequenceLen;
				// The index of the last block: a length of 25,000 gives numblocks 2, with blocks 0,
				// 1 and 2 starting at 0, 10,000 and 20,000 (and 20,000 gives 1, with no empty block).
				numblocks = (sequenceLen - 1) / LIMIT_SEQUENCE_LEN;
				if (sequenceLen > LIMIT_SEQUENCE_LEN) {
					// The notice appears once per setFile; moving between blocks does not repeat
					// it.
					if (!longerSequenceWarningDisplayed) {
						MessageDialog
								.openInformation(
										getShell(),
										"Very large sequence notice",
										"Sequences with excessive length are shown in blocks.\n Use buttons at the bottom for navigating.");
						longerSequenceWarningDisplayed = true;
					}
					// With currentBlock 2 and length 25,000 this gives start 20,000; the end of
					// 30,000 is then clamped to 25,000, so the last block ends with the last base.
					currentSequenceStart = offset + LIMIT_SEQUENCE_LEN
							* currentBlock;
					currentSequenceEnd = offset + LIMIT_SEQUENCE_LEN
							* (currentBlock + 1);
					if (currentSequenceEnd > sequenceLen) {
						currentSequenceEnd = sequenceLen;
					}
					textSequence.setText(sequence.getSequence().substring(
							currentSequenceStart, currentSequenceEnd));
					multiblock = true;
				} else {
					currentSequenceStart = 0;
					currentSequenceEnd = currentSequenceLength;
					textSequence.setText(sequence.getSequence());
				}
				sequenceIsFound = true;
			}
		}
	}

	/**
	 * Find a sequence in the file
	 *
	 * @param offset
	 * @param len
	 * @throws IOException
	 */
	private void loadSequenceFastq(int offset, int len) throws IOException {
		FastqFileSequenceReader reader = new FastqFileSequenceReader(fileInput);

		boolean sequenceIsFound = false;
		FastqSequence sequence;
		while ((sequence = reader.readSequence()) != null && !sequenceIsFound) {
			if (sequence.getName().equals("@" + currentSequence)) {
				currentSequenceLength = sequence.getSequence().length();
				currentSequenceStart = 0;
				currentSequenceEnd = currentSequenceLength;
				if (len <= 0) {
					textSequence.setText(sequence.getSequence());
				} else {
					textSequence.setText(sequence.getSequence().substring(
							offset, offset + len));
				}
				sequenceIsFound = true;
			}
		}
	}

	/**
	 * Change the selection of the sequence text
	 *
	 * @param start
	 * @param end
	 */
	public void setCaretAt(int start, int end) {
		// Offsets refer to the text currently shown, which for a multi-block sequence is only the
		// current block.
		textSequence.setSelection(start, end);
	}

	/**
	 * Check if sequence has been modified
	 */
	private void checkSequenceModified() {
		// Checks that sequence has been modified
		if (currentSequence != null && modifiedCounter > 0) {

			if (MessageDialog.openConfirm(getShell(),
					"Sequence has been modified", "Save current sequence?")) {
				try {
					saveSequence();
				} catch (IOException e) {
					MessageDialog.openError(getShell(), TITLE,
							"Error saving current sequence: " + e.getMessage());
				}
			}
		}

	}

	/**
	 * Set file to analyze and find sequence.
	 *
	 * @param fileInput
	 * @param sequenceName
	 */
	public void setFile(final File fileInput, String sequenceName) {
		// Runs before fileInput and currentSequence are replaced, because saveSequence writes
		// using those fields.
		checkSequenceModified();

		// Cleared so the long-sequence notice is shown once for each setFile call.
		longerSequenceWarningDisplayed = false;
		// Every sequence opens at its first block: the block shown of another one may lie past
		// this one's end.
		currentBlock = 0;

		this.fileInput = fileInput;
		this.currentSequence = sequenceName;
		// saveSequence rewrites the file as FASTA, which would empty a FASTQ file, and an edited
		// read would no longer fit its quality line: FASTQ records are shown read-only.
		textSequence.setEditable(SequenceUtils.getFileFormat(fileInput.getName()) != SequenceUtils.FORMAT_FASTQ);

		try {
			new ProgressMonitorDialog(getShell()).run(false, true,
					new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							monitor.beginTask("Searching sequence", IProgressMonitor.UNKNOWN);
							try {
								if (SequenceUtils
										.getFileFormat(fileInput.getName()) == SequenceUtils.FORMAT_FASTQ) {
									// defaultOffset "0" and defaultLen "-1" mean the whole
									// sequence; a len of zero or less skips the substring.
									loadSequenceFastq(
											Integer.parseInt(defaultOffset),
											Integer.parseInt(defaultLen));
								} else {
									loadSequence(
											Integer.parseInt(defaultOffset),
											Integer.parseInt(defaultLen));
								}
							} catch (NumberFormatException e) {
								// Reached only if defaultOffset or defaultLen is not a valid
								// integer.
								MessageDialog.openError(getShell(), TITLE,
										"Invalid number");
							} catch (IOException e) {
								throw new InvocationTargetException(e);
							}

							monitor.done();
						}

					});
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), TITLE,
					"Error loading sequence: " + e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
		}

		updateSequenceBlockPosition();
		updateSequenceName();

		enableControls(true);
		enableSaveButton(false);
		// Done last for the same reason: the setText of the load has already bumped
		// modifiedCounter and enabled Save, so both are cleared here.
		resetModifiedCounter();
	}

	/**
	 * (Dis)ables all controls
	 *
	 * @param enabled
	 */
	private void enableControls(boolean enabled) {
		// The Save button is left out here; the modify listener and enableSaveButton control it
		// separately.
		textSequence.setEnabled(enabled);
		textSearch.setEnabled(enabled);
		buttonSearchNext.setEnabled(enabled);
		buttonSearchPrevious.setEnabled(enabled);
	}

	private void enableBlockLoaderControls(boolean enabled) {
		buttonPreviousBlock.setEnabled(enabled);
		buttonNextBlock.setEnabled(enabled);
	}

	/**
	 * Save sequence
	 *
	 * @throws IOException
	 */
	private void saveSequence() throws IOException {
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);

		// The edited file is written to a sibling file first and then renamed over the input, so
		// the input is only replaced once every record has been written.
		File fileModified = new File(fileInput.getParentFile(),
				"output_edited.txt");
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileModified));
		try {
			FastaSequence sequence;
			while ((sequence = reader.readSequence()) != null) {
				// Only the matching record takes its body from the text area, with its header
				// rebuilt from currentSequence; every other record is copied as read. The text
				// area holds the block shown, so the rest of the sequence is kept around it.
				if (sequence.getName().equals(">" + this.currentSequence)) {
					writer.append(">" + this.currentSequence);
					writer.append("\n");
					writer.append(sequence.getSequence().substring(0, currentSequenceStart));
					writer.append(textSequence.getText());
					writer.append(sequence.getSequence().substring(currentSequenceEnd));
					writer.append("\n");
				} else {
					writer.append(sequence.getName());
					writer.append("\n");
					writer.append(sequence.getSequence());
					writer.append("\n");
				}
			}
		} finally {
			reader.close();
			writer.close();
		}

		// File.renameTo returns false rather than throwing, and may fail on some platforms when
		// the target exists; the input file is then left unchanged and the save fails.
		if (!fileModified.renameTo(fileInput)) {
			throw new IOException("Cannot replace " + fileInput.getName() + " with the edited file");
		}

		// Reached only when the input was replaced; if writing or the rename fails, the counter
		// keeps its value and the next load still asks to save.
		resetModifiedCounter();
		// The block now ends where its edited text ends, for the next save.
		currentSequenceEnd = currentSequenceStart + textSequence.getCharCount();
	}

	/**
	 * Show sequence name in the sequence name label.
	 */
	private void updateSequenceName() {
		labelSequenceName.setText(this.currentSequence);
	}

	/**
	 * Searches a string in the sequence.
	 */
	private class SearchForwardRunnable implements IRunnableWithProgress {

		private String textSearch;
		private int offset;
		private boolean found = false;

		public SearchForwardRunnable(String textSearch, int offset) {
			this.textSearch = textSearch;
			this.offset = offset;
		}

		@Override
		public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {
			monitor.beginTask("Search", IProgressMonitor.UNKNOWN);

			int searchLen = textSearch.length();
			int charcount = textSequence.getCharCount();

			// Whitespace-only text clears lastSearch and returns without a match.
			if (textSearch.trim().isEmpty()) {
				offset = 0;
				lastSearch = "";
			} else {
				// A new search text or a change of direction restarts at the first character;
				// otherwise it continues from the offset given by the caller.
				if (!textSearch.equals(lastSearch) || !lastSearchWasForward) {
					offset = 0;
					lastSearch = textSearch;
				}

				while (!found && offset < charcount) {
					int numMatchingChars = 0;
					// The comparison is case-insensitive and stops at the end of the text, so a
					// partial match running off the end leaves numMatchingChars below searchLen.
					for (int j = 0; j < searchLen && offset + j < charcount; j++) {
						char charSearch = textSearch.toLowerCase().charAt(j);
						// StyledText.getText(start, end) includes end, so passing the same offset
						// twice returns exactly one character.
						char charSequence = textSequence
								.getText(offset + j, offset + j).toLowerCase()
								.charAt(0);
						if (charSearch != charSequence) {
							break;
						}
						numMatchingChars++;
					}

					if (numMatchingChars == searchLen) {
						found = true;
					}

					if (monitor.isCanceled()) {
						throw new InterruptedException();
					}

					offset++;
				}

				if (found) {
					// offset has already been advanced past the match, hence the -1.
					textSequence.setSelection(offset - 1, offset - 1 + searchLen);
				}
			}

			lastSearchWasForward = true;
			monitor.done();
		}

		public boolean getFound() {
			return found;
		}
	}

	/**
	 * Searches a string in the sequence.
	 */
	private class SearchReverseRunnable implements IRunnableWithProgress {

		private String textSearch;
		private int offset;
		private boolean found = false;

		public SearchReverseRunnable(String textSearch, int offset) {
			this.textSearch = textSearch;
			this.offset = offset;
		}

		@Override
		public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {
			monitor.beginTask("Search", IProgressMonitor.UNKNOWN);

			int searchLen = textSearch.length();
			int charcount = textSequence.getCharCount();

			if (textSearch.trim().isEmpty()) {
				offset = charcount - 1;
				lastSearch = "";
			} else {
				// A new search text or a change from forward to reverse restarts at the last
				// character.
				if (!textSearch.equals(lastSearch) || lastSearchWasForward) {
					offset = charcount - 1;
					lastSearch = textSearch;
				}

				while (!found && offset >= 0) {
					int numMatchingChars = 0;
					for (int j = 0; j < searchLen && offset + j < charcount; j++) {
						char charSearch = textSearch.toLowerCase().charAt(j);
						char charSequence = textSequence
								.getText(offset + j, offset + j).toLowerCase()
								.charAt(0);
						if (charSearch != charSequence) {
							break;
						}
						numMatchingChars++;
					}

					if (numMatchingChars == searchLen) {
						found = true;
					}

					if (monitor.isCanceled()) {
						throw new InterruptedException();
					}

					offset--;
				}

				if (found) {
					// offset has already been moved back past the match, hence the +1.
					textSequence.setSelection(offset + 1, offset + 1 + searchLen);
				}
			}

			lastSearchWasForward = false;
			monitor.done();
		}

		public boolean getFound() {
			return found;
		}
	}

	/**
	 * Resets the counter that helps to determine if the text content has been
	 * modified
	 */
	private void resetModifiedCounter() {
		modifiedCounter = 0;
	}

	/**
	 * (Dis)ables the save button.
	 *
	 * @param enable
	 */
	private void enableSaveButton(boolean enable) {
		buttonSave.setEnabled(enable);
	}
}
