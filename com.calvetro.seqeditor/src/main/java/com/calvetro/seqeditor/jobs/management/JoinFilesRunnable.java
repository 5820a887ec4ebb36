/*
 * Joins the given files into outputFile under a progress monitor, one work unit per file. The
 * output is deleted first, then each input is appended in array order through
 * ManagementUtils.appendFile.
 */
package com.calvetro.seqeditor.jobs.management;

import com.calvetro.seqeditor.model.JoinFiles;
import com.calvetro.seqeditor.model.management.ManagementUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Progress-dialog form of the join: replaces outputFile with every file appended in array order.
 */
public class JoinFilesRunnable implements IRunnableWithProgress {

	private JoinFiles joinFiles = new JoinFiles();
	private File[] fileList;
	private File outputFile;
	private int countFiles = 0;
	
	public JoinFilesRunnable(File[] fList, File outputFile) {
		this.fileList = fList;
		this.outputFile = outputFile;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		boolean append = false;		

		try {
			monitor.beginTask("Join files", fileList.length);		
			// Deleting first makes the first append start from an empty file.
			outputFile.delete();
		
			for(int i = 0; i < this.fileList.length; i++) {
				monitor.subTask(fileList[i].getName());
				
				append = true;
				if(i == 0) {
					append = false;
				}
				
				// A failed file is printed and skipped, so countFiles counts only successful
				// appends.
				try {
					ManagementUtils.appendFile(this.fileList[i], outputFile);
					countFiles++;
				}catch(Exception exception) {
					exception.printStackTrace();
				}
								
				monitor.worked(1);
				
				// Cancel is checked after each file, so the output may hold only the first files
				// when InterruptedException is thrown.
				if(monitor.isCanceled()) {
					throw new InterruptedException();
				}			
			}
		} finally {
			monitor.done();
		}
	}
}
