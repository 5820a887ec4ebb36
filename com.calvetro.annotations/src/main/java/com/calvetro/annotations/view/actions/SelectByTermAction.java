/*
 * Opens the CSV term dialog, which applies conditional coloring to the annotation view's rows. The
 * view is handed to the dialog, and a new dialog is built on each run.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.dialog.CsvSelectTermDialog;
import com.calvetro.commons.SharedImages;

public class SelectByTermAction extends AnnotationViewAction {
	final static String actionTitle = "Color Rows ";

	public SelectByTermAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SharedImages.SQUARERED_DESC);
		setToolTipText("Apply condidtional row coloring to features");
	}

	@Override
	public void updateStatus() {
	}

	@Override
	public void run() {
		CsvSelectTermDialog selectDialog = new CsvSelectTermDialog(annotationView.getShell(), annotationView);
		selectDialog.open();
	}

}
