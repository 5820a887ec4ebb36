/*
 * Copies files into an output directory with one progress unit per file, renaming on a name clash
 * and optionally deleting each source. A failed copy is printed and skipped. Cancellation throws
 * InterruptedException after the current file, and monitor.done() still runs.
 */
package com.calvetro.seqeditor.jobs.management;

import com.calvetro.seqeditor.model.management.ManagementUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class CopyFilesToDirectoryRunnable implements IRunnableWithProgress {

	private File[] fileList;
	private File outputDirectory;
	private int countFiles = 0;
	private boolean delete = false;
	
	public CopyFilesToDirectoryRunnable(File[] fileList, File outputDirectory, boolean delete) {
		this.fileList = fileList;
		this.outputDirectory = outputDirectory;
		this.delete = delete;
	}
	
	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		// The try/finally makes monitor.done() run even when cancellation throws out of the loop.
		try {
			monitor.beginTask("Copying files", fileList.length);
			// One subtask label covers the whole run rather than one per file.
			monitor.subTask("Copying files");
			for (int i = 0; i < fileList.length; i++) {
				countFiles++;
				try {
					//Test file existence
					File tmpDestination = new File(outputDirectory.getAbsolutePath() + File.separator + fileList[i].getName());
					boolean destinationExists = tmpDestination.exists();
					
					// Candidates name_1.ext, name_2.ext and so on are searched in the sorted
					// listing until one is absent; e.g. with a.txt and a_1.txt present the copy is
					// named a_2.txt.
					if (destinationExists) {
						String[] destinationNames = outputDirectory.list();
						Arrays.sort(destinationNames);
						int suffix = 1;
						String testName = null;
						do {
							testName = FilenameUtils.getBaseName(tmpDestination.getName()) 
									+ "_" + suffix + "." 
									+ FilenameUtils.getExtension(tmpDestination.getName());
							suffix++;
						} while (Arrays.binarySearch(destinationNames, testName) >= 0);
						//Copy with new name
						ManagementUtils.copyFile(fileList[i], new File(outputDirectory + File.separator + testName));
					} else {
						//Copy with name preserved
						FileUtils.copyFileToDirectory(fileList[i], outputDirectory);
					}
					// Deletion happens only after a copy that raised no IOException; the return
					// value of delete is ignored.
					if (delete)
						fileList[i].delete();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				monitor.worked(1);
				
				if (monitor.isCanceled())
					throw new InterruptedException();
			}
		} finally {
			monitor.done();
		}
	}

}
