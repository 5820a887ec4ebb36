/*
 * Eclipse editor part that shows the sequences of a TimeEditorInput inside a TimeMainComposite and
 * forwards most viewing, editing and annotation requests to that composite or to a shared
 * AnnotationManager. init must run before createPartControl: the first stores the typed input, and
 * the second builds the composite, loads the file and sets up status-line items that are static
 * and so shared by every open editor. Saving runs as a background job that reaches back to the
 * display thread to read the selected tab and refresh the view. Insertion and deletion events are
 * queued to one task on a single-thread pool, which shifts annotation offsets and refreshes the
 * annotation view; dispose stops that pool.
 */
package com.calvetro.seqeditor.editors;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.view.dialog.ExtractSequencesDialog;
import com.calvetro.dbmanager.dialogs.EditAnnotationCoordinateDialog;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotatedProvider;
import com.calvetro.midlelayer.IAnnotationSet;
import com.calvetro.midlelayer.IAnnotationViewer;
import com.calvetro.midlelayer.IFeature;
import com.calvetro.midlelayer.ITimeEditor;
import com.calvetro.midlelayer.ITimeSequence;
import com.calvetro.seqeditor.views.AnnotationManager;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.ITimeTabsEditor;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.file_dialogs.FileDialogFactory;
import com.calvetro.time.jobs.ExtractSequencesJob;
import com.calvetro.time.jobs.FeaturesExportCSVJob;
import com.calvetro.time.jobs.FeaturesExportFastaJob;
import com.calvetro.time.jobs.FeaturesExportGFFJob;
import com.calvetro.time.menutoolbar.file.FileSaveAsAction;
import com.calvetro.utils.FilenameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobGroup;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * Besides being the workbench part, it serves the annotation and tab interfaces, so annotation
 * views and jobs call back into it for sequences, exports and selection.
 */
public class TimeEditor extends EditorPart implements IAnnotatedProvider, ITimeEditor, ITimeTabsEditor {
    /**
     * The ID of Sequence editor.
     */
    public static final String ID = "com.calvetro.gydbpro.editors.TimeEditor";

    /**
     * The main composite
     */
    private TimeMainComposite timeComposite;

    /** The editor input */
    TimeEditorInput editorInput;

    /**
     * The three sort enums are only carried through doSort to the editor input, which does the
     * actual ordering.
     */
    public static enum SortType {
        Aplha, AlphaNumeric, Natural
    }

    public static enum SortDirection {
        Descending, Ascending
    }

    public static enum SortBy {
        SequenceName, SequenceLength
    }

    /**
     * MAX string shown in tab name
     */
    public static int MAX_STR_LEN_TITLE = 40;

