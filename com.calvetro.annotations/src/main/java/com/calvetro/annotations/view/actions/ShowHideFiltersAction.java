/*
 * Shows or hides the per-column filter row of the annotation view's table through toggleFilters,
 * and keeps the returned state in status. A view with no table yet ignores the click.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.midlelayer.SeqEditorImages;

public class ShowHideFiltersAction extends AnnotationViewAction {
	final static String actionTitle = "Filter within columns ";
	boolean status = false;

	public ShowHideFiltersAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SeqEditorImages.FILTER_DESC);
		setToolTipText("Show/Hide Filter section. This would be under each column.");
	}

	@Override
	public void run() {
		if (annotationView.getAnnotationTable() != null) {
			status = annotationView.getAnnotationTable().toggleFilters();
		}
	}

	@Override
	public void updateStatus() {

	}
}
