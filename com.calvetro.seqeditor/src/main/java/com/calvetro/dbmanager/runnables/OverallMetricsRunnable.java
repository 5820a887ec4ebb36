/*
 * Computes assembly metrics for each input file and saves the text report as
 * <basename>_metrics.txt in the output directory. run builds an AssemblyMetrics from the file's
 * absolute path, renders the report, writes it through writeReport and advances the monitor one
 * unit per file. A write failure is printed, the file's path is recorded and processing continues
 * with the next file. Cancellation is checked after each file.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.seqeditor.utils.AssemblyMetrics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class OverallMetricsRunnable implements IRunnableWithProgress {

	private List<File> filesToBeProcessed = new ArrayList<File>();
	private File fileDestination;

	private final String TITLE = "Overall metrics";

	/**
	 * 
	 * @param filesInput List of files to be processed
	 * @param dirOutput Directory where the report files should be written
	 */
	public OverallMetricsRunnable(File[] filesInput, File dirOutput) {
		// The target is used as a directory: input contigs.fa yields contigs_metrics.txt inside
		// it.
		this.fileDestination = dirOutput;

		for (File file : filesInput) {
			filesToBeProcessed.add(file);
		}

	}

	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		// Holds the paths whose report could not be written; it is local to this call and is not
		// returned or stored.
		List<String> listFailedFiles = new ArrayList<String>();
		monitor.beginTask(TITLE, filesToBeProcessed.size());
		for (File file : filesToBeProcessed) {

			monitor.subTask("Processing file: " + file.getName());

			AssemblyMetrics metrics = new AssemblyMetrics(
					file.getAbsolutePath());
			String report = metrics.printReport();

			File fileReport = new File(fileDestination,
					FilenameUtils.getBaseName(file.getName()) + "_metrics.txt");

			// Only the IOException from writing is caught here.
			try {
				writeReport(fileReport, report);
			} catch (IOException e) {
				listFailedFiles.add(file.getAbsolutePath());
				e.printStackTrace();
			}

			monitor.worked(1);
			if (monitor.isCanceled())
				throw new InterruptedException();
		}

		monitor.done();
	}

	private void writeReport(File outputFile, String report)
			throws IOException {
		// FileWriter replaces any existing report of the same name, and the writer is closed in
		// finally even when the append fails.
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		try {
			writer.append(report);
		} finally {
			writer.close();
		}
	}

}
