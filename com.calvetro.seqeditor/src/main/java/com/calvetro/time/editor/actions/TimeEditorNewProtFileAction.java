package com.calvetro.time.editor.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler.FastaRecordType;
import com.calvetro.midlelayer.ConvenienceDialogs;
import com.calvetro.seqeditor.editors.TimeEditorInput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.actions.ActionFactory;

/**
 * File > New > Protein FASTA file: creates an empty file where the user says and opens it as
 * protein.
 */
public class TimeEditorNewProtFileAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeEditorNewProtFileAction() {
		setText("Protein FASTA file...");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		File suggested = new File(ConvenienceDialogs.suggestSafeName(
				new File(TimeEditorOpenAction.workspace(), "new_protein.fasta").getPath()));
		String path = ConvenienceDialogs.saveAsAminoAcidFasta(WorkspaceUtils.getShell(), suggested, null).open();
		// This save dialog does not ask before replacing a file.
		if (path != null && new File(path).length() > 0
				&& !MessageDialog.openQuestion(WorkspaceUtils.getShell(), "New file", path + " exists. Replace it?"))
			return;
		create(path, FastaRecordType.PROTEIN);
	}

	/**
	 * Empties or creates the file chosen and opens it
	 * with this type; a null path is a cancel.
	 */
	static void create(String path, FastaRecordType type) {
		if (path == null)
			return;
		try {
			new FileOutputStream(path).close();
			TimeEditorOpenAction.open(TimeEditorInput.createNewFastaInput(path), type);
		} catch (IOException e) {
			MessageDialog.openError(WorkspaceUtils.getShell(), "New file", "Cannot create " + path + ":\n" + e.getMessage());
		}
	}
}
