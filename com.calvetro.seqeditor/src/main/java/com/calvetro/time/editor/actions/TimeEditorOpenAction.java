package com.calvetro.time.editor.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler.FastaRecordType;
import com.calvetro.midlelayer.ConvenienceDialogs;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.seqeditor.editors.TimeEditorInput;
import com.calvetro.utils.Constants;
import com.calvetro.utils.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * File > Open: opens a FASTA file, asked for or given, in the sequence editor, or brings forward
 * the editor that already has it.
 */
public class TimeEditorOpenAction extends Action implements ActionFactory.IWorkbenchAction {

	private final String path;

	public TimeEditorOpenAction() {
		this(null);
	}

	/**
	 * Opens this file without asking.
	 */
	public TimeEditorOpenAction(String absolutePath) {
		this.path = absolutePath;
		setText("Open...");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		String p = path != null ? path : ConvenienceDialogs.openFastaFile(WorkspaceUtils.getShell(), workspace()).open();
		if (p == null)
			return;
		File file = new File(p).getAbsoluteFile();
		for (TimeEditor editor : TimeEditor.getOpened()) {
			if (file.equals(((TimeEditorInput) editor.getEditorInput()).getSequenceFile().getAbsoluteFile())) {
				editor.getSite().getPage().activate(editor);
				return;
			}
		}
		open(new TimeEditorInput(file), null);
	}

	/** The working folder chosen with Directory > Select directory, else the home folder. */
	static String workspace() {
		return PreferenceManager.getInstance().get(Constants.PREFERENCES_WORKSPACE, System.getProperty("user.home"));
	}

	/**
	 * Reads the input's file with progress, sets its type when one is given and opens the editor.
	 */
	static void open(TimeEditorInput input, FastaRecordType type) {
		Shell shell = WorkspaceUtils.getShell();
		String name = input.getSequenceFile().getPath();
		try {
			new ProgressMonitorDialog(shell).run(true, true, monitor -> {
				try {
					input.loadInputFile(monitor);
				} catch (IOException e) {
					throw new InvocationTargetException(e);
				}
			});
			if (type != null)
				input.setType(type);
			WorkspaceUtils.openEditor(input, TimeEditor.ID);
		} catch (InvocationTargetException e) {
			MessageDialog.openError(shell, "Open", "Cannot read " + name + ":\n" + e.getCause());
		} catch (InterruptedException e) {
			// cancelled
		} catch (PartInitException e) {
			MessageDialog.openError(shell, "Open", "Cannot open " + name + ":\n" + e.getMessage());
		}
	}
}
