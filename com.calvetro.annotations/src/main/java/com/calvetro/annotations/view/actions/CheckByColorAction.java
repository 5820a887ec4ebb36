/*
 * Opens the check-by-color dialog over the annotation view's shell. The view itself is handed to
 * the dialog so that the dialog's choices act on that view. Status updates do nothing.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.dialog.CheckbyColorDialog;
import com.calvetro.midlelayer.SeqEditorImages;

public class CheckByColorAction extends AnnotationViewAction {
	final static String actionTitle = "Check by colors";

	public CheckByColorAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SeqEditorImages.COLOURPAL_VIEW_DESC);
	}

	@Override
	public void updateStatus() {
	}

	@Override
	public void run() {
		// A fresh dialog object is built on every run.
		CheckbyColorDialog checkByColorDialog = new CheckbyColorDialog(annotationView.getShell(), annotationView);
		checkByColorDialog.open();
	}
}
