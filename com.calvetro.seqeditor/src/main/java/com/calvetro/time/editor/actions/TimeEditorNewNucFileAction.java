package com.calvetro.time.editor.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler.FastaRecordType;
import com.calvetro.midlelayer.ConvenienceDialogs;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

/**
 * File > New > Nucleotide FASTA file: creates an empty file where the user says and opens it as DNA.
 */
public class TimeEditorNewNucFileAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeEditorNewNucFileAction() {
		setText("Nucleotide FASTA file...");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		TimeEditorNewProtFileAction.create(ConvenienceDialogs.saveAsNucleicAcidFasta(WorkspaceUtils.getShell(),
				new File(TimeEditorOpenAction.workspace()), "new").open(), FastaRecordType.DNA);
	}
}
