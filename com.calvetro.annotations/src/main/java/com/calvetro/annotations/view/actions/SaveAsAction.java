/*
 * Saves the whole active annotation set to a new file. The dialog starts at the set's current
 * source file. When that cannot be resolved, it starts at the set's name under the workspace
 * preference folder, or user home by default. A chosen path starts a background save job, and
 * cancelling does nothing.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.midlelayer.ConvenienceDialogs;
import com.calvetro.midlelayer.IAnnotatedProvider;
import com.calvetro.midlelayer.SaveAnnotationSetJob;
import com.calvetro.utils.PreferenceManager;

import java.io.File;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public class SaveAsAction extends AnnotationViewAction {
	final static String actionTitle = "Save as";

	public SaveAsAction(AnnotationView annotationView) {
		super(annotationView, actionTitle,
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_ETOOL_SAVEAS_EDIT_DISABLED"));
	}

	@Override
	public void updateStatus() {

	}

	@Override
	public void run() {
		File filePath = null;
		try {
			filePath = new File(
					annotationView.getActiveAnnotatedProvider().getAnnotationManager().getAnnotationSet().getSourceFile());
			// Throws for a null source path or one without a parent folder, which sends control to
			// the fallback.
			filePath.getParentFile().getPath();
		} catch (Exception e) {
			// no source file yet: the set's name in the workspace
			filePath = new File(PreferenceManager.getInstance().get("workspace", System.getProperty("user.home")),
					annotationView.getActiveAnnotatedProvider().getAnnotationManager().getAnnotationSet().getAnnotationSetName());
		}

		FileDialog saveAsFileDialog = ConvenienceDialogs.saveAsAnnotationFile(WorkspaceUtils.getShell(),
				filePath.getName(), filePath.getParentFile());
		String newFilePath = saveAsFileDialog.open();
		if (newFilePath != null) {
			boolean confirmOk = true;
			if (confirmOk) {
				SaveAnnotationSetJob saveJob;
				IAnnotatedProvider annotatedProvider=annotationView.getActiveAnnotatedProvider();
				// The name given to the job is the file name of the starting path; for example a
				// source of /data/genes.gff passes genes.gff and not the set's own name.
				saveJob = new SaveAnnotationSetJob(annotatedProvider,
						filePath.getName(), newFilePath);

				saveJob.setUser(true);
				saveJob.setPriority(Job.LONG);
				saveJob.schedule();
			}
		}
	}
}
