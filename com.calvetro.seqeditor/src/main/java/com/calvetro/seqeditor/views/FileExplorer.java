/*
 * Extends the basic workspace file explorer with sequence-editor actions in the context menu, and
 * decides how a file is opened. The base class gets the first chance. Files that are not GTF/GFF
 * annotations then open in a time editor, reusing an open one with the same name. Annotation files
 * are loaded into the active time editor, or the user is told to open a FASTA file first.
 */
package com.calvetro.seqeditor.views;

import com.calvetro.annotations.view.dialog.AnnotationFileOpenAction;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.seqeditor.actions.fileExplorer.FastaEditorFileOpenAction;
import com.calvetro.seqeditor.actions.fileExplorer.SequenceEditorOpenAction;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.editor.actions.TimeEditorOpenAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * workspace control and operations
 */
public class FileExplorer extends FileExplorerBasic {

	protected class FindOrfsAction extends Action implements ActionFactory.IWorkbenchAction {

		public FindOrfsAction() {
			setText("Find ORFs in file");
		}

		public void dispose() {
		}

		@Override
		public void run() {
		}
	}

	public FileExplorer() {
		// Sets the view id that the base class reads for this explorer.
		ID = "com.calvetro.seqeditor.views.FileExplorer";
	}
	

	@Override
	protected void createContextMenu() {
		super.createContextMenu();
	}


	protected void insertItemIntoContextMenu() {
        // Adds the actions that open the selected file in the sequence editor and in the
        // Multi-FASTA manager to the context menu.
        popup.add(new SequenceEditorOpenAction(this));
        popup.add(new FastaEditorFileOpenAction(this));
	}

	@Override
	public boolean openSystemEditor(File selectedFile) throws InvocationTargetException, IllegalArgumentException, FileNotFoundException, IOException, InterruptedException, PartInitException
	{
		// If the base class already opened the file, none of the routing below runs.
		if(super.openSystemEditor(selectedFile)){
			return true;
		}
		
		//check if is an annotation file
		String extension = FilenameUtils.getExtension(selectedFile.getName());
		// The extension check is case-sensitive, so "genes.GFF" takes this branch and is opened as
		// a sequence file rather than as annotations.
		if(!extension.equals("gtf") && !extension.equals("gff") && !extension.equals("gff3")){
			IEditorReference[] refs = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.TimeEditor");
			if (refs != null) {
				for (IEditorReference r : refs) {
					// An open editor matches by file name only, so two files with the same name in
					// different folders reuse the same editor.
					if (r.getEditorInput().getName().equals(selectedFile.getName()) ) {
						WorkspaceUtils.activateEditor(r);
						return true;
					}
				}
			}
			TimeEditorOpenAction action = new TimeEditorOpenAction(selectedFile.getAbsolutePath());
			action.run();
			// Returns false after starting a new editor, unlike the reuse path above, which
			// returns true.
			return false;
		}
		
		// Annotations always go to the active time editor, whatever file it shows.
		IEditorReference ref = WorkspaceUtils.getActiveEditorReference("com.calvetro.gydbpro.editors.TimeEditor");
		if (ref != null) {
			TimeEditor editor = (TimeEditor) ref.getEditor(false);
			editor.getEditorInput().getName();
			boolean confirmed = true;
			if(confirmed){
				AnnotationFileOpenAction action = new AnnotationFileOpenAction(editor, selectedFile.getAbsolutePath());
				action.run();
			}
		}else{
			// Shown when no time editor is active; the method still returns true afterward.
			MessageDialog
			.openInformation(
					WorkspaceUtils.getShell(),
					"Open GFF/GFT",
					"Can not load annotatino files without frist open a fasta file with reference sequeunces.\nSelect and open first a fasta file then try to open the annotation file.");
			
			
		}
		
		return true;
	
	}
}
