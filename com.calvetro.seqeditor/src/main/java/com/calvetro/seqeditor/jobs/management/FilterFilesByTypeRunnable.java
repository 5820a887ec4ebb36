/*
 * Parses each file as FASTA and collects those of the requested sequence type, read afterwards
 * through getFilteredFiles. A file is kept when nucleotide is set and it passes the DNA test, or
 * protein is set and it fails the DNA test but passes the protein test. Any parsed file with
 * records is kept when both or neither flag is set. Files without records, or that throw while
 * parsing, are left out.
 */
package com.calvetro.seqeditor.jobs.management;

import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FilterFilesByTypeRunnable implements IRunnableWithProgress {

	private List<File> files;
	private List<File> filteredFiles;
	private boolean nucleotide;
	private boolean protein;
	
	public FilterFilesByTypeRunnable(List<File> files, boolean nucleotide, boolean protein) {
		this.files = files;
		this.nucleotide = nucleotide;
		this.protein = protein;
	}
	
	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		try {
			monitor.beginTask("Filter files by type", files.size());
			// Created at the start of run, so getFilteredFiles returns null before run and a fresh
			// list after each run.
			filteredFiles = new LinkedList<>();
			for (File f : files) {
				monitor.subTask(f.getName());
				System.out.println("Reading file: " + f.getName());
				try {
					FASTAReader fastaParser = new FASTAReader(f);
					fastaParser.parse();
					if (fastaParser.getFastaRecords().size() != 0) {
						// With both flags set, a file failing both tests still falls through to
						// the last branch and is kept; isDnaFile may be evaluated twice per file.
						if (nucleotide && fastaParser.isDnaFile(0.15, 0.85)) {
							filteredFiles.add(f);
							System.out.println("Is nucleotide");
						} else if (protein && !fastaParser.isDnaFile(0.15, 0.85) && fastaParser.isProteinFile()) {
							filteredFiles.add(f);
							System.out.println("Is protein");
						} else if ((nucleotide && protein) || (!nucleotide && !protein)) {
							filteredFiles.add(f);
						}
					}
					fastaParser = null;
				} catch (Exception e) {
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
	
	/**
	 * Get the list of files
	 * @return list of files
	 */
	public List<File> getFilteredFiles() {
		return filteredFiles;
	}
}
