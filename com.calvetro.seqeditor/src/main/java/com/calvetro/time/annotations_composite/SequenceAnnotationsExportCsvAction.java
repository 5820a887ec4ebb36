/*
 * A toolbar push action that writes the checked annotations of the currently selected annotations
 * tab to a semicolon-separated CSV file. It asks for a path in a save dialog, writes a header and
 * one line per annotation, and reports the outcome in a dialog. I/O and other failures are shown
 * as error dialogs, the writer is closed in finally, and a record count dialog follows in every
 * case.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.file_dialogs.FileDialogFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class SequenceAnnotationsExportCsvAction extends Action {

    private static NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Per-run counter, used in finally to report how many lines were written before any stop.
     */
    private int exportedRecordsCount = 0;
    private BioSequenceSashForm bssf;

    public SequenceAnnotationsExportCsvAction(BioSequenceSashForm bssf) {
        super("Export CSV...", IAction.AS_PUSH_BUTTON);
        this.bssf = bssf;
        setToolTipText("Save results as a CSV file");
    }

    @Override
    public void run() {
        BioSequence bs = null;
        AnnotationsCompositeTab act = null;
        BufferedWriter bufferedFileWriter = null;
        // Reset here so the count from an earlier run never carries into this report.
        exportedRecordsCount = 0;
        try {
            act = bssf.getAnnotationsComposite().getSelectedAnnotationsTab();
            bs = bssf.getSequence();

            // Starts the dialog from the sequence's own file path when it has one, or an empty
            // filter otherwise.
            String filePathFilter = bssf.getFile() != null ? bssf.getFile().getPath() : "";
            FileDialog exportCsvDialog = FileDialogFactory.getCSVFileDialog(bssf.getShell(), SWT.SAVE, filePathFilter,
                    bssf.getSequence().getDescription().trim());

            String fileName = exportCsvDialog.open();
            // A cancelled dialog returns null, so nothing is written and the finally block reports
            // 0 records.
            if (fileName != null && !fileName.equals("")) {
                bufferedFileWriter = new BufferedWriter(new FileWriter(new File(fileName)));
                // write csv header
                bufferedFileWriter.append("\"Description\";\"Location\";\"Start Position\";\"End Position\";\"Length\"");
                bufferedFileWriter.newLine();
                // write csv data
                for (Annotation ea : act.getCheckedAnnotations()) {
                    StringBuilder lineSB = new StringBuilder();

                    // Each line has five quoted fields and a trailing semicolon; the description
                    // field is the sequence description, a pipe, then the annotation description.
                    lineSB.append("\"" + bs.getDescription() + "|" + ea.getDescription() + "\";\"" + ea.getLocation() + "\";\"" + ea.humanReadableStart() + "\";\""
                            + ea.humanReadableEnd() + "\";\"" + ea.getLength() + "\";");
                    bufferedFileWriter.write(lineSB.toString());
                    bufferedFileWriter.newLine();
                    // Counted only after the line is written, so a failure part-way leaves the
                    // count at the lines already written.
                    exportedRecordsCount++;
                }
            }
        } catch (ArrayIndexOutOfBoundsException exception) {
            // Caught ahead of the general Exception handler so this case gets its own message; the
            // remaining handlers follow the same pattern.
            MessageDialog.openError(bssf.getShell(), "Error: " + exception.getClass().getName(),
                    "Index out of bounds when exporting to " + "CSV" + " file.\n" + exception.getMessage());
        } catch (IOException exception) {
            MessageDialog.openError(bssf.getShell(), "Error: " + exception.getClass().getName(),
                    "I/O exception when exporting to " + "CSV" + " file.\n" + exception.getMessage());
        } catch (Exception exception) {
            MessageDialog.openError(bssf.getShell(), "Error: " + exception.getClass().getName(),
                    "Exception when exporting to " + "CSV" + " file.\n" + exception.getMessage());
        } finally {
            // The writer is null when the dialog was cancelled or opening the file failed, so
            // there is nothing to close.
            if (bufferedFileWriter != null) {
                try {
                    bufferedFileWriter.flush();
                    bufferedFileWriter.close();
                } catch (IOException exception) {
                    MessageDialog.openError(bssf.getShell(), "Error: " + exception.getClass().getName(),
                            "Error closing " + "CSV" + " file.\n" + exception.getMessage());
                }
            }
            StringBuilder informationDialogMessageSB = new StringBuilder();
            // Singular wording only for exactly one record; zero and larger counts use the plural.
            if (exportedRecordsCount == 1) {
                informationDialogMessageSB.append(" CSV record exported.");
            } else {
                informationDialogMessageSB.append(" CSV records exported.");
            }
            // The count is formatted for the default locale, so 1234 shows as "1,234" in an
            // English locale.
            MessageDialog.openInformation(bssf.getShell(), "File saved sucessfully", numberFormat.format(exportedRecordsCount) + informationDialogMessageSB.toString());
        }
    }

}
