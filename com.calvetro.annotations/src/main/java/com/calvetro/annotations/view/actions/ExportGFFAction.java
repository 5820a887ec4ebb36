/*
 * Writes only the annotations checked in the view to a file the user chooses. The run first needs
 * a current model and at least one checked feature. It then works out a starting folder and name,
 * and asks for a target path in a save dialog. A chosen path starts a background job that writes
 * the checked features; cancelling the dialog ends the run with nothing saved.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.commons.SharedImages;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.midlelayer.ConvenienceDialogs;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.SaveAnnotationSetJob;
import com.calvetro.utils.PreferenceManager;

import java.io.File;
import java.util.Set;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.FileDialog;

public class ExportGFFAction extends AnnotationViewAction {
	final static String actionTitle = "Export Checked";
	boolean onlySelection;

	public ExportGFFAction(AnnotationView annotationView, boolean onlySelection) {
		super(annotationView, actionTitle, SharedImages.ARROWRIGHT_DESC);
		this.onlySelection = onlySelection;
	}

	@Override
	public void updateStatus() {
	}

	@Override
	public void run() {
		if (annotationView.getCurrentModel() != null) {
			Set<IAnnotatedFeature> selections = annotationView.getCheckedAnnotations();
			// With nothing checked the user gets a message and the run returns before any file
			// dialog opens.
			if (selections.size() == 0) {
				MessageDialog.openInformation(annotationView.getShell(), "Export Annotations",
						"No Annotation is checked in the viewer, Please check/select annotaions before trying to export.");
				return;
			}
			File filePath = null;
			// first try the directory of the annotation source file
			try {
				filePath = new File(
						annotationView.getActiveAnnotatedProvider().getAnnotationManager().getAnnotationSet().getSourceFile());
				// new File throws on a null source path, and getParentFile returns null for a bare
				// name, so the result is dereferenced only to force either case into the fallback
				// below.
				filePath.getParentFile().getPath();
			} catch (Exception e) {
				// no source file yet: the set's name in the workspace
				filePath = new File(PreferenceManager.getInstance().get("workspace", System.getProperty("user.home")),
						annotationView.getActiveAnnotatedProvider().getAnnotationManager().getAnnotationSet().getAnnotationSetName());
			}

			// The dialog starts with a name that suggestSafeName derives from filePath, in that
			// file's directory.
			filePath = new File(ConvenienceDialogs.suggestSafeName(filePath.getAbsolutePath()));
			FileDialog saveAsFileDialog = ConvenienceDialogs.saveAsAnnotationFile(WorkspaceUtils.getShell(),
					filePath.getName(), filePath.getParentFile());
			String newFilePath = saveAsFileDialog.open();

			if (newFilePath != null) {
				SaveAnnotationSetJob saveJob;
				// The job receives the provider, the set's name, the checked features and the
				// chosen path, so the output goes to newFilePath and not to the source file.
				saveJob = new SaveAnnotationSetJob(annotationView.getActiveAnnotatedProvider(),
						annotationView.getActiveAnnotatedProvider().getAnnotationManager().getAnnotationSet()
								.getAnnotationSetName(),
						selections, newFilePath);
				saveJob.setUser(true);
				saveJob.setPriority(Job.LONG);
				saveJob.schedule();
			}
		}
	}
}
