/*
 * Shows or hides the annotation table's group-by section through toggleGroupBy, and keeps the
 * returned state in status. A view with no table yet ignores the click.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;

import org.eclipse.ui.PlatformUI;

public class ShowHideGroupByAction extends AnnotationViewAction {
	final static String actionTitle = "Show/Hide Group By";
	boolean status = false;

	public ShowHideGroupByAction(AnnotationView annotationView) {
		super(annotationView, actionTitle,
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_LCL_LINKTO_HELP"));
		setToolTipText("Show/Hide Group By");
	}

	@Override
	public void run() {
		if (annotationView.getAnnotationTable() != null) {
			status = annotationView.getAnnotationTable().toggleGroupBy();
		}
	}

	@Override
	public void updateStatus() {
	}
}
