/*
 * Shows a modal JFace dialog that writes the annotations checked in a BioSequenceSashForm to one
 * or two FASTA files. One file holds nucleotide subsequences. The other holds amino acids: the
 * form's genetic code translates them for genetic sequences, and protein residues are copied as
 * they are. createDialogArea builds the checkboxes, path fields, browse buttons and a shared
 * listener that enables Export. okPressed copies the choices into fields, creates and checks each
 * chosen file while counting them in fileCount, then runs the export on a forked thread under a
 * ProgressMonitorDialog. That run fills the per-file counts and the summary shown before the
 * dialog closes. For a ProteinSequenceSashForm the nucleotide row is left out of the layout and
 * unchecked.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.file_dialogs.FileDialogFactory;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SequenceAnnotationsExportFastaDialog extends Dialog {

    /** Number format for the exported coordinates and counts */
    private static final NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Share of the parent shell's width, in percent, given to each path field; a 1000-pixel-wide
     * parent gives a width hint of 800.
     */
    private static final int parentShellWidthPercent = 80;
    /**
     * Lower bound on that width hint: a 200-pixel parent gives 160 by the percentage, so 200 is
     * used instead.
     */
    private static final int shellMinimumWidth = 200;
    /**
     * Width hint for both path fields, fixed once in the constructor from the parent shell's size
     * at that moment; later resizes of the parent do not change it.
     */
    private int shellWidth;

    /** Export nucleotides file checkbox */
    private Button nucleotidesCheck;
    /** Export amino acids file checkbox */
    private Button aminoAcidsCheck;
    /** Nucleotides file path text box */
    private Text nucleotidesFileText;
    /** Nucleotides file browse button */
    private Button nucleotidesFileBrowseButton;
    /** Amino acids file path text box */
    private Text aminoAcidsFileText;
    /** Amino acids file browse button */
    private Button aminoAcidsFileBrowseButton;

    /**
     * Choices copied from the checkboxes in okPressed, because the export runnable runs on another
     * thread and reads these fields rather than the widgets.
     */
    private boolean exportNucleotides = false;
    private boolean exportAminoAcids = false;
    /**
     * Target files built from the path fields; each is set only when its export is chosen,
     * otherwise it keeps whatever an earlier press stored.
     */
    private File exportNucleotidesFile = null;
    private File exportAminoAcidsFile = null;

    /**
     * Number of files to write, 0 to 2, counted by the file checks in okPressed before the
     * runnable starts; it sizes the progress task and picks singular or plural wording.
     */
    private int fileCount = 0;
    /**
     * Records written to each file during the current export, reported in the summary message.
     */
    private int exportedNucleotideSequencesCount = 0;
    private int exportedAminoSequencesCount = 0;

    /**
     * Supplies the shell, the sequence and its file, the checked annotations and, for genetic
     * sequences, the genetic code.
     */
    private BioSequenceSashForm bioSeqSash;

    public SequenceAnnotationsExportFastaDialog(BioSequenceSashForm bioSeqSash) {
        super(bioSeqSash.getShell());
        // Integer arithmetic on the parent's current width, never below shellMinimumWidth.
        this.shellWidth = Math.max(bioSeqSash.getShell().getSize().x * parentShellWidthPercent / 100,
                shellMinimumWidth);
        // Adds SWT.RESIZE to the inherited style so the dialog can be widened; the style must be
        // set before the shell is created on open.
        this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
        this.bioSeqSash = bioSeqSash;

    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Export to FASTA file");
    }

    /**
     *
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        // The superclass supplies the composite; its layout is replaced by a two-column grid so
        // each path field sits beside its browse button.
        Composite dialogComposite = (Composite) super.createDialogArea(parent);

        GridLayout dialogCompositeLayout = new GridLayout(2, false);
        dialogCompositeLayout.marginBottom = 10;
        dialogCompositeLayout.marginLeft = 10;
        dialogCompositeLayout.marginRight = 10;
        dialogCompositeLayout.marginTop = 10;
        dialogComposite.setLayout(dialogCompositeLayout);

        // Recomputes whether Export is enabled; it is attached to both checkboxes and both browse
        // buttons, so it runs when a box is toggled or a browse dialog closes.
        SelectionAdapter exportButtonEnabledOnSelection = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // An excluded nucleotide checkbox marks the protein layout, where only the amino
                // acids row counts.
                if (!((GridData) nucleotidesCheck.getLayoutData()).exclude) {
                    // Nucleotides and amino acids files configuration
                    if (nucleotidesCheck.getSelection() || aminoAcidsCheck.getSelection()) {
                        // At least one file must be chosen and every chosen file needs a nonblank
                        // path; nucleotides checked with a path but amino acids checked with an
                        // empty one keeps Export disabled.
                        if ((nucleotidesCheck.getSelection() && nucleotidesFileText.getText().trim().equals(""))
                                || (aminoAcidsCheck.getSelection() && aminoAcidsFileText.getText().trim().equals(""))) {
                            getButton(Dialog.OK).setEnabled(false);
                        } else {
                            getButton(Dialog.OK).setEnabled(true);
                        }
                    } else {
                        getButton(Dialog.OK).setEnabled(false);
                    }
                } else {
                    //Amino acids file configuration
                    if (aminoAcidsCheck.getSelection() && !aminoAcidsFileText.getText().trim().equals("")) {
                        getButton(Dialog.OK).setEnabled(true);
                    } else {
                        getButton(Dialog.OK).setEnabled(false);
                    }
                }
            }
        };

        // File to export nucleotides
        this.nucleotidesCheck = new Button(dialogComposite, SWT.CHECK);
        this.nucleotidesCheck.setText("Nucleotides FASTA file");
        // Nucleotides start checked and amino acids unchecked; Export still starts disabled since
        // the path is empty.
        this.nucleotidesCheck.setSelection(true);
        // Spans both columns so the checkbox takes its own row above its path field and button.
        GridData nucleotideCheckData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        this.nucleotidesCheck.setLayoutData(nucleotideCheckData);
        this.nucleotidesCheck.addSelectionListener(exportButtonEnabledOnSelection);
        this.nucleotidesFileText = new Text(dialogComposite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
        this.nucleotidesFileText.setEditable(true);
        GridData nucleotidesFileTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        nucleotidesFileTextData.widthHint = this.shellWidth;
        this.nucleotidesFileText.setLayoutData(nucleotidesFileTextData);
        this.nucleotidesFileBrowseButton = new Button(dialogComposite, SWT.PUSH);
        this.nucleotidesFileBrowseButton.setText("Browse...");
        GridData nucleotidesFileBrowseButtonData = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
        this.nucleotidesFileBrowseButton.setLayoutData(nucleotidesFileBrowseButtonData);
        this.nucleotidesFileBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // The save dialog starts from the sequence's own file path when it has one,
                // otherwise from an empty path.
                String filePathFilter = bioSeqSash.getFile() != null ? bioSeqSash.getFile().getPath() : "";
                // Proposes the trimmed sequence description with an _n suffix as the file name;
                // the amino acids dialog uses _p, so the two default names differ.
                FileDialog exportFastaDialog = FileDialogFactory.getNucleicAcidFastaFileDialog(
                        bioSeqSash.getShell(), SWT.SAVE,
                        filePathFilter, bioSeqSash.getSequence().getDescription()
                                .trim() + "_n");
                String fileName = exportFastaDialog.open();
                // A cancelled file dialog returns null and the current path is left as it is.
                if (fileName != null) {
                    nucleotidesFileText.setText(fileName);
                }
            }
        });
        // Registered after the browse listener, and SWT notifies listeners in registration order,
        // so the chosen path is already in the field when Export is re-evaluated.
        this.nucleotidesFileBrowseButton.addSelectionListener(exportButtonEnabledOnSelection);

        // File to export amino acids
        this.aminoAcidsCheck = new Button(dialogComposite, SWT.CHECK);
        this.aminoAcidsCheck.setText("Amino acids FASTA file");
        this.aminoAcidsCheck.setSelection(false);
        GridData aminoAcidsCheckData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        this.aminoAcidsCheck.setLayoutData(aminoAcidsCheckData);
        this.aminoAcidsCheck.addSelectionListener(exportButtonEnabledOnSelection);
        this.aminoAcidsFileText = new Text(dialogComposite, SWT.BORDER | SWT.SINGLE | SWT.LEFT | SWT.READ_ONLY);
        this.aminoAcidsFileText.setEditable(true);
        GridData aminoAcidsFileTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        aminoAcidsFileTextData.widthHint = this.shellWidth;
        this.aminoAcidsFileText.setLayoutData(aminoAcidsFileTextData);
        this.aminoAcidsFileBrowseButton = new Button(dialogComposite, SWT.PUSH);
        this.aminoAcidsFileBrowseButton.setText("Browse...");
        GridData aminoAcidsFileBrowseButtonData = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
        this.aminoAcidsFileBrowseButton.setLayoutData(aminoAcidsFileBrowseButtonData);
        this.aminoAcidsFileBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                String filePathFilter = bioSeqSash.getFile() != null ? bioSeqSash.getFile().getPath() : "";
                FileDialog exportFastaDialog = FileDialogFactory.getAminoAcidFastaFileDialog(
                        bioSeqSash.getShell(), SWT.SAVE,
                        filePathFilter, bioSeqSash.getSequence().getDescription()
                                .trim() + "_p");
                String fileName = exportFastaDialog.open();
                if (fileName != null) {
                    aminoAcidsFileText.setText(fileName);
                }
            }
        });
        // Same ordering as the nucleotides row: the path is set before the enable check runs.
        this.aminoAcidsFileBrowseButton.addSelectionListener(exportButtonEnabledOnSelection);

        // Don't display more unnecessary fields in case of protein sequences
        if (bioSeqSash instanceof ProteinSequenceSashForm) {
            // GridData.exclude takes the three nucleotide controls out of the grid layout, leaving
            // the amino acids row to fill the dialog.
            nucleotideCheckData.exclude = true;
            nucleotidesFileTextData.exclude = true;
            nucleotidesFileBrowseButtonData.exclude = true;
            // Hidden, it must not stay checked, or its empty path would be exported.
            this.nucleotidesCheck.setSelection(false);
        }

        return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Renames OK to Export and disables it until the shared listener sees a complete choice.
        this.getButton(OK).setText("Export");
        this.getButton(OK).setEnabled(false);
    }

    @Override
    protected void okPressed() {

        final StringBuilder informationDialogMessageSB = new StringBuilder();

        // Set anew on each press, since a failed or cancelled export leaves the dialog open.
        fileCount = exportedNucleotideSequencesCount = exportedAminoSequencesCount = 0;
        // The isDisposed guard avoids reading a disposed widget; exportNucleotides is then false.
        exportNucleotides = !nucleotidesCheck.isDisposed() && nucleotidesCheck.getSelection();
        if (exportNucleotides) {
            // The path is used as typed, untrimmed; the enable check only required its trimmed
            // form to be nonblank.
            exportNucleotidesFile = new File(nucleotidesFileText.getText());
        }

        exportAminoAcids = aminoAcidsCheck.getSelection();
        if (exportAminoAcids) {
            exportAminoAcidsFile = new File(aminoAcidsFileText.getText());
        }

        // Only annotations checked in the currently selected annotations tab are exported, in that
        // list's order; both files use the same list.
        final List<Annotation> exportAnnotations = bioSeqSash.getAnnotationsComposite()
                .getSelectedAnnotationsTab().getCheckedAnnotations();
        final BioSequence bs = bioSeqSash.getSequence();

        // Runs on a forked thread, so it touches no widgets directly: it reads fields and the
        // captured final locals, and sends error dialogs to the UI thread with syncExec.
        IRunnableWithProgress runnable = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    // fileCount is already set by the file checks further down, which run before
                    // progressMonitorDialog.run; with 5 annotations and both files the task has 10
                    // units.
                    String monitorTask = fileCount == 1 ? "Exporting file." : "Exporting files.";
                    monitor.beginTask(monitorTask + " Please wait...", exportAnnotations.size() * fileCount);

                    if (exportNucleotides) {
                        monitor.subTask("Exporting nucleotide sequences.");
                        BufferedWriter bufferedFileWriter = null;
                        try {

                            // Open the file and write every annotation
                            bufferedFileWriter = new BufferedWriter(new FileWriter(exportNucleotidesFile));

                            // Each record is one header line followed by the whole subsequence on
                            // one line, with no wrapping.
                            for (Annotation ea : exportAnnotations) {
                                // Header example: sequence seq1, annotation geneA from 1200 to
                                // 1850 gives >seq1|geneA (1,200..1,850) where the default locale's
                                // number format groups digits with commas.
                                bufferedFileWriter.write(">" + bs.getDescription() + "|" + ea.getDescription());
                                bufferedFileWriter.write(
                                        " (" + numberFormat.format(ea.humanReadableStart()));
                                bufferedFileWriter.write(
                                        ".." + numberFormat.format(ea.humanReadableEnd()) + ")");
                                bufferedFileWriter.newLine();
                                // An AnnotationList is exported as the joined subsequence of its
                                // member annotations; any other annotation is wrapped in a
                                // one-element list for the same call.
                                if (ea instanceof AnnotationList) {
                                    bufferedFileWriter.write(
                                            bs.getAnnotationSubsequence(((AnnotationList) ea).getAnnotations()));
                                } else {
                                    ArrayList<Annotation> selections = new ArrayList<Annotation>();
                                    selections.add(ea);
                                    bufferedFileWriter.write(bs.getAnnotationSubsequence(selections));
                                }
                                bufferedFileWriter.newLine();
                                exportedNucleotideSequencesCount++;
                                // One unit per record; cancellation is checked after the write, so
                                // records already written stay in the file.
                                monitor.worked(1);
                                if (monitor.isCanceled()) {
                                    // Leaves the loop; the finally blocks still flush and close
                                    // the file and end the monitor, and no count is appended to
                                    // the summary.
                                    throw new OperationCanceledException();
                                }
                            }

                        } catch (IOException e) {
                            // An error dialog is opened on the UI thread. The export then carries
                            // on to the summary, which reports the records written before the
                            // failure.
                            getShell().getDisplay().syncExec(() -> MessageDialog.openError(getShell(), "Error: " + e.getClass().getName(),
                                    String.format("An input/output error happened while saving the nucleotides file.%n" +
                                            e.getMessage())));
                        } finally {
                            try {
                                if (bufferedFileWriter != null) {
                                    // Flushing before close pushes the buffered tail to disk; this
                                    // also runs after a failure or cancellation, so partial output
                                    // is kept.
                                    bufferedFileWriter.flush();
                                    bufferedFileWriter.close();
                                }
                            } catch (IOException e) {
                                getShell().getDisplay().syncExec(() -> MessageDialog.openError(getShell(), "Error: " + e.getClass().getName(),
                                        "An input/output error happened while closing the nucleotides file.\n" +
                                                e.getMessage()));
                            }
                        }

                        // Singular wording only for exactly one; 0 and 2 both take the plural.
                        informationDialogMessageSB.append(numberFormat.format(exportedNucleotideSequencesCount));
                        if (exportedNucleotideSequencesCount == 1) {
                            informationDialogMessageSB.append(" nucleotide sequence exported.");
                        } else {
                            informationDialogMessageSB.append(" nucleotide sequences exported.");
                        }
                    }

                    if (exportAminoAcids) {
                        monitor.subTask("Translating and exporting amino acids sequences.");
                        BufferedWriter bufferedFileWriter = null;
                        try {

                            bufferedFileWriter = new BufferedWriter(new FileWriter(exportAminoAcidsFile));
                            StringBuilder lineSB;

                            for (Annotation ea : exportAnnotations) {

                                // The translation is performed only if the annotation
                                // is at least as long as a codon. A protein's residues are
                                // already amino acids: they are written as they are.
                                if (!(bioSeqSash instanceof GeneticSequenceSashForm)
                                        || ea.normalizedEnd() - ea.normalizedStart() >= ((GeneticSequenceSashForm) bioSeqSash)
                                        .getGeneticCode().getCodonLength()) {

                                    // Same header format as the nucleotides file, so records in
                                    // both files can be matched by header.
                                    lineSB = new StringBuilder(">" + bs.getDescription() + "|" + ea.getDescription());
                                    lineSB.append(" (" + numberFormat.format(ea.humanReadableStart()));
                                    lineSB.append(".." + numberFormat.format(ea.humanReadableEnd()) + ")");
                                    bufferedFileWriter.write(lineSB.toString());
                                    bufferedFileWriter.newLine();
                                    // Translates the normalized start to end range of the whole
                                    // sequence, even for an AnnotationList, reverse-complemented
                                    // for a complement annotation as in the nucleotides export.
                                    // Translation progress goes to a NullProgressMonitor, so only
                                    // whole records move the dialog's bar.
                                    if (bioSeqSash instanceof GeneticSequenceSashForm) {
                                        // Wraps the annotation's subsequence in a DNASequence so
                                        // the genetic code can translate positions 0 to its full
                                        // length.
                                        DNASequence range = new DNASequence(bs.getAnnotationSubsequence(ea));
                                        ProteinSequence subSequenceP = ((GeneticSequenceSashForm) bioSeqSash)
                                                .getGeneticCode().translateSequence(
                                                        range, 0, range.getLength(),
                                                        new NullProgressMonitor());
                                        bufferedFileWriter.write(subSequenceP.toString());
                                    } else {
                                        bufferedFileWriter.write(bs.getAnnotationSubsequence(ea));
                                    }
                                    bufferedFileWriter.newLine();

                                    // Skipped short annotations neither count nor call worked, so
                                    // the bar can end short of its total.
                                    exportedAminoSequencesCount++;
                                    monitor.worked(1);
                                    if (monitor.isCanceled()) {
                                        throw new OperationCanceledException();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // Same handling as for the nucleotides file: error on the UI thread,
                            // then the count of records written so far goes into the summary.
                            getShell().getDisplay().syncExec(() -> MessageDialog.openError(getShell(), "Error: " + e.getClass().getName(),
                                    String.format("An input/output error happened while saving the aminon acids file.%n" +
                                            e.getMessage())));
                        } finally {
                            try {
                                if (bufferedFileWriter != null) {
                                    bufferedFileWriter.flush();
                                    bufferedFileWriter.close();
                                }
                            } catch (IOException e) {
                                getShell().getDisplay().syncExec(() -> MessageDialog.openError(getShell(), "Error: " + e.getClass().getName(),
                                        String.format("An input/output error happened while closing the amino acids file.%n" +
                                                e.getMessage())));
                            }
                        }

                        // A blank line separates the two counts only when a nucleotide count was
                        // written first.
                        if (exportNucleotides) {
                            if ((informationDialogMessageSB.length() > 0)) {
                                informationDialogMessageSB.append(String.format("%n%n"));
                            }
                        }
                        // Counts only the annotations long enough to be translated, or every
                        // annotation of a protein.
                        informationDialogMessageSB.append(numberFormat.format(exportedAminoSequencesCount));
                        if (exportedAminoSequencesCount == 1) {
                            informationDialogMessageSB.append(" amino acids sequence exported.");
                        } else {
                            informationDialogMessageSB.append(" amino acids sequences exported.");
                        }
                    }
                } finally {
                    // Runs on success, failure or cancellation, so the progress dialog always
                    // learns that the task ended.
                    monitor.done();
                }
            }
        };

        try {

            // File checks
            if (exportNucleotides) {
                fileCount++;
                // A missing file is created empty here, before any export; createNewFile returning
                // false becomes an IOException whose message is the typed path.
                if (!exportNucleotidesFile.exists()) {
                    if (!exportNucleotidesFile.createNewFile()) {
                        throw new IOException(nucleotidesFileText.getText());
                    }
                }
                // An existing file must also be writable; both files are checked before the
                // runnable starts, so a bad amino acids path stops the export before either file
                // receives any records.
                if (!exportNucleotidesFile.canWrite()) {
                    throw new IOException(nucleotidesFileText.getText());
                }
            }
            if (exportAminoAcids) {
                fileCount++;
                if (!exportAminoAcidsFile.exists()) {
                    if (!exportAminoAcidsFile.createNewFile()) {
                        throw new IOException(aminoAcidsFileText.getText());
                    }
                }
                if (!exportAminoAcidsFile.canWrite()) {
                    throw new IOException(aminoAcidsFileText.getText());
                }
            }

            // run(true, true, ...) forks the runnable off the UI thread and offers a Cancel
            // button; it blocks here until the runnable ends, and a cancellation comes back as an
            // InterruptedException that is ignored below, leaving the dialog open without a
            // summary.
            ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
            progressMonitorDialog.run(true, true, runnable);

            // Reached only when run returns normally, which includes an I/O error handled inside
            // the runnable; the summary is shown and the dialog closes.
            String informationTitle = fileCount == 1 ? "File" : "Files";
            MessageDialog.openInformation(
                    getShell(),
                    informationTitle + " saved sucessfully",
                    informationDialogMessageSB.toString());

            close();

        } catch (InvocationTargetException e) {
            // Unchecked exceptions from the runnable arrive wrapped here; the dialog stays open so
            // the user can change the paths and press Export again.
            e.printStackTrace();
            MessageDialog.openWarning(getShell(), "Error", "There was an unexpected error while exporting.");
        } catch (InterruptedException e) {
        } catch (IOException e) {
            // The appended text is the message of the IOException from the checks above, the typed
            // path, or the message of one thrown by createNewFile itself.
            MessageDialog.openWarning(getShell(), "Error", String.format(
                    "The file name you entered is not valid or you do not have enough permissions%n"
                            + " to create or write to it.%n") + e.getMessage());
        }
    }
}
