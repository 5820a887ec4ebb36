/*
 * Copies a list of files into one output folder under a progress monitor, renaming on a name clash
 * and optionally deleting each source after its copy. Each file is handled on its own: an
 * IOException is printed and the loop moves on to the next file. Cancellation raises
 * InterruptedException once the current file is done.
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
import org.eclipse.swt.widgets.Shell;

public class CopyFilesRunnable implements IRunnableWithProgress {

	private File[] fileList;
	private File outputFolder;
	private int countFiles;
	private boolean deleteSource;
	private String[] nonMatchingFiles;
	private Shell shell;

	public CopyFilesRunnable(File[] fileList, File outputFolder, boolean deleteSource, String[] nonMatchingFiles, Shell shell) {
		this.fileList = fileList;
		this.outputFolder = outputFolder;
		this.deleteSource = deleteSource;
		this.nonMatchingFiles = nonMatchingFiles;
		this.shell = shell;
	}

	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Copy files to directory", fileList.length);
		
		for (int i = 0; i < fileList.length; i++) {	
			monitor.subTask(fileList[i].getName());
			countFiles++;
			
			try {
				//Test file existence
				File tmpDestination = new File(outputFolder.getAbsolutePath() + File.separator + fileList[i].getName());
				boolean destinationExists = tmpDestination.exists();
				
				// On a clash the folder listing is sorted once so binarySearch can test
				// candidates, with suffixes tried from 1 upward; e.g. with data.fa and data_1.fa
				// present the copy becomes data_2.fa. The listing is taken per file, before the
				// copy.
				if (destinationExists) {
					String[] destinationNames = outputFolder.list();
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
					ManagementUtils.copyFile(fileList[i], new File(outputFolder + File.separator + testName));
				} else {
					//Copy with name preserved
					FileUtils.copyFileToDirectory(fileList[i], outputFolder);
				}
				// The source is deleted only when the copy call returned without an exception, and
				// the result of delete is not checked.
				if (deleteSource)
					fileList[i].delete();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			monitor.worked(1);
			
			// Tested after worked(1), so the current file is fully copied, and deleted if
			// requested, before stopping.
			if (monitor.isCanceled())
				throw new InterruptedException();
		}
		
		monitor.done();
	}

}
