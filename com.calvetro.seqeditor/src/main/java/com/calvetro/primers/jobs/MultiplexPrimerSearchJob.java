/*
 * Background Eclipse job that runs one multiplex primer search over a list of input sequences and
 * then shows the results view. run relies on setInput and setMainEditor having been called first:
 * it reads the input list, registers the search with the editor composite as provider, and later
 * asks the view to refresh from that composite's editor. An out-of-memory error shows the memory
 * dialog and cancels the job; other exceptions end it with an error status carrying the exception
 * message.
 */
package com.calvetro.primers.jobs;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.primers.IPrimersProvider;
import com.calvetro.primers.InputSeqArgs;
import com.calvetro.primers.MultiplexPrimerSearch;
import com.calvetro.primers.view.PrimersView;
import com.calvetro.seqeditor.MemoryDialog;
import com.calvetro.time.TimeMainComposite;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

public class MultiplexPrimerSearchJob extends Job {
    static final String JOB_NAME = "Multiplex Search";
    MultiplexPrimerSearch.MultiplexPrimerSearchArgs mArgs;
    TimeMainComposite callbackComposite;
    IPrimersProvider primersProvider;
    List<InputSeqArgs> inputSeqArgs;

    public MultiplexPrimerSearchJob(MultiplexPrimerSearch.MultiplexPrimerSearchArgs mArgs) {
        super(JOB_NAME);
        this.mArgs = mArgs;
    }

    public void setInput(List<InputSeqArgs> inputSeqArgs) {
        this.inputSeqArgs = inputSeqArgs;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
            monitor.beginTask("Multiplex Primer Search ", IProgressMonitor.UNKNOWN);
            MultiplexPrimerSearch primerFinder = new MultiplexPrimerSearch(mArgs, inputSeqArgs);
            // Registered before getPrimers runs, so the provider holds the search even if the
            // search later throws.
            primersProvider.addPrimerSearch(primerFinder);
            primerFinder.getPrimers(monitor);
            monitor.done();

            // The view is opened on the UI thread via asyncExec, since this job runs off it; the
            // job returns without waiting for the refresh.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    try {
                        WorkspaceUtils.showView("com.calvetro.primers.view.PrimersView");
                        PrimersView viewPart = (PrimersView) WorkspaceUtils.findView("com.calvetro.primers.view.PrimersView");
                        if (viewPart != null) {
                            viewPart.updateInput(callbackComposite.getTimeEditor());
                        }
                    } catch (PartInitException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            MemoryDialog.showDialog();
            return Status.CANCEL_STATUS;
        } catch (Exception e) {
            e.printStackTrace();
            return new Status(IStatus.ERROR, "com.calvetro.seqeditor", "An error has occured\n" + e.getMessage());
        } finally {
            monitor.done();
        }
        return Status.OK_STATUS;
    }

    /**
     * Also sets primersProvider, so the composite doubles as the place searches are registered,
     * and renames the job after the editor's input.
     */
    public void setMainEditor(TimeMainComposite callbackComposite) {
        this.callbackComposite = callbackComposite;
        this.primersProvider = callbackComposite;
        setName("Multiplex Search : " + callbackComposite.getTimeEditor().getEditorInput().getName());
    }
}
