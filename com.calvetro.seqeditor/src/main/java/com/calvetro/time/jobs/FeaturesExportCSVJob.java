/*
 * Exports annotations to a semicolon-separated CSV file in which every field is quoted. All
 * annotations are first loaded into a FeaturesModel to get the column header, then one header row
 * and one row per annotation are written in header order. Each failure sets an ERROR status and
 * queues an error dialog on the UI thread. The finally block always closes the file and queues an
 * information dialog with the number of rows written.
 */
package com.calvetro.time.jobs;

import com.calvetro.javabiotoolkit.Annotation;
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

public class FeaturesExportCSVJob extends Job {

	static final String JOB_NAME = "CSV Export";
	/**
	 * This uses the default locale, so in an English locale 1234 is shown as "1,234".
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance();

	TimeEditor editor;
	Collection<Annotation> annotations;
	String outFileName;

	public FeaturesExportCSVJob(TimeEditor editor, Collection<Annotation> annotations, String outFileName) {
		super(JOB_NAME);
		this.editor = editor;
		this.annotations = annotations;
		this.outFileName = outFileName;

	}

	/**
	 * Every field, the last included, is followed by the separator, so the header ID, Start is
	 * written as "ID";"Start";.
	 */
	String clmSep = ";";
	String fieldQuote = "\"";
	String rowEnd = "\n";

	/**
	 * Rows are counted as they are written, so after a failure the final dialog reports how many
	 * made it out.
	 */
	int exportedRecordsCount = 0;

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus jobStatus = Status.OK_STATUS;
		IStatus jobFailed = new Status(IStatus.ERROR, "com.calvetro.seqeditor", "Export CSV Failed");
		BufferedWriter bufferedFileWriter = null;
		try {

			bufferedFileWriter = new BufferedWriter(new FileWriter(new File(outFileName)));


			// Each annotation must be a Feature; any other type throws ClassCastException, which
			// the generic catch handles. The model holds every annotation before getHeader is
			// called.
			FeaturesModel model=new FeaturesModel(outFileName);
			for(Annotation ea : annotations) {
				model.addFeature((Feature)ea);
			}
			String[] header = model.getHeader();
			for (String headTitle : header) {
				bufferedFileWriter.append(fieldQuote + headTitle + fieldQuote + clmSep);
			}
			bufferedFileWriter.newLine();

			for (Annotation ea : annotations) {
				bufferedFileWriter.write(annotationToCSVRecord((Feature)ea,header));
				bufferedFileWriter.newLine();
				exportedRecordsCount++;
			}

		} catch (final ArrayIndexOutOfBoundsException exception) {
			// These dialogs go through the display's asyncExec because the job does not run on the
			// UI thread.
			editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(editor.getSite().getShell(),
							"Error: " + exception.getClass().getName(),
							"Index out of bounds when exporting to CSV file.\n" + exception.getMessage());
				}
			});

			jobStatus = jobFailed;
		} catch (final IOException exception) {
			editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(editor.getSite().getShell(),
							"Error: " + exception.getClass().getName(),
							"I/O exception when exporting to CSV file.\n" + exception.getMessage());
				}
			});

			jobStatus = jobFailed;
		} catch (final Exception exception) {
			editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(editor.getSite().getShell(),
							"Error: " + exception.getClass().getName(),
							"Exception when exporting to CSV file.\n" + exception.getMessage());
				}
			});

			jobStatus = jobFailed;
		} finally {
			// Flushing and closing here writes out the rows buffered before a failure.
			if (bufferedFileWriter != null) {
				try {
					bufferedFileWriter.flush();
					bufferedFileWriter.close();
				} catch (final IOException exception) {
					editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(editor.getSite().getShell(),
									"Error: " + exception.getClass().getName(),
									"Error closing CSV file.\n" + exception.getMessage());
						}
					});
				}
			}

			final StringBuilder informationDialogMessageSB = new StringBuilder();
			// One record takes the singular wording, and zero or two or more take the plural.
			if (exportedRecordsCount == 1) {
				informationDialogMessageSB.append(" CSV record exported.");
			} else {
				informationDialogMessageSB.append(" CSV records exported.");
			}
			editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openInformation(editor.getSite().getShell(), "File saved sucessfully",
							numberFormat.format(exportedRecordsCount) + informationDialogMessageSB.toString());
				}
			});
		}
		return jobStatus;
	}

	/**
	 * Columns follow the header order, so each value lines up with its header cell.
	 */
	private String annotationToCSVRecord(Feature ea, String[] header) {
		StringBuilder lineSB = new StringBuilder();

		for (String clmName : header) {
			// A null attribute is written as the text "null". A quote inside a value is doubled, so
			// the field stays one field.
			String value = String.valueOf(ea.getAttribute(clmName)).replace(fieldQuote, fieldQuote + fieldQuote);
			lineSB.append(fieldQuote + value + fieldQuote + clmSep);
		}
		return lineSB.toString();
	}

}
