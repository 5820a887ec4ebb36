/*
 * A workbench action that passes the first file selected in a file explorer to that explorer's
 * system editor. It needs the explorer given to the first constructor, and run returns at once
 * without one. An empty selection shows a warning, and any failure while opening is only printed
 * as a stack trace.
 */
package com.calvetro.seqeditor.actions.fileExplorer;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class SequenceEditorOpenAction extends Action implements ActionFactory.IWorkbenchAction {

	private static final String ID = "com.calvetro.gydbpro.actions.SequenceEditorOpenAction";
	private FileExplorerBasic fileExplorer;
	
	public SequenceEditorOpenAction(FileExplorerBasic fileExplorer) {
		setId(ID);
		setText("Open in SeqEditor");
		this.fileExplorer = fileExplorer;
	}
	
	/**
	 * This form leaves the explorer null, so run does nothing for an action built this way.
	 */
	public SequenceEditorOpenAction() {
		setId(ID);
		setText("Open in SeqEditor");
	}
	
	
	@Override
	public void dispose() {
	}

	@Override
	public void run() {		

		if(fileExplorer==null) return;
		
		File fastaFile = null;
		File[] selectedFiles = fileExplorer.getSelectedFiles();
		if(selectedFiles == null || selectedFiles.length==0){
			MessageDialog.openWarning(fileExplorer.getSite().getShell(),
					"Open Fasta File", "No fasta file selected");
			return;
		}
		// Only the first selected file is opened; any others in the selection are ignored.
		fastaFile = selectedFiles[0];
		try {
			fileExplorer.openSystemEditor(fastaFile);
		} catch (PartInitException | InvocationTargetException
				| IllegalArgumentException | IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}
}
