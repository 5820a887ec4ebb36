package com.calvetro.dbmanager.dialogs;

import com.calvetro.e3utils.WorkspaceUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the batch dialogs of the Sequences, ORFs, Motifs and Statistics menus: the input files
 * (one path a line; Add files... appends several at once), the output folder and the options of the
 * subclass. OK checks them, closes the dialog and runs the work that createWork returns: an
 * IRunnableWithProgress in a ProgressMonitorDialog, followed by a report of the files written, or
 * one or more Jobs, scheduled as user jobs.
 */
public abstract class FilesToFolderDialog extends TitleAreaDialog {

	private final String title;
	private final String message;
	private Text inputText;
	private Text outputText;

	protected FilesToFolderDialog(Shell parentShell, String title, String message) {
		super(parentShell);
		this.title = title;
		this.message = message;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(title);
		setMessage(message);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite c = new Composite(area, SWT.NONE);
		c.setLayout(new GridLayout(3, false));
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(c, SWT.NONE).setText("Input files:");
		inputText = new Text(c, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 420;
		gd.heightHint = 5 * inputText.getLineHeight();
		inputText.setLayoutData(gd);
		Button add = new Button(c, SWT.PUSH);
		add.setText("Add files...");
		add.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		add.addListener(SWT.Selection, e -> {
			FileDialog fd = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
			if (fd.open() == null)
				return;
			StringBuilder sb = new StringBuilder(inputText.getText().trim());
			for (String name : fd.getFileNames())
				sb.append(sb.length() > 0 ? "\n" : "").append(new File(fd.getFilterPath(), name).getPath());
			inputText.setText(sb.toString());
			if (outputText.getText().trim().isEmpty())
				outputText.setText(fd.getFilterPath());
		});

		outputText = createFileField(c, "Output folder:", true);
		createOptions(c);
		return area;
	}

	/**
	 * Adds the options to the three-column grid under the output folder.
	 */
	protected abstract void createOptions(Composite parent);

	/**
	 * Reads the options and returns the work on these files: an IRunnableWithProgress, a Job or a
	 * List of Jobs. For an option that is wrong it calls setErrorMessage and returns null, which
	 * keeps the dialog open. Called before the widgets are disposed.
	 */
	protected abstract Object createWork(File[] files, File outputFolder);

	/**
	 * A line after the list of written files, read once the runnable has run; null for none.
	 */
	protected String getReport(Object work) {
		return null;
	}

	@Override
	protected void okPressed() {
		List<File> files = new ArrayList<File>();
		for (String line : inputText.getText().split("\\R")) {
			if (line.trim().isEmpty())
				continue;
			File f = new File(line.trim());
			if (!f.isFile()) {
				setErrorMessage("No such file: " + f.getPath());
				return;
			}
			files.add(f);
		}
		if (files.isEmpty()) {
			setErrorMessage("Choose at least one input file.");
			return;
		}
		String out = outputText.getText().trim();
		if (out.isEmpty()) {
			setErrorMessage("Choose an output folder.");
			return;
		}
		File folder = new File(out);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			setErrorMessage("Cannot create the output folder " + folder.getPath());
			return;
		}
		File[] inputs = files.toArray(new File[files.size()]);
		Object work = createWork(inputs, folder);
		if (work == null)
			return;
		super.okPressed();
		execute(work, inputs, folder);
	}

	private void execute(Object work, File[] inputs, File folder) {
		Shell shell = getParentShell();
		if (work instanceof IRunnableWithProgress) {
			Map<File, Long> before = stamps(inputs, folder);
			try {
				new ProgressMonitorDialog(shell).run(true, true, (IRunnableWithProgress) work);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause() == null ? e : e.getCause();
				MessageDialog.openError(shell, title, "The task failed: " + cause);
				return;
			} catch (InterruptedException e) {
				MessageDialog.openInformation(shell, title, "Cancelled.");
				return;
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<File, Long> e : stamps(inputs, folder).entrySet())
				if (!e.getValue().equals(before.get(e.getKey())))
					sb.append("\n").append(e.getKey().getPath());
			String report = getReport(work);
			MessageDialog.openInformation(shell, title, (sb.length() == 0 ? "Finished; no file was written."
					: "Finished. Files written:" + sb) + (report == null ? "" : "\n\n" + report));
		} else if (work instanceof Job) {
			((Job) work).setUser(true);
			((Job) work).schedule();
		} else {
			for (Object job : (List<?>) work)
				execute(job, inputs, folder);
		}
	}

	/** Last-modified time and length of the inputs and of the folder's files, by path. */
	private static Map<File, Long> stamps(File[] inputs, File folder) {
		Map<File, Long> map = new TreeMap<File, Long>();
		List<File> all = new ArrayList<File>(List.of(inputs));
		File[] children = folder.listFiles();
		if (children != null)
			all.addAll(List.of(children));
		for (File f : all)
			if (f.isFile())
				map.put(f.getAbsoluteFile(), f.lastModified() * 31 + f.length());
		return map;
	}

	/**
	 * Shows "Finished" and where the files are when a job that does not report by itself is done.
	 */
	protected static Job reportWhenDone(Job job, String title, File folder) {
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(() -> MessageDialog.openInformation(WorkspaceUtils.getShell(), title,
						event.getResult().isOK() ? "Finished. The files are in " + folder.getPath()
								: "Not finished: " + event.getResult().getMessage()));
			}
		});
		return job;
	}

	/**
	 * A label, a Text and a Browse... button that fills it with a chosen folder or file.
	 */
	protected Text createFileField(Composite parent, String label, boolean folder) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button browse = new Button(parent, SWT.PUSH);
		browse.setText("Browse...");
		browse.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		browse.addListener(SWT.Selection, e -> {
			String path = folder ? new DirectoryDialog(getShell()).open() : new FileDialog(getShell(), SWT.OPEN).open();
			if (path != null)
				text.setText(path);
		});
		return text;
	}

	/**
	 * A button of the given style (SWT.RADIO, SWT.CHECK) spanning the three columns.
	 */
	protected static Button createChoice(Composite parent, int style, String text, boolean selected) {
		Button b = new Button(parent, style);
		b.setText(text);
		b.setSelection(selected);
		b.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		return b;
	}

	/**
	 * A label and a spinner from min to max, then an empty third column.
	 */
	protected static Spinner createSpinner(Composite parent, String label, int min, int max, int value) {
		new Label(parent, SWT.NONE).setText(label);
		Spinner s = new Spinner(parent, SWT.BORDER);
		s.setValues(value, min, max, 0, 1, 10);
		new Label(parent, SWT.NONE);
		return s;
	}

	/**
	 * True when a file of the list lies in the folder, where some tasks would write over it.
	 */
	protected static boolean inFolder(File[] files, File folder) {
		for (File f : files)
			if (f.getAbsoluteFile().getParentFile().equals(folder.getAbsoluteFile()))
				return true;
		return false;
	}

	/**
	 * The paths of the files, as the String-path jobs take them.
	 */
	protected static String[] paths(File[] files) {
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++)
			paths[i] = files[i].getAbsolutePath();
		return paths;
	}
}
