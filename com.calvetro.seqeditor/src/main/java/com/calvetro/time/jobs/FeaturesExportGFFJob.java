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

/** 
 * This class copies the provided collection of annotations to a GFF file. Each column is separated by a tab and
 * the attributes are separated by ';'.
 * Notice that if one of the annotations or a field within an anotation contains a separator that is not escaped, the output file will be not valid.
 */
public class FeaturesExportGFFJob extends Job{
	/** Job name is used within the prompt shown to the user (i.e.: running as...) */
	static final String JOB_NAME = "GFF Export";
	/** Used to append the number of GFF records exported that will be shown to the user at the end of the export*/
	private static NumberFormat numberFormat = NumberFormat.getInstance();
	/** Calling editor object */
	TimeEditor editor;
	/** Annotations to be exported to GFF*/
	Collection<Annotation> annotations;
	/** Realtive filename to the file where the GFF file will be saved to*/
	String outFileName;
	/**
	 * Constructor: editor, annotations and filename need to be provided.
	 * 
	 * @param editor Calling editor, used to show the messages.
	 * @param annotations Collection of annotations that will be exported to a GFF file.
	 * @param outFileName Relative filename of the output GFF file.
	 */
	public FeaturesExportGFFJob(TimeEditor editor, Collection<Annotation> annotations, String outFileName){
		// The job name labels the progress entry. The collection is kept by reference and is read
		// only when run executes.
		super(JOB_NAME);
		this.editor = editor;
		this.annotations = annotations;
		this.outFileName = outFileName;
	}
	/** Field separator */
	String clmSep="\t";
	/** Attributes separator */
	String attSep = ";";
	/** Field quote */
	String fieldQuote="\"";
	/** End of record */
	String rowEnd="\n";
	/** Records exported so far */
	int exportedRecordsCount=0;
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// This stays OK unless one of the catches below replaces it with jobFailed. An error while
		// closing the file leaves it unchanged.
		IStatus jobStatus = Status.OK_STATUS;
		IStatus jobFailed = new Status(IStatus.ERROR,"com.calvetro.seqeditor"
				, "Export GFF Failed");
		BufferedWriter bufferedFileWriter=null;
		try{
			// FileWriter truncates an existing file and writes in the platform default charset. A
			// relative name resolves against the working directory of the process.
			bufferedFileWriter = new BufferedWriter(new FileWriter(new File(outFileName)));
			FeaturesModel model = new FeaturesModel(outFileName);
    		// Every annotation must be a Feature. Any other type throws ClassCastException here,
    		// which reaches the generic Exception catch.
    		for (Annotation ea:this.annotations)
    			model.addFeature((Feature)ea);
			String[] header = model.getHeader();
			//write the annotations to the listed file
			for (Annotation ea : annotations) {
				//One record at a time...
				bufferedFileWriter.write(annotationToGFFRecord((Feature)ea, header));
				// newLine writes the platform line separator, not rowEnd.
				bufferedFileWriter.newLine();
				// The counter goes up only after the line is buffered, so after a failure it holds
				// the records written before it.
				this.exportedRecordsCount++;
			}
		}
		catch(final ArrayIndexOutOfBoundsException exception){
			// run executes off the UI thread, so dialogs are posted to the display thread with
			// asyncExec, and the job does not wait for them.
			this.editor.getSite().getShell().getDisplay().asyncExec(new Runnable(){
				public void run() {
					MessageDialog.openError(FeaturesExportGFFJob.this.editor.getSite().getShell(), "Error: "+exception.getClass().getName(), "Index out of bounds when exporting to GFF file.\n"+exception.getMessage());
				}
			});
			jobStatus = jobFailed;
		}
		catch(final IOException exception){
			this.editor.getSite().getShell().getDisplay().asyncExec(new Runnable(){
				public void run() {
					MessageDialog.openError(FeaturesExportGFFJob.this.editor.getSite().getShell(), "Error: "+exception.getClass().getName(), "I/O exception when exporting to GFF file.\n"+exception.getMessage());
				}
			});
			jobStatus = jobFailed;
		}
		catch(final Exception exception){
			this.editor.getSite().getShell().getDisplay().asyncExec(new Runnable(){
				public void run() {
					MessageDialog.openError(FeaturesExportGFFJob.this.editor.getSite().getShell(), "Error: "+exception.getClass().getName(), "Exception when exporting to GFF file.\n"+exception.getMessage());
				}
			});
			jobStatus = jobFailed;
		}
		finally{
			// The writer is null only if the file could not be opened. Closing it in finally
			// releases the file even after a failure, and the lines written so far stay in it.
			if (bufferedFileWriter!=null){
				try {
					bufferedFileWriter.flush();
					bufferedFileWriter.close();
				} catch (final IOException exception) {
					this.editor.getSite().getShell().getDisplay().asyncExec(new Runnable(){
						public void run() {
							MessageDialog.openError(FeaturesExportGFFJob.this.editor.getSite().getShell(), "Error: "+exception.getClass().getName(), "Error closing GFF file.\n"+exception.getMessage());
						}
					});
				}
			}
			StringBuilder informationDialogMessageSB = new StringBuilder();
			// Exactly one record gives the singular text. Zero and larger counts use the plural.
			if (this.exportedRecordsCount==1)
				informationDialogMessageSB.append(" GFF record exported.");
			else
				informationDialogMessageSB.append(" GFF records exported.");
			this.editor.getSite().getShell().getDisplay().asyncExec(new Runnable(){
				public void run() {
					// The count is formatted with the default locale, so 12345 shows as 12,345 in
					// an English locale.
					MessageDialog.openInformation(FeaturesExportGFFJob.this.editor.getSite().getShell(), "File saved sucessfully",  new StringBuilder().append(FeaturesExportGFFJob.numberFormat.format(FeaturesExportGFFJob.this.exportedRecordsCount)).append(informationDialogMessageSB.toString()).toString());
				}
			});
		}
		return jobStatus;
	}
	/**
	 * Builds one tab-separated line with the nine GFF columns in order: sequence name, source,
	 * type, start, end, score, strand, phase and attributes. No line ending is added here.
	 */
	private String annotationToGFFRecord(Feature ea, String[] header) {
		StringBuilder lineSB = new StringBuilder();
		lineSB.append(ea.getSeqName()+clmSep);
		lineSB.append(ea.getSource()+clmSep);
		lineSB.append(ea.getFeatureType()+clmSep);
		// Java evaluates left to right, so the number is added before the string is joined: start
		// 0 gives "1\t". A string placed before the addition would give "01" instead.
		lineSB.append(ea.getStart()+1+clmSep);	//Translate from zero-based to one-based indexes
		// The end is written as returned, without the offset applied to the start.
		lineSB.append(ea.getEnd() + clmSep);
		lineSB.append(ea.getScore()+clmSep);
		lineSB.append(ea.getStrand()+clmSep);
		lineSB.append(ea.getPhase()+clmSep);
		String attString="";
		// Attributes become name=value pairs joined by ';', for example ID=g1;Name=abc. A null
		// value is written as the text null.
		for (String clmName:ea.getGFFAttributes())
			attString = attString+clmName+"="+ea.getAttribute(clmName)+ attSep;
		//Trim the last ";" of the attributes
		if (!attString.isEmpty())
			attString = attString.substring(0,attString.length()-1);
		// With no attributes the ninth column is empty, and the line ends with a tab.
		lineSB.append(attString);
		return lineSB.toString();
	}
	
}
