/*
 * Background Eclipse job that runs a separate singleplex primer search for each input sequence,
 * registering each with the editor composite before it runs, and then opens the results view and
 * refreshes it from that composite's editor. setInput and setMainEditor must be called before
 * scheduling. An out-of-memory error shows the memory dialog and cancels the job; other exceptions
 * are printed and the job still ends with OK status.
 */
package com.calvetro.primers.jobs;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.primer3.P3GlobalSettings;
import com.calvetro.primers.IPrimersProvider;
import com.calvetro.primers.InputSeqArgs;
import com.calvetro.primers.SingleplexPrimerSearch;
import com.calvetro.primers.view.PrimersView;
import com.calvetro.seqeditor.MemoryDialog;
import com.calvetro.time.TimeMainComposite;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class SingleplexPrimerSearchJob extends Job {
    static final String JOB_NAME = "Singleplex Search";
    TimeMainComposite callbackComposite;
    IPrimersProvider primersProvider;
    Collection<P3GlobalSettings> inputSeqP3GlobalSettings;
    Collection<InputSeqArgs> inputSeqArgs;

    public SingleplexPrimerSearchJob() {
        super(JOB_NAME);
    }

    public void setInput(Collection<InputSeqArgs> inputSeqArgs) {
        this.inputSeqArgs = inputSeqArgs;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
            monitor.beginTask("Singleplex Primer Search ", IProgressMonitor.UNKNOWN);
            // Searches run one after another on this job's thread; an exception in one skips the
            // remaining sequences and the view refresh, since the catch is outside the loop.
            for (InputSeqArgs args : inputSeqArgs) {
                monitor.subTask("Start Search For " + args.getSequenceName());
                SingleplexPrimerSearch primerFinder = new SingleplexPrimerSearch(args);
                primersProvider.addPrimerSearch(primerFinder);
                primerFinder.getPrimers(monitor);
                // Reports one unit per sequence, though the task was begun with unknown total
                // work, so the monitor shows activity rather than a percentage.
                monitor.worked(1);
            }

            // Queued on the UI thread only after every sequence has been searched, so the view is
            // refreshed once, not per sequence.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    try {
                        WorkspaceUtils.showView("com.calvetro.primers.view.PrimersView");
                        PrimersView viewPart = (PrimersView) WorkspaceUtils.findView("com.calvetro.primers.view.PrimersView");
                        if (viewPart != null) {
                            viewPart.updateInput(callbackComposite.getTimeEditor());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            monitor.done();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            MemoryDialog.showDialog();
            return Status.CANCEL_STATUS;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            monitor.done();
        }
        return Status.OK_STATUS;
    }

    public void setMainEditor(TimeMainComposite callbackComposite) {
        this.callbackComposite = callbackComposite;
        this.primersProvider = callbackComposite;
        setName("Singleplex Search : " + callbackComposite.getTimeEditor().getEditorInput().getName());
    }
}
