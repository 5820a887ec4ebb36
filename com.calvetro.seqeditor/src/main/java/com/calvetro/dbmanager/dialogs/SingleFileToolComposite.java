package com.calvetro.dbmanager.dialogs;

import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.seqeditor.editors.TimeEditorInput;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.sequence.TranslateDialogCodeEditorDialog;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the tool panels that FastaFileFastaReaderTabComposite shows in its right pane, each
 * working on the editor's FASTA file. Subclasses add their options to a three-column grid, then
 * the output row and the buttons; Run calls run(), which reads the widgets and starts the work.
 * Messages go to a status line under the options, so nothing waits on a dialog except errors.
 */
public abstract class SingleFileToolComposite extends Composite
{
	protected final File sequenceFile;
	protected FastaFileFastaReaderTabComposite callbackComposite;

	private Text outputText;
	private boolean outputIsFolder;
	private Label statusLabel;

	private GeneticCode geneticCode = GeneticCode.standardGeneticCode();
	private List<Button> frameChecks;


	protected SingleFileToolComposite(Composite parent, int style, File sequenceFile, String title)
	{
		super(parent, style);
		this.sequenceFile = sequenceFile;
		setLayout(new GridLayout(3, false));

		Label titleLabel = new Label(this, SWT.NONE);
		titleLabel.setText(title + " : " + sequenceFile.getName());
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
	}


	public void setCallbackComposite(FastaFileFastaReaderTabComposite callbackComposite)
	{
		this.callbackComposite = callbackComposite;
	}


	/**
	 * Called by Run. It reads the widgets and starts the runnable or job.
	 */
	protected abstract void run();


	/**
	 * A label spanning the first column and a control filling the other two.
	 */
	protected Label createLabel(String text)
	{
		Label label = new Label(this, SWT.NONE);
		label.setText(text);
		return label;
	}


	protected Spinner createSpinner(String text, int minimum, int selection)
	{
		createLabel(text);
		Spinner spinner = new Spinner(this, SWT.BORDER);
		spinner.setMaximum(Integer.MAX_VALUE);
		spinner.setMinimum(minimum);
		spinner.setSelection(selection);
		spinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return spinner;
	}


	/**
	 * Radio buttons or check boxes in one row of the grid; the first one is selected for radios.
	 */
	protected Button[] createButtonRow(String text, int style, String... labels)
	{
		createLabel(text);
		Composite row = new Composite(this, SWT.NONE);
		row.setLayout(new GridLayout(labels.length, false));
		row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button[] buttons = new Button[labels.length];
		for (int i = 0; i < labels.length; i++)
		{
			buttons[i] = new Button(row, style);
			buttons[i].setText(labels[i]);
		}
		if (style == SWT.RADIO)
		{
			buttons[0].setSelection(true);
		}
		return buttons;
	}


	protected Button createCheck(String text, boolean selection)
	{
		Button check = new Button(this, SWT.CHECK);
		check.setText(text);
		check.setSelection(selection);
		check.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		return check;
	}


