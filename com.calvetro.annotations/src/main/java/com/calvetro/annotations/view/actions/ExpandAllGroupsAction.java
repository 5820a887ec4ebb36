/*
 * Expands every group in the annotation view's table through the table's expandAll. The result is
 * kept in status, and updateStatus does nothing.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;

import org.eclipse.ui.PlatformUI;

public class ExpandAllGroupsAction extends AnnotationViewAction {
	final static String actionTitle = "Expand All";
	boolean status = false;

	public ExpandAllGroupsAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor("IMG_ELCL_COLLAPSEALL_DISABLED"));
		setToolTipText("Expand All");
	}

	@Override
	public void run() {
		// The view may not have a table yet, and in that case the click is ignored.
		if (annotationView.getAnnotationTable() != null) {
			status = annotationView.getAnnotationTable().expandAll();
		}
	}

	@Override
	public void updateStatus() {
	}
}
