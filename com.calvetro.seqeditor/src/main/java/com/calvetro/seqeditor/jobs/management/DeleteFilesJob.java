/*
 * Deletes either a plain array of files or the source paths of a list of MatchingFile entries in
 * the background, the mode set by the constructor used. run sends work to deleteByFile when
 * listFiles is set and to deleteByMatchingFiles otherwise. Both delete quietly, count each entry
 * and stop at the next entry on cancel. When showMessage is true the done listener posts a dialog
 * with countFiles on the UI thread; only the File[] constructor refreshes the file explorer first.
 */
package com.calvetro.seqeditor.jobs.management;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.seqeditor.model.management.MatchingFile;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class DeleteFilesJob extends Job {

	private File[] listFiles;
	private List<MatchingFile> matchingFiles;
	/**
	 * Incremented before each cancel check and deletion attempt, so it counts entries visited
	 * rather than files actually removed.
	 */
	private int countFiles;
	private boolean showMessage;

	/**
	 * Leaves listFiles null, which is what sends run to the matching-files branch; CopyFoldersJob
	 * uses this form.
	 */
	public DeleteFilesJob(String name, List<MatchingFile> matchingFiles, boolean showMessage) {
		super(name);
		this.matchingFiles = matchingFiles;
		this.showMessage = showMessage;

		countFiles = 0;

		addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (showMessage) {	
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
									"Delete files", "Deleted " + countFiles + " files.");
						}
					});
				}
			};
		});		
	}

	public DeleteFilesJob(String name, File[] listFiles, boolean showMessage) {
		super(name);
		this.listFiles = listFiles;
		this.showMessage = showMessage;

		countFiles = 0;

		addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (showMessage) {	
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							refreshFileExplorer();
							MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
									"Delete files", "Deleted " + countFiles + " files.");
						}
					});
				}
			};
		});		
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		if (listFiles != null) {
			// If files
			deleteByFile(monitor);

		} else {
			// If matching files 
			deleteByMatchingFiles(monitor);
		}

		return Status.OK_STATUS;
	}


	/**
	 * Cancellation is checked before each deletion, so a cancel stops before the next file is
	 * touched. deleteQuietly removes directories recursively and swallows errors.
	 */
	private IStatus deleteByFile(IProgressMonitor monitor) {

		monitor.beginTask(super.getName(), listFiles.length);

		for (int i = 0; i < listFiles.length; i++) {
			monitor.subTask("Deleting: " + listFiles[i]);
			countFiles++;

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			} else {
				FileUtils.deleteQuietly(listFiles[i]);
				monitor.worked(1);
			}
		}
		monitor.done();
		return Status.OK_STATUS;

	}


	/**
	 * Deletes the path given by getSource of each entry; the subtask label uses the entry's
	 * toString.
	 */
	private IStatus deleteByMatchingFiles(IProgressMonitor monitor) {

		monitor.beginTask(super.getName(), matchingFiles.size());

		for (int i = 0; i < matchingFiles.size(); i++) {
			monitor.subTask("Deleting: " + matchingFiles.get(i));
			countFiles++;

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			} else {
				FileUtils.deleteQuietly(new File(matchingFiles.get(i).getSource()));
				monitor.worked(1);
			}
		}
		monitor.done();
		return Status.OK_STATUS;

	}

	/**
	 * Reloads the whole explorer input rather than refreshing a single node, and does nothing when
	 * the view is not open.
	 */
	private void refreshFileExplorer() {
		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		if (viewPart != null) {
			FileExplorerBasic fileExplorer = (FileExplorerBasic) viewPart;
			fileExplorer.updateInput();
		}
	}
}
