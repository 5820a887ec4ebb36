/*
 * Toolbar action that saves the annotation view's current set back over its existing file in a
 * background job. First a confirmation dialog warns that comments inside the GFF file will be
 * lost. The dialog blocks, so the job is built and scheduled only when the user presses OK.
 * Cancelling schedules nothing.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.midlelayer.SaveAnnotationSetJob;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class AnnotationViewSaveAction extends AnnotationViewAction {
	final static String actionTitle = "Save";

	public AnnotationViewSaveAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor("IMG_ETOOL_SAVE_EDIT"));
		setDisabledImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_ETOOL_SAVE_EDIT_DISABLED"));
		setToolTipText("Save Current set of annotation");
	}

	@Override
	public void updateStatus() {

	}

	@Override
	public void run() {
		boolean confirmOk = MessageDialog.openConfirm(WorkspaceUtils.getShell(), "Save Annotation",
				"SeqEditor does not keep track of comments inside GFF files, so any prevoius comments will be lost by this action, as it will override the prevoius file.\nDo you want to continue ? if not you can save as new file instead.");
		if (confirmOk) {
			SaveAnnotationSetJob saveJob;
			saveJob = new SaveAnnotationSetJob(annotationView);
			// setUser(true) marks the job as user-started so the platform shows its progress, and
			// LONG priority lets shorter jobs run first.
			saveJob.setUser(true);
			saveJob.setPriority(Job.LONG);
			saveJob.schedule();
		}
	}

}