	/**
	 * The genetic code in use, shown by its description. "Edit..." opens the genetic code editor,
	 * where a code is also loaded from or saved to a file; cancelling it keeps the current code.
	 */
	protected void createGeneticCodeRow()
	{
		createLabel("Genetic code:");
		final Label codeLabel = new Label(this, SWT.NONE);
		codeLabel.setText(geneticCode.getDescription());
		codeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button editButton = new Button(this, SWT.PUSH);
		editButton.setText("Edit...");
		editButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				GeneticCode newCode = new TranslateDialogCodeEditorDialog(getShell(), geneticCode).openCode();
				if (newCode != null)
				{
					geneticCode = newCode;
					codeLabel.setText(geneticCode.getDescription());
					layout();
				}
			}
		});
	}


	protected GeneticCode getGeneticCode()
	{
		return geneticCode;
	}


	/**
	 * Check boxes for the six reading frames, all selected.
	 */
	protected void createFrameChecks()
	{
		frameChecks = new ArrayList<Button>();
		for (Button b : createButtonRow("Frames:", SWT.CHECK, "+1", "+2", "+3", "-1", "-2", "-3"))
		{
			b.setSelection(true);
			frameChecks.add(b);
		}
	}


	/**
	 * The checked frames as 1, 2, 3, -1, -2, -3; empty when none is checked.
	 */
	protected List<Integer> getFrames()
	{
		List<Integer> frames = new ArrayList<Integer>();
		for (Button b : frameChecks)
		{
			if (b.getSelection())
			{
				frames.add(Integer.valueOf(b.getText()));
			}
		}
		return frames;
	}


	/**
	 * The output row: a folder or a file path with a Browse button.
	 */
	protected void createOutputRow(boolean folder, File defaultOutput)
	{
		outputIsFolder = folder;
		createLabel(folder ? "Output folder:" : "Output file:");
		outputText = new Text(this, SWT.BORDER);
		outputText.setText(defaultOutput.getAbsolutePath());
		GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		textData.widthHint = 250;
		outputText.setLayoutData(textData);
		Button browseButton = new Button(this, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				String path;
				if (outputIsFolder)
				{
					DirectoryDialog dialog = new DirectoryDialog(getShell());
					dialog.setFilterPath(outputText.getText());
					path = dialog.open();
				}
				else
				{
					FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
					dialog.setFilterPath(new File(outputText.getText()).getParent());
					dialog.setFileName(new File(outputText.getText()).getName());
					dialog.setOverwrite(true);
					path = dialog.open();
				}
				if (path != null)
				{
					outputText.setText(path);
				}
			}
		});
	}


	/**
	 * The status line and the Run and Close buttons; Close collapses the right pane.
	 */
	protected void createRunButtons()
	{
		statusLabel = new Label(this, SWT.WRAP);
		GridData statusData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		statusData.widthHint = 300;
		statusLabel.setLayoutData(statusData);

		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(2, true));
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 3, 1));
		Button runButton = new Button(buttons, SWT.PUSH);
		runButton.setText("Run");
		runButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		runButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				setStatus("");
				run();
			}
		});
		Button closeButton = new Button(buttons, SWT.PUSH);
		closeButton.setText("Close");
		closeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		closeButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (callbackComposite != null)
				{
					callbackComposite.sashHide();
				}
			}
		});
	}


	protected void setStatus(String message)
	{
		if (!statusLabel.isDisposed())
		{
			statusLabel.setText(message);
		}
	}


	/**
	 * The output folder, created if missing, or the output file, which must not be the input
	 * (the runnables open their output before reading the input). Null, with the reason in the
	 * status line, when it is not usable.
	 */
	protected File getOutput()
	{
		String path = outputText.getText().trim();
		if (path.isEmpty())
		{
			setStatus(outputIsFolder ? "Choose an output folder." : "Choose an output file.");
			return null;
		}
		File output = new File(path).getAbsoluteFile();
		if (outputIsFolder)
		{
			output.mkdirs();
			if (!output.isDirectory())
			{
				setStatus("The output folder cannot be created: " + output);
				return null;
			}
		}
		else if (isSameFile(output, sequenceFile))
		{
			setStatus("The output file must not be the input file.");
			return null;
		}
		return output;
	}


	/**
	 * Whether a, which may not exist, is the existing file b, under any path.
	 */
	protected static boolean isSameFile(File a, File b)
	{
		try
		{
			return a.exists() && Files.isSameFile(a.toPath(), b.toPath());
		}
		catch (IOException e)
		{
			return false;
		}
	}


	/**
	 * The output file name of a folder runnable: the input's base name plus the suffix.
	 */
	protected String outputName(String suffix)
	{
		return FilenameUtils.getBaseName(sequenceFile.getName()) + suffix;
	}


	/**
	 * Runs in a cancelable progress dialog. True when it completed; an error is shown in a
	 * dialog and a cancel in the status line.
	 */
	protected boolean runWithProgress(IRunnableWithProgress runnable)
	{
		try
		{
			new ProgressMonitorDialog(getShell()).run(true, true, runnable);
			return true;
		}
		catch (InvocationTargetException exception)
		{
			setStatus("Failed.");
			Throwable cause = exception.getCause() != null ? exception.getCause() : exception;
			MessageDialog.openError(getShell(), "Error", "The operation failed on " + sequenceFile.getName() + ".\n"
					+ cause.getMessage());
		}
		catch (InterruptedException exception)
		{
			setStatus("Cancelled.");
		}
		return false;
	}


	/**
	 * Schedules the job as a user job. When it ends the status line shows doneMessage, or that it
	 * failed, and afterOk runs on the UI thread if it succeeded.
	 */
	protected void scheduleJob(Job job, final String doneMessage, final Runnable afterOk)
	{
		final Display display = getDisplay();
		job.setUser(true);
		job.addJobChangeListener(new JobChangeAdapter()
		{
			@Override
			public void done(final IJobChangeEvent event)
			{
				display.asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (isDisposed())
						{
							return;
						}
						boolean ok = event.getResult().isOK();
						setStatus(ok ? doneMessage : "Cancelled or failed.");
						if (ok && afterOk != null)
						{
							afterOk.run();
						}
					}
				});
			}
		});
		setStatus("Running...");
		job.schedule();
	}


	/**
	 * The editor that holds this panel, found through its TimeMainComposite; null outside one.
	 */
	protected TimeEditor getTimeEditor()
	{
		for (Composite c = getParent(); c != null; c = c.getParent())
		{
			if (c instanceof TimeMainComposite)
			{
				return ((TimeMainComposite) c).getTimeEditor();
			}
		}
		return null;
	}


	/**
	 * A panel that rewrites the file in place must not run while the editor has unsaved changes:
	 * the reload afterwards would drop them. False, with the reason in the status line, then.
	 */
	protected boolean canReplaceFile()
	{
		TimeEditor editor = getTimeEditor();
		if (editor != null && editor.isDirty())
		{
			setStatus("Save or revert the changes in the editor before replacing the file.");
			return false;
		}
		return true;
	}


	/**
	 * After the file was rewritten in place, parses it again into the editor and reloads the
	 * sequence table, whose records would otherwise point into the old file.
	 */
	protected void reloadSequenceFile()
	{
		TimeEditor editor = getTimeEditor();
		if (editor == null)
		{
			return;
		}
		final TimeEditorInput input = (TimeEditorInput) editor.getEditorInput();
		input.getSequences().clear();
		boolean loaded = runWithProgress(monitor -> {
			try
			{
				input.loadInputFile(monitor);
			}
			catch (IOException e)
			{
				throw new InvocationTargetException(e);
			}
		});
		if (loaded && callbackComposite != null)
		{
			callbackComposite.updateView();
		}
	}
}
