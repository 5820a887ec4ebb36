package com.calvetro.time.jobs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;

/** 
 * This class copies the provided {@code List<List<String>>} to a CSV (Comma Separated Value) format file. Each column needs a separator (i.e.: ';' ). 
 * Notice that if one of the value or a field within a row contains a separated that is not escaped (using quotes), the output file will be not valid.
 */
public class RowsExportCSVJob extends Job{
	/** Job name is used within the prompt shown to the user (i.e.: running as...) */
	static final String JOB_NAME = "CSV Export";
	/** Used to append the number of CSV records exported that will be shown to the user at the end of the export*/
	private static NumberFormat numberFormat = NumberFormat.getInstance();
	/** Rows to be exported; the first one is the header if {@link #hasHeader} is set */
	List<List<String>> rows;
	/** Relative filename to the file where the CSV file will be saved to*/
	String outFileName;
	/** Is the first line the header */
	boolean hasHeader = true;
	/** Composite to retrieve the shell for messages*/
	Composite parent;
	/**
	 * Constructor: parent, rows and filename need to be provided.
	 * 
	 * @param parent Composite used to show the messages.
	 * @param rows Rows that will be exported to a CSV file.
	 * @param outFileName Relative filename of the output CSV file.
	 * @param hasHeader Whether the first row is the header.
	 */
	public RowsExportCSVJob(Composite parent, List<List<String>> rows, String outFileName, boolean hasHeader){
		// The row list is kept by reference and is read only when run executes. parent supplies
		// the display and the shell for every dialog.
		super(JOB_NAME);
		this.rows = rows;
		this.outFileName = outFileName;
		this.hasHeader = hasHeader;
		this.parent = parent;
	}
	/** Field separator */
	String clmSep=";";
	/** Field quote */
	String fieldQuote="\"";
	/** End of record */
	String rowEnd="\n";
	/** Records exported so far */
	int exportedRecordsCount=0;
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus jobStatus = Status.OK_STATUS;
		IStatus jobFailed = new Status(IStatus.ERROR,"com.calvetro.seqeditor"
				, "Export CSV Failed");
		BufferedWriter bufferedFileWriter=null;
		try{
			bufferedFileWriter = new BufferedWriter(new FileWriter(new File(outFileName)));
			// Index of the next row to write. It moves past the header, so the loop below does not
			// write the header again as a record.
			int rowIndex=0;
			//If the CSV file is going to have header, print the fields
			if (this.hasHeader){
				// With hasHeader set, an empty list throws IndexOutOfBoundsException here, which
				// one of the catches below reports. Nothing is written in that case.
				List<String> header = rows.get(0);
				// Header titles are quoted like the data and are also followed by a trailing
				// separator, so titles a and b give "a";"b";.
				for (String headTitle:header)
				{
					//write the fields using quotes
					bufferedFileWriter.append(this.fieldQuote + headTitle + this.fieldQuote + this.clmSep);
				}
				bufferedFileWriter.newLine();
				// The header is not counted in exportedRecordsCount.
				rowIndex++;
			}
			for (;rowIndex<rows.size(); rowIndex++) {
				List<String> row = rows.get(rowIndex);
				//One record at a time...
				bufferedFileWriter.write(this.record(row));
				bufferedFileWriter.newLine();
				this.exportedRecordsCount++;
			}
		}
		catch(final ArrayIndexOutOfBoundsException exception){
			// The job runs off the UI thread, so dialogs are posted to the display thread. The
			// catches go from most to least specific.
			this.parent.getDisplay().asyncExec(new Runnable(){
				public void run() {
					MessageDialog.openError(RowsExportCSVJob.this.parent.getShell(), "Error: "+exception.getClass().getName(), "Index out of bounds when exporting to CSV file.\n"+exception.getMessage());
				}
			});
			jobStatus = jobFailed;
		}
		catch(final IOException exception){
			this.parent.getDisplay().asyncExec(new Runnable(){
				public void run() {
					MessageDialog.openError(RowsExportCSVJob.this.parent.getShell(), "Error: "+exception.getClass().getName(), "I/O exception when exporting to CSV file.\n"+exception.getMessage());
				}
			});
			jobStatus = jobFailed;
		}
		catch(final Exception exception){
			this.parent.getDisplay().asyncExec(new Runnable(){
				public void run() {
					MessageDialog.openError(RowsExportCSVJob.this.parent.getShell(), "Error: "+exception.getClass().getName(), "Exception when exporting to CSV file.\n"+exception.getMessage());
				}
			});
			jobStatus = jobFailed;
		}
		finally{
			// Closing in finally releases the file even after a failure, and the lines written so
			// far stay in it.
			if (bufferedFileWriter!=null){
				try {
					bufferedFileWriter.flush();
					bufferedFileWriter.close();
				} catch (final IOException exception) {
					this.parent.getDisplay().asyncExec(new Runnable(){
						public void run() {
							MessageDialog.openError(RowsExportCSVJob.this.parent.getShell(), "Error: "+exception.getClass().getName(), "Error closing CSV file.\n"+exception.getMessage());
						}
					});
				}
			}
			final StringBuilder informationDialogMessageSB = new StringBuilder();
			// Exactly one record gives the singular text. Zero and larger counts use the plural.
			if (this.exportedRecordsCount==1)
				informationDialogMessageSB.append(" CSV record exported.");
			else
				informationDialogMessageSB.append(" CSV records exported.");
			this.parent.getDisplay().asyncExec(new Runnable(){
				public void run() {
					// The count is formatted with the default locale, for example 12345 as 12,345.
					MessageDialog.openInformation(RowsExportCSVJob.this.parent.getShell(), "File saved sucessfully",  RowsExportCSVJob.numberFormat.format(RowsExportCSVJob.this.exportedRecordsCount) +informationDialogMessageSB.toString());
				}
			});
		}
		return jobStatus;
	}
	/**
	 * Each value is quoted and followed by the separator, the last one included: a row with x and
	 * 1 gives "x";"1";. An empty row gives an empty line.
	 */
	private String record(List<String> row) {
		StringBuilder lineSB = new StringBuilder();
		for (String value:row)
		{
			//write the fields using quotes
			lineSB.append(this.fieldQuote + value + this.fieldQuote + this.clmSep);
		}
		return lineSB.toString();
	}
	
}
