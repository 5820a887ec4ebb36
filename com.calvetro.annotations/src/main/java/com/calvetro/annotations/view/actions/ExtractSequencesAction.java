/*
 * Hands the features checked in the annotation view to the active annotated provider, which
 * extracts their sequences; the view is passed along as well. Nothing happens when there is no
 * current model. An empty check set only shows a message.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.commons.SharedImages;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotatedProvider;

import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;

public class ExtractSequencesAction extends AnnotationViewAction {
	final static String actionTitle = "Extract Sequences ";

	public ExtractSequencesAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SharedImages.ARROWRIGHT_DESC);
	}

	@Override
	public void updateStatus() {

	}

	@Override
	public void run() {
		if (annotationView.getCurrentModel() != null) {
			// The checked rows, not the table's row selection, decide what is extracted.
			Collection<IAnnotatedFeature> selections = annotationView.getCheckedAnnotations();
			if (selections.size() == 0) {
				MessageDialog.openInformation(annotationView.getShell(), "Extract Sequences",
						"No Annotation is checked in the viewer, Please check/select annotaions before trying to extract.");
				return;
			}
			IAnnotatedProvider annotatedProvider = annotationView.getActiveAnnotatedProvider();
			annotatedProvider.extractSequences(annotationView, selections);
		}
	}

}
