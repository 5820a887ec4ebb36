/*
 * Converts each input sequence file between DNA and RNA form and writes one output file per input
 * into the output folder, advancing the progress monitor one unit per file. The mode given at
 * construction picks the direction. An IOException on one file is printed and the loop goes on to
 * the next file. Cancellation is checked only after a file has been handled, so the file in
 * progress is finished first.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.SequenceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class GeometryRunnable implements IRunnableWithProgress {

	private File[] inputFile;
	private File outputFolder;
	
	/**
	 * Translates to DNA
	 */
	public final static int MODE_DNA = 0;
	
	/**
	 * Translates to RNA
	 */
	public final static int MODE_RNA = 1;
	
	/**
	 * A value other than MODE_DNA or MODE_RNA matches neither branch in run, so every file is
	 * skipped but still counted as worked.
	 */
	private int mode = MODE_DNA;
	
	public GeometryRunnable(File[] inputFile, File outputFolder, int mode) {
		this.inputFile = inputFile;
		this.outputFolder = outputFolder;
		this.mode = mode;
	}
	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Orientation", inputFile.length);
		for (File f:inputFile) {
			monitor.subTask("Processing file: " + f.getName());
			
			if (mode == MODE_DNA) {
				// The output keeps the base name and extension and adds a suffix, e.g. reads.fa
				// becomes reads_dna.fa in the output folder.
				String outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBaseName(f.getName()) + "_dna." + FilenameUtils.getExtension(f.getName()); 
				try {
					SequenceUtils.translateRNAToDNA(f, new File(outputName));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mode == MODE_RNA) {
				String outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBaseName(f.getName()) + "_rna." + FilenameUtils.getExtension(f.getName());
				try {
					SequenceUtils.translateDNAToRNA(f, new File(outputName));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} 
			
			monitor.worked(1);
			if (monitor.isCanceled()) throw new InterruptedException();
		}
		
		monitor.done();
	}
	

}
