/*
 * Background Eclipse job that runs a prepared primer pooler and, unless the pooler reports itself
 * canceled, shows the pooler view and hands it the pooler and the editor composite.
 * setPrimerPoolerMain and setMainEditor must be called before scheduling, since run uses both
 * fields.
 */
package com.calvetro.primers.jobs;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.primers.PrimerPooler;
import com.calvetro.primers.view.PrimerPoolerView;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class PrimerPoolerJob extends Job {
    static final String JOB_NAME = "Primer Pooler";
    TimeMainComposite callbackComposite;
    PrimerPooler poolerMain;

    public PrimerPoolerJob() {
        super(JOB_NAME);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {

        try {
            monitor.beginTask("PrimerPooler ", IProgressMonitor.UNKNOWN);
            poolerMain.run(monitor);
            monitor.done();

            // Cancellation is checked only after poolerMain.run returns; a canceled run leaves the
            // view untouched.
            if (!this.poolerMain.isCanceled()) {
                // The view update goes through asyncExec because the view must be touched on the
                // UI thread, not this job's worker thread.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        try {
                            WorkspaceUtils.showView("com.calvetro.primers.view.PrimerPoolerView");
                            PrimerPoolerView viewPart = (PrimerPoolerView) WorkspaceUtils.findView("com.calvetro.primers.view.PrimerPoolerView");
                            if (viewPart != null)
                                viewPart.updateInput(PrimerPoolerJob.this.poolerMain, callbackComposite);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Failures are only printed; the job still returns OK status, so the job framework
            // sees success.
            e.printStackTrace();
        } finally {
            monitor.done();
        }

        return Status.OK_STATUS;
    }

    public void setMainEditor(TimeMainComposite callbackComposite) {
        this.callbackComposite = callbackComposite;
        setName("Primer Pooler : " + callbackComposite.getTimeEditor().getEditorInput().getName());
    }

    public void setPrimerPoolerMain(PrimerPooler poolerMain) {
        this.poolerMain = poolerMain;
    }
}
