/*
 * Opens the multi-condition search dialog over the annotation view, in which features matching the
 * conditions are checked. A new dialog is built on each run, with the view's shell as its parent.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.dialog.AnnotationMultiSearchDialog;
import com.calvetro.commons.SharedImages;

public class SearchAndCheckAction extends AnnotationViewAction {
	final static String actionTitle = "Search Features ";

	public SearchAndCheckAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SharedImages.FIND_DESC);
		setToolTipText("Search and check feature with conditions");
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
