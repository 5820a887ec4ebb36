/*
 * Exports annotations to a FASTA file with one record per annotation. The residues are the
 * annotation's slice of the sequence the editor returns for it. All annotations are loaded into a
 * FeaturesModel before writing, and their records are written in collection order. I/O errors go
 * to displayErrorDialog, and an information dialog with the exported count is always queued at the
 * end.
 */
package com.calvetro.time.jobs;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.midlelayer.Feature;
import com.calvetro.midlelayer.FeaturesModel;
import com.calvetro.seqeditor.editors.TimeEditor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;

public class FeaturesExportFastaJob extends Job {

	static final String JOB_NAME = "CSV Export";
	private static NumberFormat numberFormat = NumberFormat.getInstance();

	TimeEditor editor;
	Collection<Annotation> annotations;
	String outFileName;

	public FeaturesExportFastaJob(TimeEditor editor, Collection<Annotation> annotations, String outFileName) {
		super(JOB_NAME);
		this.editor = editor;
		this.annotations = annotations;
		this.outFileName = outFileName;

	}

	String clmSep = ";";
	String fieldQuote = "\"";
	String rowEnd = "\n";

	int exportedNucleotideSequencesCount = 0;

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus jobStatus = Status.OK_STATUS;
		IStatus jobFailed = new Status(Status.ERROR, "com.calvetro.seqeditor", "Export CSV Failed");
		BufferedWriter bufferedFileWriter = null;
		// This is declared before the try block so the final dialog's Runnable can capture it.
		final StringBuilder informationDialogMessageSB = new StringBuilder();
		try {
			bufferedFileWriter = new BufferedWriter(new FileWriter(new File(outFileName)));
			bufferedFileWriter.newLine();

			FeaturesModel model = new FeaturesModel(outFileName);
			for (Annotation ea : annotations) {
				model.addFeature((Feature) ea);
			}
			// annotationToFastaRecord accepts the header but builds the record without it.
			String[] header = model.getHeader();

			for (Annotation ea : annotations) {
				bufferedFileWriter.write(annotationToFastaRecord((Feature) ea, header));
				bufferedFileWriter.newLine();
				// The count is raised only after a record is fully written, so a failure mid-file
				// reports only the completed records.
				exportedNucleotideSequencesCount++;
			}

		} catch (final IOException exception) {
			displayErrorDialog(
								"Error: " + exception.getClass().getName(), String
										.format("An input/output error happened while saving the nucleotides file.%n" + exception.getMessage()));
		} finally {
			// Flush and close run after success or failure, so the records already written reach
			// the file.
			try {
				if (bufferedFileWriter != null) {
					bufferedFileWriter.flush();
					bufferedFileWriter.close();
				}
			} catch (final IOException exception) {
				displayErrorDialog(
									"Error: " + exception.getClass().getName(),
									"An input/output error happened while closing the nucleotides file.\n"
											+ exception.getMessage());
			}
		}

		// The count uses locale grouping, so 1500 is shown as "1,500" in an English locale.
		informationDialogMessageSB.append(numberFormat.format(exportedNucleotideSequencesCount));

		if (exportedNucleotideSequencesCount == 1) {
			informationDialogMessageSB.append(" nucleotide sequence exported.");
		} else {
			informationDialogMessageSB.append(" nucleotide sequences exported.");
		}

		// This runs even after an I/O error and reports the records written before it.
		editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openInformation(	editor.getSite().getShell(),
												"File saved sucessfully",
												informationDialogMessageSB
														.toString());
			}
		});
		return jobStatus;
	}

	/**
	 * The header starts with the ID, or the Name when ID is empty, followed by " |", and a type
	 * other than "." or empty gets a leading bar. For example, ID g1, description chr1, type gene
	 * and range 1200..1500 give ">g1 |chr1|gene (1,200..1,500)".
	 */
	private String annotationToFastaRecord(Feature ea, String[] header) {
		StringBuilder lineSB = new StringBuilder();
		BioSequence bs = editor.getSequence(ea);
		String name = ea.getAttribute("ID");
		if (name.isEmpty()) {
			name = ea.getAttribute("Name");
		}
		if (!name.isEmpty()) {
			name = name + " |";
		}
		String featureType = ea.getFeatureType();
		if (!featureType.equals(".") && !featureType.isEmpty()) {
			featureType = "|" + featureType;
		}
		lineSB.append(">" + name + bs.getDescription() + featureType);
		lineSB.append(" (" + numberFormat.format(ea.humanReadableStart()));
		lineSB.append(".." + numberFormat.format(ea.humanReadableEnd()) + ")");
		lineSB.append("\n");

		// The residues go on a single unwrapped line with no trailing newline; run adds the line
		// break after each record.
		lineSB.append(bs.getAnnotationSubsequence(ea));

		return lineSB.toString();
	}

	/**
	 * Displays an error message dialog.
	 * <p/>
	 * The method can be called from any {@link Thread} as it uses the display's
	 * asyncExec to start the dialog's creation via the {@link Runnable}
	 * interface.
	 * 
	 * @param title
	 *            the error dialog title.
	 * @param msg
	 *            the error dialog message.
	 */
	private void displayErrorDialog(final String title, final String msg) {

		editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openError(editor.getSite().getShell(), title, msg);
			}
		});
	}

}