    public TimeEditor() {

    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // Scheduling happens only when the call arrives on the composite's display thread; from
        // any other thread the call does nothing. The incoming monitor is not used, because the
        // job passes its own monitor to startSaving.
        if (timeComposite.getDisplay().getThread().equals(Thread.currentThread())) {
            IWorkbenchSiteProgressService siteService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .getActivePart().getSite().getAdapter(IWorkbenchSiteProgressService.class);
            // Runs at once (delay 0) with a half-busy cursor.
            siteService.schedule(new Job("Saving") {
                {
                    // LONG priority lets shorter jobs run ahead of the save.
                    setPriority(Job.LONG);
                }

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // The job always reports OK, because startSaving shows its own error dialogs.
                    startSaving(monitor);
                    return Status.OK_STATUS;

                }
            }, 0, true);

        }
    }

    /**
     * Runs on the save job's thread. If the selected tab is a single-sequence sash form, only that
     * sequence is written; any other tab saves the whole file. Writer and IO errors of either save
     * are wrapped in InvocationTargetException so they reach the error dialog at the end.
     */
    protected void startSaving(IProgressMonitor monitor) {
        try {
            // Read up front so both save paths can put the path in the status message.
            File filePath = editorInput.getSequenceFile();

            // One-element arrays let the syncExec lambda hand results back, since lambdas capture
            // only effectively final locals. The selected tab must be read on the display thread;
            // once the editor has closed, the whole file is saved.
            Boolean[] saveAll = new Boolean[] { true };
            TimeSequence[] ds = new TimeSequence[1];

            // syncExec blocks the save thread until the display thread has checked the tab, so
            // saveAll and ds are set before they are read below.
            Display.getDefault().syncExec(() -> {
                if (!timeComposite.isDisposed() && timeComposite.getSelectedTabControl() instanceof BioSequenceSashForm) {
                    saveAll[0] = false;
                    ds[0] = ((BioSequenceSashForm) timeComposite.getSelectedTabControl()).getTimeSequence();
                }
            });

            // Single-sequence path: only the sequence of the selected sash form is written.
            if (!saveAll[0]) {
                try {
                    editorInput.saveToFile(ds[0], monitor);
                    // Runs only if saveToFile returned without throwing.
                    ds[0].removeRenameEvent();
                    // If updateMultipleFastaFile throws, setAsModified(false) is skipped and the
                    // editor stays dirty even though the write succeeded.
                    timeComposite.getDisplay().syncExec(() -> {
                        try {
                            timeComposite.updateMultipleFastaFile();
                            timeComposite.setStatusMessage("Sequence saved to " + filePath.getPath());
                            setAsModified(false);
                        } catch (FastaReaderNotParsedException e2) {
                            e2.printStackTrace();
                        }
                    });

                    monitor.done();
                } catch (FastaWriterIllegalWrapException exception) {
                    throw new InvocationTargetException(exception);
                } catch (FastaReaderNotParsedException exception) {
                    throw new InvocationTargetException(exception);
                } catch (FileNotFoundException exception) {
                    // A missing target file does not produce an error dialog; Save As is run on
                    // the display thread instead.
                    timeComposite.getDisplay().syncExec(() -> new FileSaveAsAction(this).run());
                } catch (IOException exception) {
                    throw new InvocationTargetException(exception);
                } catch (FastaWriterMultipleSequenceException exception) {
                    throw new InvocationTargetException(exception);
                } catch (SequenceTooLongException e) {
                    // These failures are only printed; no dialog appears, and since
                    // setAsModified(false) is never reached the editor stays dirty.
                    e.printStackTrace();
                } catch (InvalidSequenceCharacterException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // save all sequences to file.
                    editorInput.saveToFile(monitor);
                    // The job can finish after the editor has closed; the UI refresh is then
                    // skipped, though the file has already been written.
                    if (!timeComposite.isDisposed()) {
                        timeComposite.getDisplay().syncExec(() -> {
                            try {
                                timeComposite.updateMultipleFastaFile();
                                timeComposite.setStatusMessage("Sequence saved to " + filePath.getPath());
                                setAsModified(false);
                            } catch (FastaReaderNotParsedException e2) {
                                e2.printStackTrace();
                            }
                        });
                    }
                } catch (OperationCanceledException e1) {
                    // A cancel through the monitor is only printed; monitor.done below still runs.
                    e1.printStackTrace();
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    throw new InvocationTargetException(e1);
                } catch (FastaWriterIllegalWrapException e1) {
                    throw new InvocationTargetException(e1);
                } catch (FastaReaderNotParsedException e1) {
                    throw new InvocationTargetException(e1);
                } catch (FastaWriterMultipleSequenceException e1) {
                    throw new InvocationTargetException(e1);
                } catch (SequenceTooLongException e1) {
                    e1.printStackTrace();
                } catch (InvalidSequenceCharacterException e1) {
                    e1.printStackTrace();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Reached after any outcome of the whole-file save except one wrapped in
                // InvocationTargetException, which jumps straight to the outer catch.
                monitor.done();
            }
        } catch (InvocationTargetException exception) {
            // The writer or IO exception that was wrapped above decides the dialog's title.
            Throwable cause = exception.getCause();
            // A whole-file save may end after the editor has closed, so its frame can be gone.
            if (cause instanceof FastaWriterMultipleSequenceException)
                Display.getDefault().syncExec(() -> MessageDialog.openError(timeComposite.isDisposed() ? WorkspaceUtils.getShell() : timeComposite.getShell(), "Error: Multiple instances of the sequence", cause.getMessage()));
            else {
                // Every other cause puts its own text in the title and falls back to the workbench
                // shell when the editor's composite is gone.
                Display.getDefault().syncExec(() -> MessageDialog.openError(timeComposite.isDisposed() ? WorkspaceUtils.getShell() : timeComposite.getShell(), "Error: " + exception.getCause(),
                                exception.getMessage() + "\n" + exception.getCause().getStackTrace()));
            }
            exception.printStackTrace();

        }
    }

    /**
     * Left empty; isSaveAsAllowed returns false, so the workbench does not offer Save As for this
     * editor.
     */
    @Override
    public void doSaveAs() {
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // setInput must come before getEditorInput; the cast then fails with ClassCastException
        // for any input that is not a TimeEditorInput.
        setSite(site);
        setInput(input);
        editorInput = (TimeEditorInput) this.getEditorInput();
        // Worked example: a 50-character name becomes its first 37 characters plus "...", which is
        // 40 in all; a name of exactly 40 characters is kept whole.
        if (input.getName().length() > MAX_STR_LEN_TITLE) {
            setPartName(input.getName().substring(0, MAX_STR_LEN_TITLE - 3) + "...");
        } else {
            setPartName(input.getName());
        }

    }

    @Override
    public boolean isDirty() {
        // Backed by the modified flag, which setAsModified updates together with a PROP_DIRTY
        // event.
        return modified;
    }

    boolean modified = false;

    public void setAsModified() {
        setAsModified(true);
    }

    public void setAsModified(boolean b) {
        modified = b;
        // The event makes the workbench ask isDirty again, which updates the dirty marker and the
        // Save action.
        firePropertyChange(PROP_DIRTY);
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void createPartControl(Composite parent) {
        // The composite must exist and be built before openMultipleFastaFile, which delegates to
        // it.
        timeComposite = new TimeMainComposite(parent, this);
        timeComposite.createTimeMainComposite();
        try {
            // A parse failure is only printed, so the editor still opens with whatever the
            // composite holds.
            openMultipleFastaFile();
        } catch (FastaReaderNotParsedException e) {
            e.printStackTrace();
        }

        addPartListener();

        this.getEditorSite().getActionBarContributor();

        // These fields are static, so only the first editor to create its part control fetches the
        // status line manager and adds the two items; later editors reuse them. Each new editor
        // still resets the text to "Locked".
        if (statusLine == null)
            statusLine = this.getEditorSite().getActionBars().getStatusLineManager();
        if (lockedStatus == null) {
            lockedStatus = new StatusLineContributionItem("1");
            seqPosition = new StatusLineContributionItem("2");
            statusLine.add(lockedStatus);
            statusLine.add(seqPosition);
        }
        lockedStatus.setText("Locked");
        statusLine.update(true);

    }

    @Override
    public void setFocus() {
        // Only refreshes the shared status line; no widget is given focus here.
        statusLine.update(true);

    }

    /** Removed again at dispose. */
    private IPartService partService;
    /**
     * Kept so dispose can remove the same listener instance it registered.
     */
    private IPartListener2 partListener;

    private void addPartListener() {
        // Registered on the part service of the window that is active when the part control is
        // created.
        partService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IPartService.class);
        partService.addPartListener(partListener = new IPartListener2() {

            @Override
            public void partVisible(IWorkbenchPartReference partRef) {
            }

            @Override
            public void partOpened(IWorkbenchPartReference partRef) {
            }

            @Override
            public void partInputChanged(IWorkbenchPartReference partRef) {
            }

            @Override
            public void partHidden(IWorkbenchPartReference partRef) {
            }

            @Override
            public void partDeactivated(IWorkbenchPartReference partRef) {
            }

            @Override
            public void partClosed(IWorkbenchPartReference partRef) {
            }

            @Override
            public void partBroughtToTop(IWorkbenchPartReference partRef) {

            }

            @Override
            public void partActivated(IWorkbenchPartReference partRef) {
            }

        });
    }

    @Override
    public void dispose() {
        // partService is set only once createPartControl has run, so an editor disposed earlier
        // skips the removal.
        if (partService != null)
            partService.removePartListener(partListener);
        // shutdownNow interrupts the update task while it waits in take, making it return; any
        // events still queued are dropped.
        scheduler.shutdownNow();
        super.dispose();
    }

    public TimeMainComposite getTimeComposite() {
        return timeComposite;
    }

    @Override
    public void exportFasta(Collection<Annotation> allAnnotation) {
        // The three one-argument exports pass a null prefix. Fasta and GFF then fall back to
        // "exported_", while CSV uses no prefix at all.
        exportFasta(allAnnotation, null);

    }

    @Override
    public void exportGFF(Collection<Annotation> allAnnotation) {
        exportGFF(allAnnotation, null);

    }

    @Override
    public void exportCSV(Collection<Annotation> allAnnotation) {
        exportCSV(allAnnotation, null);
    }

    @Override
    public void exportFasta(Collection<Annotation> allAnnotation, String namePrefix) {
        // get dialog
        String filePathFilter = "";
        String defaultName = "exported_Seqs";

        TimeEditorInput editorInput = (TimeEditorInput) getEditorInput();
        // With no sequence file the fixed default is kept, so with no prefix the name becomes
        // "exported_exported_Seqs".
        if (editorInput.getSequenceFile() != null) {
            filePathFilter = editorInput.getSequenceFile().getPath();
            defaultName = editorInput.getSequenceFile().getName();
            defaultName = FilenameUtils.getBasename(defaultName);
        }

        if (namePrefix == null || namePrefix.isEmpty()) {
            namePrefix = "exported_";
        }
        defaultName = namePrefix + defaultName;

        // For Fasta and GFF the dialog's filter path is the sequence file's own path, while CSV
        // below uses its parent directory.
        FileDialog exportFastaDialog = FileDialogFactory.getNucleicAcidFastaFileDialog(this.getSite().getShell(), SWT.SAVE, filePathFilter, defaultName);

        String fileName = exportFastaDialog.open();
        // A cancelled dialog returns null, and then nothing is scheduled; otherwise the export
        // runs as a background job.
        if (fileName != null && !fileName.equals("")) {
            FeaturesExportFastaJob exportJob = new FeaturesExportFastaJob(this, allAnnotation, fileName);
            exportJob.schedule();
        }
    }

    @Override
    public void exportGFF(Collection<Annotation> allAnnotation, String namePrefix) {
        // get dialog
        String filePathFilter = "";
        String defaultName = "exported_Features";

        TimeEditorInput editorInput = (TimeEditorInput) getEditorInput();
        if (editorInput.getSequenceFile() != null) {
            filePathFilter = editorInput.getSequenceFile().getPath();
            defaultName = editorInput.getSequenceFile().getName();
            defaultName = FilenameUtils.getBasename(defaultName);
        }

        if (namePrefix == null || namePrefix.isEmpty()) {
            namePrefix = "exported_";
        }
        defaultName = namePrefix + defaultName;

        FileDialog exportGFFDialog = FileDialogFactory.getGFFFileDialog(this.getSite().getShell(), SWT.SAVE, filePathFilter, defaultName);

        String fileName = exportGFFDialog.open();
        if (fileName != null && !fileName.equals("")) {
            FeaturesExportGFFJob exportJob = new FeaturesExportGFFJob(this, allAnnotation, fileName);
            exportJob.schedule();
        }

    }

    @Override
    public void exportCSV(Collection<Annotation> allAnnotation, String namePrefix) {
        // get dialog
        String filePathFilter = "";
        String defaultName = "annotations";

        TimeEditorInput editorInput = (TimeEditorInput) getEditorInput();
        if (editorInput.getSequenceFile() != null) {
            // Unlike the Fasta and GFF exports, a null or missing prefix adds nothing here, and
            // the filter is the directory rather than the file.
            filePathFilter = editorInput.getSequenceFile().getParent();
            defaultName = editorInput.getSequenceFile().getName();
            defaultName = FilenameUtils.getBasename(defaultName);
        }

        if (namePrefix != null) {
            defaultName = namePrefix + defaultName;
        }
        FileDialog exportCSVDialog = FileDialogFactory.getCSVFileDialog(this.getSite().getShell(), SWT.SAVE, filePathFilter, defaultName);

        // As with the other exports, a null or empty result schedules no job.
        String fileName = exportCSVDialog.open();
        if (fileName != null && !fileName.equals("")) {
            FeaturesExportCSVJob exportJob = new FeaturesExportCSVJob(this, allAnnotation, fileName);
            exportJob.schedule();
        }
    }

    @Override
    public BioSequence getSequence(Annotation annotation) {
        String seqName = null;
        // Only annotations that also implement IFeature are looked up, by their SeqName attribute;
        // any other annotation yields null.
        if ((Object) annotation instanceof IFeature) {
            seqName = annotation.getAttribute("SeqName");
            return getSequence(seqName);
        }
        return null;
    }

    @Override
    public void maskAnnotation(Annotation selectedAnnotation) {

        timeComposite.maskAnnotation(selectedAnnotation);
    }

    @Override
    public BioSequence getSequence(String seqName) {

        return timeComposite.getSequence(seqName);
    }

    public void openMultipleFastaFile() throws FastaReaderNotParsedException {
        timeComposite.openMultipleFastaFile(this);
    }

    public void addNewSequence(String value) {
        timeComposite.addNewSequence(value);
    }

    @Override
    public void deleteSelection() {
        timeComposite.deleteSelection();

    }

    public void doRename() {
        timeComposite.doRename();
    }

    public void doSort(SortBy sortBy, SortType sortType, SortDirection sortDirection) {

        // Any exception from sorting or refreshing is only printed, and because setAsModified
        // comes last the dirty flag then stays as it was.
        try {

            editorInput.doSort(sortBy, sortType, sortDirection);
            timeComposite.updateMultipleFastaFile();
            setAsModified(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared with the update task, which holds this object's monitor while it shifts offsets.
     */
    AnnotationManager annotationManager = new AnnotationManager();

    public void selectAnnotation(Annotation selectedAnnotation) {
        this.selectAnnotation(selectedAnnotation, true);

    }

    public void selectAnnotation(Annotation selectedAnnotation, boolean forceView) {
        // forceView is passed through unchanged; the one-argument overload always passes true.
        timeComposite.selectAnnotation(selectedAnnotation, forceView);

    }

    @Override
    public AnnotationManager getAnnotationManager() {
        return annotationManager;
    }

    @Override
    public List<ITimeSequence> getSequences() {
        return editorInput.getSequences();
    }

    /**
     * These status-line fields are static, so all TimeEditor instances write to the same two
     * items. updateLockedStatus and updatePositionStatus need some editor's createPartControl to
     * have set them first.
     */
    static IStatusLineManager statusLine;
    static StatusLineContributionItem lockedStatus;
    static StatusLineContributionItem seqPosition;

    /**
     * When filled, it adds a separator label and a disabled, centred text showing "Locked". Its
     * own lockedStatus field hides the outer static item of the same name.
     */
    class PosItem extends ContributionItem {

        Text lockedStatus;

        public PosItem(String id) {
            super(id);
        }

        @Override
        public void fill(Composite parent) {
            new Label(parent, SWT.SEPARATOR);
            lockedStatus = new Text(parent, SWT.CENTER);
            lockedStatus.setText("Locked");
            lockedStatus.setEnabled(false);
        }
    }

    public void setStatusMessage(String statusMessage) {
        // Null messages, and calls made before any status line was fetched, are ignored.
        if (statusLine != null && statusMessage != null) {
            statusLine.setMessage(statusMessage);
        }
    }

    public void updateLockedStatus(boolean locked) {
        if (locked)
            lockedStatus.setText("Locked");
        else
            lockedStatus.setText("UnLocked");
    }

    public void updatePositionStatus(Object status) {
        // A null status clears the position item; anything else is shown through its toString.
        if (status == null)
            seqPosition.setText("");
        else
            seqPosition.setText(status.toString());
    }

    /**
     * The group allows at most one of its jobs to run at a time and expects a single seed job.
     */
    static final JobGroup updateGroup = new JobGroup("Annotation Update", 1, 1);

    /**
     * Consumer of the editor's insertion and deletion events: it applies each event as an offset
     * shift in the annotation manager and refreshes the annotation view once the queue runs dry.
     */
    class AnnotationUpdateTask implements Runnable {
        Thread activeThread;

        public AnnotationUpdateTask() {
        }

        @Override
        public void run() {
            activeThread = Thread.currentThread();
            boolean started = false;
            // The loop repeats while the timestamp is non-negative. addUpdate only ever stores
            // current times, so the task keeps its thread and keeps blocking on take until the
            // editor's dispose shuts the pool down and interrupts it.
            do {

                InsertionEventData r = null;
                try {
                    // Blocks until an event arrives; an interrupt, as sent by dispose, ends the
                    // task.
                    r = subJobs.take();
                } catch (InterruptedException e) {
                    return;
                }
                // Worked example: events are queued at 0, 30 and 60 ms. The first take at 0 ms
                // sees 0 ms since the last put and sleeps until about 100 ms. The second sees 40
                // ms and sleeps to about 200 ms. The third sees 140 ms, sets started, and is
                // applied at once. Once started is set, no further sleeps happen until the queue
                // empties and resets it.
                if (!started && (System.currentTimeMillis() - lastAddedInsertionEventData) <= 100) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                } else {
                    started = true;
                }

                // A deletion shifts by minus the removed length: inserting "ACG" at 10 shifts by
                // +3, and deleting it shifts by -3.
                synchronized (annotationManager) {
                    if (r.isDel) {
                        annotationManager.adjustAnnotationOffset(r.timeSequence, r.position, -r.insertedStr.length());
                    } else {
                        annotationManager.adjustAnnotationOffset(r.timeSequence, r.position, r.insertedStr.length());
                    }
                }

                // The view is refreshed once per drained burst rather than once per event;
                // syncExec makes the task wait for the refresh. Nothing happens if the annotation
                // view is not open.
                if (subJobs.isEmpty()) {
                    started = false;
                    PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            IAnnotationViewer annotationView = (IAnnotationViewer) WorkspaceUtils.findView("com.calvetro.annotations.view.AnnotationView");
                            if (annotationView != null) {
                                annotationView.getAnnotationTable().refresh();
                            }
                        }
                    });

                }
            } while (lastAddedInsertionEventData >= 0);
        }

        /**
         * Unbounded, so put never waits for room; it can only fail by interruption.
         */
        BlockingQueue<InsertionEventData> subJobs = new LinkedBlockingQueue<>();
        /**
         * Time in milliseconds of the latest addUpdate, or 0 before the first one; the task
         * compares it with the current time to decide whether to wait.
         */
        long lastAddedInsertionEventData = 0;

        public void addUpdate(InsertionEventData updateRun) throws InterruptedException {
            // The event is queued before the timestamp is set, so the task can take an event while
            // still seeing the previous time.
            subJobs.put(updateRun);
            lastAddedInsertionEventData = System.currentTimeMillis();
        }

    }

    /**
     * For deletions isDel is true and insertedStr holds the removed text; only its length is
     * used.
     */
    class InsertionEventData {
        public InsertionEventData(TimeSequence timeSequence, int position, String insertedStr, boolean isDel) {
            this.timeSequence = timeSequence;
            this.insertedStr = insertedStr;
            this.position = position;
            this.isDel = isDel;
        }

        /**
         * Shared by insertions and deletions; isDel selects the sign of the shift.
         */
        TimeSequence timeSequence;
        int position;
        String insertedStr;
        boolean isDel = false;

    }

    /**
     * Created on the first event and never reset in this class, so one task serves the editor for
     * its whole life.
     */
    AnnotationUpdateTask currentUpdateJob = null;
    /**
     * The pool has one thread, so at most one update task runs at a time. dispose shuts it down.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Runs on the caller's thread. The event is queued before the first submit, so the new task's
     * first take finds it waiting.
     */
    protected void handleInsertionEvent(InsertionEventData event) {
        boolean scheduleNow = false;
        if (currentUpdateJob == null) {
            currentUpdateJob = new AnnotationUpdateTask();
            scheduleNow = true;
        }

        boolean ok = false;
        // Retries until the put succeeds; an interruption is printed and the same event is offered
        // again.
        while (!ok) {
            try {
                currentUpdateJob.addUpdate(event);
                ok = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (scheduleNow) {
            scheduler.submit(currentUpdateJob);
        }
    }

    @Override
    public void insertionEvent(TimeSequence timeSequence, int position, String insertedStr) {
        // Insertions and deletions share one path and differ only in the isDel flag.
        handleInsertionEvent(new InsertionEventData(timeSequence, position, insertedStr, false));
    }

    @Override
    public void deletionEvent(TimeSequence timeSequence, int position, String deletedStr) {
        handleInsertionEvent(new InsertionEventData(timeSequence, position, deletedStr, true));
    }

    @Override
    public void addAnnotationSet(IAnnotationSet annotationSet) {
        annotationManager.addAnnotationSet(annotationSet);
    }

    public void viewAnnotation(IAnnotatedFeature feature) {
        this.viewAnnotation(feature, true);
    }

    @Override
    public void viewAnnotation(IAnnotatedFeature feature, boolean forceView) {
        // The feature is turned into an Annotation and selected as if chosen in the editor.
        Annotation featureAsAnnotation = feature.toAnnotation();
        selectAnnotation(featureAsAnnotation, forceView);
    }

    @Override
    public void applyColoring(Map<IAnnotatedFeature, RGB> coloring) {
        timeComposite.applyColoring(coloring);
    }

    @Override
    public void maskAnnotation(IAnnotatedFeature feature) {
        Annotation featureAsAnnotation = feature.toAnnotation();
        maskAnnotation(featureAsAnnotation);
    }

    @Override
    public IEditorInput getEditorInput() {
        // Returns the input set in init, which the rest of the class treats as a TimeEditorInput.
        return super.getEditorInput();
    }

    @Override
    public boolean canSaveAnnotation() {
        return true;
    }

    public static TimeEditor getActive() {
        return null;
    }

    /**
     * Collects the editors open under this ID. getPart(false) does not restore an editor that has
     * not been created yet; it returns null and is skipped.
     */
    public static List<TimeEditor> getOpened() {

        ArrayList<TimeEditor> currentOpened = new ArrayList<>();
        for (IEditorReference ref : WorkspaceUtils.getEditorReference(ID)) {
            IWorkbenchPart part = ref.getPart(false);
            if (part instanceof TimeEditor)
                currentOpened.add((TimeEditor) part);
        }
        return currentOpened;
    }

    @Override
    public void extractSequences(IAnnotationViewer annotationViewer, Collection<IAnnotatedFeature> selections) {
        ExtractSequencesDialog dialog = new ExtractSequencesDialog(getSite().getShell(), annotationViewer);
        // The extraction runs only if the dialog closes with OK, using the options read from it.
        if (dialog.open() == Window.OK) {
            ExtractSequencesJob extractSequencesJob = new ExtractSequencesJob(dialog.getExtractOptions(), selections, this);
            // As a user job it shows a progress dialog.
            extractSequencesJob.setUser(true);
            extractSequencesJob.setPriority(Job.LONG);
            extractSequencesJob.schedule();
        }

    }

    @Override
    public void editAnnotationCoordinate(final IAnnotatedFeature feature) {
        // The feature must be a SequenceFeature or the cast fails. A first dialog confirms the
        // edit; after the composite finishes, the callback opens a second dialog preset to the new
        // start and end.
        final EditAnnotationCoordinateDialog editAnnotationCoordinateDialog = new EditAnnotationCoordinateDialog(this.timeComposite.getShell(),
                        annotationManager, (SequenceFeature) feature);
        if (editAnnotationCoordinateDialog.open() == Window.OK) {
            Annotation featureAsAnnotation = feature.toAnnotation();
            timeComposite.editAnnotationCoordinate(featureAsAnnotation, new ICallBack() {

                @Override
                public void finishEdits(int newStart, int newEnd) {
                    // Update dialog
                    EditAnnotationCoordinateDialog editAnnotationCoordinateDialog = new EditAnnotationCoordinateDialog(timeComposite.getShell(),
                            annotationManager, (SequenceFeature) feature, newStart, newEnd);
                    editAnnotationCoordinateDialog.open();

                }
            });
        }
    }

    /**
     * Called by the composite once a coordinate edit is done, with the resulting start and end.
     */
    public interface ICallBack {

        public void finishEdits(int newStart, int newEnd);

    }
}
