package com.calvetro.seqeditor.jobs.management;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.seqeditor.model.JoinFiles;
import com.calvetro.seqeditor.model.management.ManagementUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Background job that replaces outputFile with each listed file appended in array order.
 */
public class JoinFilesJob extends Job {

	private File[] fileList;
	private String outputFile;
	private int countFiles = 0;
	
	public JoinFilesJob(String name, File[] fList, String outputFile, final boolean delete) {
		super(name);
		
		this.fileList = fList;
		this.outputFile = outputFile;
		this.countFiles = 0;		
				
		addJobChangeListener(new JobChangeAdapter() {
			// done runs on a worker thread for every outcome, including cancel and error. UI work
			// is posted to the display thread with asyncExec. The delete job is scheduled only when
			// delete is set and run returned OK.
			public void done(IJobChangeEvent event) {
				PlatformUI.getWorkbench().getDisplay().asyncExec
			      (new Runnable(){
			      @Override
			      public void run(){
			    	refreshFileExplorer();
			    	// countFiles counts only the files appended before the run stopped.
			    	MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Join files", "Joined " + countFiles + " files.");
			      }
			    });
				
				if(delete && event.getResult().isOK()) {
					DeleteFilesJob jobDelete = new DeleteFilesJob("Delete files", fList, false);
					jobDelete.setUser(true); // Run the new job in Interactive mode
					jobDelete.schedule();  // Start the job
				}
			}
		});
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		monitor.beginTask(super.getName(), this.fileList.length);
		
		JoinFiles joinFiles = new JoinFiles();
		
		monitor.subTask("Joining files");				
		new File(outputFile).delete();
		for(int i = 0; i < fileList.length; i++) {
			if(monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			
			try {
				// Each call reopens the output in append mode.
				ManagementUtils.appendFile(fileList[i], new File(outputFile));
				countFiles++;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			} catch (IOException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			}
			monitor.worked(1);
		}
		monitor.done();
		return Status.OK_STATUS;
	}
	
    private void refreshFileExplorer() {
    	IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		
		if(viewPart != null) {
			File outFile = new File(outputFile);
			
			FileExplorerBasic fileExplorer = (FileExplorerBasic)viewPart;
			if(outFile.isDirectory()) {
				fileExplorer.getFileViewer().refresh(outFile);
			} else {
				fileExplorer.getFileViewer().refresh(outFile.getParentFile());
				
			}
		}
    }
}
