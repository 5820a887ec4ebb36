/*
 * Refreshes the annotation view's table by calling refresh(true).
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.commons.SharedImages;

public class ViewRefreshAction extends AnnotationViewAction {
	final static String actionTitle = "Refresh";

	public ViewRefreshAction(AnnotationView annotationView) {
		super(annotationView, actionTitle);
		setImageDescriptor(SharedImages.REFRESH_DESC);
		setToolTipText("Refresh");
	}

	@Override
	public void updateStatus() {

	}

	@Override
	public void run() {
		// The table is not null-checked, so this needs the view to have built it.
		annotationView.getAnnotationTable().refresh(true);
	}
}
