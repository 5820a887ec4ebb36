/*
 * Check-box action that switches the view's revise-edits mode, in which feature coordinates
 * affected by edits to the reference sequence are revised.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.commons.SharedImages;

import org.eclipse.jface.action.IAction;

public class ReviseEditsAction extends AnnotationViewAction {
	final static String actionTitle = "Revise Edits ";

	boolean onlySelection;
	/**
	 * Holds the last mode sent to the view and starts false, so the first run turns the mode on
	 * and shows the yellow warning icon, and the second run restores the plain icon.
	 */
	boolean active = false;

	public ReviseEditsAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SharedImages.LOG_WARNING_DESC, IAction.AS_CHECK_BOX);
		setToolTipText("Revise and correct features' coordinates affected by editing the reference sequence");
	}

	@Override
	public void updateStatus() {

	}

	@Override
	public void run() {
		active = !active;
		if (active)
			setImageDescriptor(SharedImages.WARNING_YELLOW_DESC);
		else
			setImageDescriptor(SharedImages.LOG_WARNING_DESC);
		annotationView.setReviseEditsViewMode(active);

	}

}
