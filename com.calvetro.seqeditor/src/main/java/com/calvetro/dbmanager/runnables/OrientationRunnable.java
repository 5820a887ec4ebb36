/*
 * Rewrites each input sequence file as its reverse, complement or reverse complement, chosen by
 * the mode given at construction. For each file the result goes to a suffixed file in the output
 * folder. With overwrite set, that result is then copied back over the input and the suffixed file
 * is deleted, leaving the result only at the input path. Progress advances one unit per file. An
 * IOException is printed and the next file is processed, and cancellation is checked between
 * files.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.SequenceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class OrientationRunnable implements IRunnableWithProgress {
	
	private File[] inputFile;
	private File outputFolder;

	
	
	/**
	 * Reverse sequence mode
	 */
	public final static int MODE_REVERSE = 0;
	/**
	 * Complement sequence mode (A -> T)
	 */
	public final static int MODE_COMPLEMENT = 1;
	/**
	 * Reverse complement
	 */
	public final static int MODE_REVERSE_COMPLEMENT = 2;
	
	/**
	 * A mode other than the three constants matches no branch in run, so the file is left
	 * untouched but still counted as worked.
	 */
	private int mode = MODE_REVERSE;
	/**
	 * When true, input files are replaced by their transformed content and the output folder
	 * serves only as a temporary location.
	 */
	private boolean overwrite = false;
	
	public OrientationRunnable(File[] inputFile, File outputFolder, int mode, boolean overwrite) {
		this.inputFile = inputFile;
		this.outputFolder = outputFolder;
		this.mode = mode;
		this.overwrite = overwrite;
	}

	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Orientation", inputFile.length);
		for (File f:inputFile) {
			monitor.subTask("Processing file: " + f.getName());
			
			if (mode == MODE_REVERSE) {
				// e.g. reads.fa becomes reads_reverse.fa in the output folder; the complement and
				// reverse-complement branches use _complement and _reversecomplement instead.
				String outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBaseName(f.getName()) + "_reverse." + FilenameUtils.getExtension(f.getName()); 
				try {
					SequenceUtils.reverse(f, new File(outputName));
					// The copy runs only after the transform returned without throwing, so a
					// failed transform leaves the input file as it was. deleteQuietly does not
					// throw if the temporary file cannot be removed.
					if (overwrite) {
						FileUtils.copyFile(new File(outputName), f);
						FileUtils.deleteQuietly(new File(outputName));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mode == MODE_COMPLEMENT) {
				String outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBaseName(f.getName()) + "_complement." + FilenameUtils.getExtension(f.getName());
				try {
					SequenceUtils.complement(f, new File(outputName));
					if (overwrite) {
						FileUtils.copyFile(new File(outputName), f);
						FileUtils.deleteQuietly(new File(outputName));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} else if (mode == MODE_REVERSE_COMPLEMENT) {
				String outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBaseName(f.getName()) + "_reversecomplement." + FilenameUtils.getExtension(f.getName());
				try {
					SequenceUtils.reverseComplement(f, new File(outputName));
					if (overwrite) {
						FileUtils.copyFile(new File(outputName), f);
						FileUtils.deleteQuietly(new File(outputName));
					}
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
