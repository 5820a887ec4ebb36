/*
 * Check-style action that toggles pinning of the annotation view's current overview through
 * togglePinView, and keeps the returned state in status.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.midlelayer.SeqEditorImages;

import org.eclipse.swt.SWT;

public class PinViewAction extends AnnotationViewAction {
	final static String actionTitle = "Pin Current View";
	boolean status = false;

	public PinViewAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SeqEditorImages.PINVIEW_VIEW_DESC, SWT.CHECK);
		setToolTipText("Toggle pin current annotations overview");
	}

	@Override
	public void run() {
		// Without a table the click leaves pinning unchanged.
		if (annotationView.getAnnotationTable() != null) {
			status = annotationView.togglePinView();
		}
	}

	@Override
	public void updateStatus() {

	}
}
