/*
 * Runs term-based sequence splitting in the background. run hands each input path, the shared
 * terms and the single output path to SplitSequences.splitByTerms, one file at a time. A listener
 * added in the constructor fires when the job ends and moves to the UI thread to refresh the file
 * explorer and show a completion dialog.
 */
package com.calvetro.seqeditor.jobs;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.seqeditor.model.SplitSequences;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class SplitTermFilesJob extends Job {

	private String[] fileList;
	private String[] terms;
	private String outputFile;

	public SplitTermFilesJob(String name, String[] fileList, String[] terms, String outputFile) {
		super(name);
		this.fileList = fileList;
		this.terms = terms;
		this.outputFile = outputFile;
		
		// done is called off the UI thread, so the view refresh and dialog are posted with
		// asyncExec; the dialog appears even when the job was cancelled.
		addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						refreshFileExplorer();
						MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Split sequences", "Splitting sequences finished");
					}
				});
			};
		});
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Total work is UNKNOWN, so worked(1) only advances an indeterminate bar.
		monitor.beginTask(super.getName(), IProgressMonitor.UNKNOWN);
		
		for (int i = 0; i < fileList.length; i++) {
			monitor.subTask("Splitting: " + fileList[i]);
			SplitSequences.splitByTerms(fileList[i], terms, outputFile);
			
			// Cancellation is checked only after a file has been split, so the current file always
			// finishes first.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			} else {
				monitor.worked(1);
			}
		}

		monitor.done();
		return Status.OK_STATUS;		
	}

	private void refreshFileExplorer() {
		File outFile = new File(outputFile);
		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		if (viewPart != null) {
			FileExplorerBasic fileExplorer = (FileExplorerBasic) viewPart;
			// A directory output path is refreshed itself; otherwise (a file, or a path not yet
			// created) its parent folder is refreshed.
			if (outFile.isDirectory()) {
				fileExplorer.getFileViewer().refresh(outFile);	
			} else {
				fileExplorer.getFileViewer().refresh(outFile.getParentFile());
			}
		}
	}

}
