/*
 * Runs a background Eclipse job that hands each input file in turn to SplitSequences.splitBlocks,
 * with the same block size and output path each time. It reports one progress unit per file and
 * lets the user cancel between files. When the job ends, a listener posts a completion dialog and
 * a file explorer refresh to the UI thread.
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

public class SplitBlockFilesJob extends Job{
	
	private String[] fileList;
    /**
     * Passed unchanged to splitBlocks for every input, and also used to pick which folder the
     * explorer refreshes.
     */
    private String outputFile;
    private int blockSize;
    
    /**
     * Simple Constructor
     */
    public SplitBlockFilesJob(final String name, final String[] fileList, final int blockSize, final String outputFile) {
        super(name);
        this.fileList = fileList;
        this.blockSize = blockSize;
        this.outputFile = outputFile;
        
        // done runs on every job end, including cancellation, so the "finished" dialog appears
        // then too; asyncExec is needed because UI calls must run on the display thread.
        addJobChangeListener(new JobChangeAdapter() {
            public void done(IJobChangeEvent event) 
            {
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    public void run() 
                    {
                        MessageDialog.openInformation(
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                "Split sequences",
                                "Splitting sequences finished");
                        
                        refreshFileExplorer();
                    }
                });
            }
        });
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected IStatus run(IProgressMonitor monitor) 
    {
        monitor.beginTask(super.getName(), fileList.length);
        
        
        
        for (int i = 0; i < fileList.length; i++)
        {
            monitor.subTask("Splitting: " + fileList[i]);
            
            // Every file gets the same block size and output path.
            SplitSequences.splitBlocks(fileList[i], blockSize, outputFile);
            
            // Cancellation is seen only after the current file has been split.
            if(monitor.isCanceled()){
                return Status.CANCEL_STATUS;
            }
            monitor.worked(1);
        }
        
        
        
        monitor.done();
        
        return Status.OK_STATUS;
    }

    private void refreshFileExplorer()
    {
        // Nothing happens when the explorer view is not open; otherwise outputFile is refreshed if
        // it is a directory, or its parent folder if not.
        IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
        
        if(viewPart != null)
        {
            FileExplorerBasic fileExplorer = (FileExplorerBasic) viewPart;
            
            File outFile = new File(outputFile);
            
            if(outFile.isDirectory())
            {
                fileExplorer.getFileViewer().refresh(new File(outputFile));
            }
            else
            {
                fileExplorer.getFileViewer().refresh(new File(outputFile).getParentFile());
            }
        }
    }
    

}
