package com.calvetro.seqeditor.actions.fileExplorer;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.seqeditor.editors.DBManagerEditor;
import com.calvetro.seqeditor.editors.DBManagerEditorInput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Opens each selected file in the Multi-FASTA manager editor. Files with no FASTA records that are
 * not FASTQ either, or already open, are skipped.
 */
public class FastaEditorFileOpenAction extends Action implements ActionFactory.IWorkbenchAction {

	private FileExplorerBasic fileExplorer;

	public FastaEditorFileOpenAction(FileExplorerBasic fileExplorer) {
		setText("Open with Multi-FASTA Manager");
		this.fileExplorer = fileExplorer;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		// An action built without an explorer does nothing.
		if (fileExplorer == null) return;

		File[] selectedFiles = fileExplorer.getSelectedFiles();
		List<File> validFastaFiles = new ArrayList<File>();

		if (selectedFiles == null || selectedFiles.length == 0) {
			MessageDialog.openWarning(fileExplorer.getSite().getShell(),
					"Open worksheet", "No fasta file selected");
			return;
		}

		// Each file is parsed in full before opening. A parse or read failure is printed and only
		// that file is skipped, so the others still open.
		for (File fastaFile : selectedFiles) {
			try {
				FASTAReader reader = new FASTAReader(fastaFile);
				reader.parse();
				if (reader.getFastaRecords().size() > 0 || isFastq(fastaFile)) {
					if(!fileIsOpen(fastaFile)){
						validFastaFiles.add(fastaFile);
					}
					else{
						System.err.println("File is already open: " + fastaFile.getAbsolutePath());
					}
				} else {
					System.err.println("File is not a fasta: " + fastaFile.getAbsolutePath());
				}
			} catch (FastaReaderNotParsedException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// When no file passed the checks, nothing opens and the user sees no message.
		openFastaFile(validFastaFiles.toArray(new File[validFastaFiles.size()]));
		
	}

	private void openFastaFile(File[] fastaFiles) {
		for (File fastaFile : fastaFiles) {
			try {
				DBManagerEditorInput input = new DBManagerEditorInput(fastaFile, isFastq(fastaFile));
				// An editor that fails to open is printed and the loop goes on with the next file.
				WorkspaceUtils.openEditor(input, "com.calvetro.gydbpro.editors.DBManagerEditor");				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A FASTQ file has no FASTA records but opens in the manager too: its first line that is not
	 * blank starts with '@'.
	 */
	private static boolean isFastq(File file) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.isBlank()) return line.charAt(0) == '@';
			}
		}
		return false;
	}

	/**
	 * A file counts as open when its absolute path string equals the file of an open
	 * DBManagerEditor. An editor not yet restored is skipped.
	 */
	private boolean fileIsOpen(File filePath) {
		IEditorReference[] refs = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.DBManagerEditor");
		if (refs == null) return false;
		for (IEditorReference ref : refs) {
			DBManagerEditor editor = ((DBManagerEditor)ref.getEditor(false));
			if (editor != null && editor.getSelectedFile().getAbsolutePath().equals(filePath.getAbsolutePath())) return true;
		}
		return false;
	}
}
