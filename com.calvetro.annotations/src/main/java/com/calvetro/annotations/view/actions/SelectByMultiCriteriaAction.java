/*
 * Opens the same multi-condition search dialog as the search action, under the title Conditional
 * Checking and without a tooltip. A new dialog is built on each run, with the view's shell as
 * parent.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.dialog.AnnotationMultiSearchDialog;
import com.calvetro.commons.SharedImages;

public class SelectByMultiCriteriaAction extends AnnotationViewAction {
	final static String actionTitle = "Conditional Checking";

	public SelectByMultiCriteriaAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SharedImages.FIND_DESC);
	}

	@Override
	public void updateStatus() {
	}

	@Override
	public void run() {
		AnnotationMultiSearchDialog multiSearchDialog = new AnnotationMultiSearchDialog(annotationView.getShell(),
				annotationView);
		multiSearchDialog.open();
	}

}
