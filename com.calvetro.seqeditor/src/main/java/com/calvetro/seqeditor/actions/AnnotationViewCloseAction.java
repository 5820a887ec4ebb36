/*
 * Closes an annotation view for one named annotation set held by the provider's annotation
 * manager. If that set can be saved, it asks whether to save, optionally schedules a background
 * save job, and then removes the set from the manager. The view itself is hidden only when the
 * named set was also the manager's current set.
 */
package com.calvetro.seqeditor.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.midlelayer.IAnnotatedProvider;
import com.calvetro.midlelayer.IAnnotationSet;
import com.calvetro.midlelayer.IAnnotationViewer;
import com.calvetro.midlelayer.SaveAnnotationSetJob;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class AnnotationViewCloseAction extends Action {

	final static String actionTitle = "Close";
	IAnnotatedProvider annotatedProvider;
	IAnnotationViewer annotationView;
	String annotationSetName;

	public AnnotationViewCloseAction(IAnnotationViewer view) {
		annotationView = view;
	}

	public AnnotationViewCloseAction(IAnnotationViewer view,
                                     IAnnotatedProvider provider, String asetName) {
		this(view);
		setToolTipText("Close annotation view");
		this.annotatedProvider = provider;
		this.annotationSetName = asetName;
	}

	@Override
	public void run() {
		boolean closeLater = false;
		// A name the manager does not know gives null here, which skips both the save prompt and
		// hiding the view.
		IAnnotationSet viewedSet = annotatedProvider.getAnnotationManager().getAnnotationSet(annotationSetName);

		// The check is by identity, so closing a set that is not the manager's current one leaves
		// the view open.
		if (viewedSet != null
				&& viewedSet == annotatedProvider.getAnnotationManager()
				.getAnnotationSet()) {
			closeLater = true;
		}
		// Removal happens only inside this branch, so a set whose canSave is false stays in the
		// manager.
		if (viewedSet != null && viewedSet.canSave()) {
			boolean save = MessageDialog
					.openQuestion(
							WorkspaceUtils.getShell(),
							"Close Annotation",
							"There is un saved chanes in this file, Do you want save now ? ");

			if (save) {
				// A second confirmation is needed because saving overwrites the file in place;
				// declining either dialog skips the job but the set is still removed below.
				save = MessageDialog.openConfirm(WorkspaceUtils.getShell(),
						"Save Annotation",
						"SeqEditor does not keep track of comments inside "
								+"GFF files, so any prevoius comments will be lost by "
								+"this action, as it will override the prevoius file.\n"
								+"Do you want to continue ? if not you can save as new file instead.");

				if (save) {

					SaveAnnotationSetJob saveJob = new SaveAnnotationSetJob(annotatedProvider,annotationSetName);

					// This is a user-visible job with long priority; schedule returns at once, so
					// the removal below does not wait for the save.
					saveJob.setUser(true);
					saveJob.setPriority(Job.LONG);
					saveJob.schedule();

				}
			}

			annotatedProvider.getAnnotationManager().removeAnnotationSet(viewedSet);
		}


		if (closeLater) {
			WorkspaceUtils.hideView("com.calvetro.annotations.view.AnnotationView");
		}
	}
}
