/*
 * Quietly deletes each file in the array under a progress monitor, one unit of work per file, as
 * an IRunnableWithProgress for a JFace runner.
 */
package com.calvetro.seqeditor.jobs.management;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class DeleteFilesRunnable implements IRunnableWithProgress {

	private File[] listFiles;
	private int countFiles = 0;
	
	public DeleteFilesRunnable(File[] listFiles) {
		this.listFiles = listFiles;
	}
	
	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		try {
			monitor.beginTask("Delete files", listFiles.length);
			for (int i = 0; i < listFiles.length; i++) {
				monitor.subTask("Deleting file: " + listFiles[i]);
				FileUtils.deleteQuietly(listFiles[i]);
				monitor.worked(1);
				countFiles++;
				// Checked after each deletion, so the current file is removed before
				// InterruptedException is thrown; finally still calls done().
				if (monitor.isCanceled())
					throw new InterruptedException();
			}
		} finally {
			monitor.done();
		}
	}

}
