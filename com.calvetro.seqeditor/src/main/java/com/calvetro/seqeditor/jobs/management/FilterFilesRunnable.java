/*
 * Lists every file under the input directory recursively and, when include or exclude name filters
 * are given, narrows the list through ManagementUtils. The result is read afterwards with
 * getFilteredList. Both filter steps run in order, include first, then exclude on its output.
 */
package com.calvetro.seqeditor.jobs.management;

import com.calvetro.seqeditor.model.management.ManagementUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class FilterFilesRunnable implements IRunnableWithProgress {

	private Shell shell;
	private File input;
	private List<String> nameFilter;
	private List<String> excludeNameFilter;
	private List<File> filteredList;
	
	public FilterFilesRunnable(Shell shell, File input, 
			List<String> nameFilter, List<String> excludeNameFilter) {
		this.shell = shell;
		this.input = input;
		this.nameFilter = nameFilter;
		this.excludeNameFilter = excludeNameFilter;
	}
	
	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		try {
			monitor.beginTask("Filtering files", 5);
			filteredList = new LinkedList<>();
			//Generate list
			monitor.subTask("Generate file list");
			// A null extension array returns files of every extension, and true descends into
			// subdirectories; only files, not directories, are listed.
			List<File> contents = (List<File>) FileUtils.listFiles(input, null, true);
			monitor.worked(1);
			
			// Filtering runs if either list is non-empty, and then both steps run, so each
			// ManagementUtils method can receive the other list null or empty.
			if ((nameFilter != null && nameFilter.size() != 0) || (excludeNameFilter != null && excludeNameFilter.size() != 0)) { //Checks if there are filters
				//Filter by name
				monitor.subTask("Filter by name");
				List<File> filteredByName = ManagementUtils.filterFilesByName(contents, nameFilter, true);
				monitor.worked(1);
				
				//Exclude files by name
				monitor.subTask("Exclude by name");
				List<File> excludedByName = ManagementUtils.excludeFilesByName(filteredByName, excludeNameFilter, true);
				monitor.worked(1);
				filteredList = excludedByName;				
			} else {
				// With no filters the full recursive listing is returned unchanged.
				filteredList = contents;
			}
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Null until run has been called; after that, the listing or its filtered subset.
	 */
	public List<File> getFilteredList() {
		return filteredList;
	}
}
