/*
 * Finds directories under the input paths that match key terms, using JoinFolders, and copies each
 * match as a whole tree into the output folder under a name not yet taken there. run first totals
 * the files in all matches to size the monitor, then copies folder by folder. It returns an error
 * status on the first failed copy, or CANCEL when cancelled. Afterwards the constructor's
 * listener, on the UI thread, may schedule a DeleteFilesJob for the matched sources, then
 * refreshes the output folder in the explorer and reports fileCount.
 */
package com.calvetro.seqeditor.jobs.management;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.seqeditor.model.management.JoinFolders;
import com.calvetro.seqeditor.model.management.MatchingFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Copies every directory that matches the key terms into outputFolder. When the job ends with OK
 * it can schedule deletion of the sources.
 */
public class CopyFoldersJob extends Job {

	private String[] listInputPaths;
	private File outputFolder;

	private String[] keyTerms;

	private boolean exact;

	private boolean regexp;

	private boolean caseSens;

	/**
	 * Sum of JoinFolders.getFileCount over all matched directories; it sizes the monitor and is
	 * the number shown in the final dialog.
	 */
	private int fileCount;

	/**
	 * Set by run and read later by the done listener to build the delete job, so it holds data
	 * only after run has executed.
	 */
	private List<MatchingFile> listMatchingDirectories;

	/**
	 * Calls run directly with a NullProgressMonitor on fixed local folders, term "_a" and every
	 * flag false; without scheduling, the done listener does not fire, so no deletion or dialog
	 * follows.
	 */
	public static void main(String[] args) {
		List<String> listInputPaths = new ArrayList<String>();
		listInputPaths.add("/home/jdoe/Escritorio/prueba_folders/uno");
		listInputPaths.add("/home/jdoe/Escritorio/prueba_folders/dos");

		File outputFolder = new File("/home/jdoe/Escritorio/prueba_folders/z_output");
		CopyFoldersJob job = new CopyFoldersJob("Copy folders", listInputPaths.toArray(new String[listInputPaths.size()]), outputFolder, 
				new String[] {"_a"}, false, false, false, false);
		job.run(new NullProgressMonitor());
	}

	public CopyFoldersJob(final String name, String[] listInputPaths, File outputFolder, String[] keyTerms, boolean deleteSource, boolean exact, boolean regexp, boolean caseSens) {

		super(name);
		this.listInputPaths = listInputPaths;
		this.outputFolder = outputFolder;
		this.keyTerms = keyTerms;
		this.exact = exact;
		this.regexp = regexp;
		this.caseSens = caseSens;

		// deleteSource is not stored in a field; the listener captures the constructor parameter.
		// Deletion is scheduled only when the result is OK, so a failed or cancelled copy leaves
		// the sources in place. The delete job is built with showMessage false, so only this job's
		// dialog is shown.
		addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (deleteSource && event.getResult().isOK()) {

							DeleteFilesJob jobDelete = new DeleteFilesJob("Delete files", listMatchingDirectories, false);
							jobDelete.setUser(true);
							jobDelete.schedule();		

						}
						refreshViewer();
						MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Copy folders",
								"Copied " + fileCount + " files and folders");
					}
				});
			};
		});
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		JoinFolders joinFolders = new JoinFolders();
		// The matching is done by JoinFolders using the exact, regexp and caseSens options.
		listMatchingDirectories = 
				joinFolders.getMatchingDirectories(listInputPaths, keyTerms, exact, regexp, caseSens);
		for (MatchingFile mf : listMatchingDirectories) {
			System.out.println(mf.getSource());
		}

		// First, get number of files
		this.fileCount = 0;
		for (MatchingFile mf : listMatchingDirectories) {
			fileCount += joinFolders.getFileCount(new File(mf.getSource()));
		}
		monitor.beginTask(super.getName(), fileCount);
		monitor.subTask("Copying folders");

		// Copy folders
		for (MatchingFile mf : listMatchingDirectories) {
			// The base name is tried first, then _1, _2 and so on; e.g. if out/seqs and out/seqs_1
			// exist the copy goes to out/seqs_2. getBaseName drops everything after the last dot,
			// so a folder named run.v2 is copied as run.
			int index = 1;
			String sourceName = FilenameUtils.getBaseName(mf.getSource());
			File folderToCreate = new File(outputFolder + File.separator + sourceName);			
			while (folderToCreate.exists()) {
				folderToCreate = new File(outputFolder + File.separator + sourceName + "_" + String.valueOf(index));
				index++;
			}
			// The first IOException ends the job: later matches are not copied, and the non-OK
			// status stops the delete step.
			try {
				FileUtils.copyDirectory(new File(mf.getSource()), folderToCreate);
			} catch (IOException e) {
				return new CannotCopyDirectoryStatus("Failed copying directory: " + mf.getSource(), e);
			}

			monitor.worked(1);

			// Cancellation is checked only after a whole folder has been copied.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
		}

		monitor.done();

		return Status.OK_STATUS;
	}

	/**
	 * Refreshes only the output folder node in the explorer view, if that view is open.
	 */
	public void refreshViewer() {
		FileExplorerBasic fileExplorer = (FileExplorerBasic) WorkspaceUtils.findView(FileExplorerBasic.ID);
		if (fileExplorer != null) {
			fileExplorer.getFileViewer().refresh(outputFolder);	
		}
	}

	/**
	 * An error status that carries a message and the exception. Children and plugin are null, code
	 * is 0, and isOK and matches always return false.
	 */
	class CannotCopyDirectoryStatus implements IStatus {

		private String message;
		private Throwable exception;

		CannotCopyDirectoryStatus(String message, Throwable exception) {
			this.message = message;
			this.exception = exception;
		}

		@Override
		public IStatus[] getChildren() {
			return null;
		}

		@Override
		public int getCode() {
			return 0;
		}

		@Override
		public Throwable getException() {
			return exception;
		}

		@Override
		public String getMessage() {
			return message;
		}

		@Override
		public String getPlugin() {
			return null;
		}

		@Override
		public int getSeverity() {
			return IStatus.ERROR;
		}

		@Override
		public boolean isMultiStatus() {
			return false;
		}

		/**
		 * The done listener relies on this false value to skip scheduling deletion after a failed
		 * copy.
		 */
		@Override
		public boolean isOK() {
			return false;
		}

		@Override
		public boolean matches(int severityMask) {
			return false;
		}

	}
}
