/*
 * Calls SplitSequences.getSubAlignment on each input file with the same start, length and output
 * path. When the job ends, the file explorer is refreshed and a finished message is shown, both on
 * the UI thread.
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

public class SplitSubsetFilesJob extends Job {
	private String[] fileList;
	private String outputFile;
	private int start;
	private int length;

	/**
	 * name becomes the job title shown in progress; start and length are passed unchanged to every
	 * call.
	 */
	public SplitSubsetFilesJob(String name, String[] fileList, int start, int length, String outputFile) {
		super(name);
		this.fileList = fileList;
		this.start=start;
		this.length=length;
		this.outputFile=outputFile;
		
		// done fires on every outcome, cancel included, so the refresh and the message always
		// follow.
		addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						
						refreshFileExplorer();
						MessageDialog.openInformation(PlatformUI
								.getWorkbench().getActiveWorkbenchWindow()
								.getShell(), "Split sequences",
								"Splitting sequences finished");

					}
				});
			}

		});

	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The total is given as unknown, so progress shows as busy rather than as a count of
		// files.
		monitor.beginTask(super.getName(), IProgressMonitor.UNKNOWN);
		for (int i = 0; i < fileList.length; i++) {
			monitor.subTask("Extracting sequences from: " + fileList[i]);
			// Every input is given the same outputFile.
			SplitSequences.getSubAlignment(fileList[i], this.start, this.length, this.outputFile);
			
			// Checked only between files, so a call that has started always finishes.
			if (monitor.isCanceled()) return Status.CANCEL_STATUS;
			monitor.worked(1);
		}
		monitor.done();
		return Status.OK_STATUS;
	}

	/**
	 * Refreshes outputFile if it is a directory, otherwise the folder that holds it.
	 */
	private void refreshFileExplorer() {
		File outFile=new File(this.outputFile);
		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		if (viewPart != null) {
			FileExplorerBasic fileExplorer = (FileExplorerBasic) viewPart;
			if(outFile.isDirectory())
				fileExplorer.getFileViewer().refresh(outFile);
			else
				fileExplorer.getFileViewer().refresh(outFile.getParentFile());
		}

	}

}
