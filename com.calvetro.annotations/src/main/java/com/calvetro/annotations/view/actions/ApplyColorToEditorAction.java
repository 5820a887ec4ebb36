/*
 * Toolbar action that tells the annotation view to apply its row coloring to the editor. It keeps
 * no state, and its status update does nothing.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.commons.SharedImages;

public class ApplyColorToEditorAction extends AnnotationViewAction {
	final static String actionTitle = "Apply Coloring To Editor";

	public ApplyColorToEditorAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SharedImages.DEFAULT_DESC);
	}

	@Override
	public void updateStatus() {
	}

	@Override
	public void run() {
		annotationView.applyColoringToEditor();
	}
}
