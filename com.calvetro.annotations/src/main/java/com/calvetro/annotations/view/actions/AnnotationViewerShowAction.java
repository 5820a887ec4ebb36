/*
 * Opens, hides or brings forward the annotation view, and links it to the active time editor.
 * Built with no argument, each run toggles: an open view is hidden and the run ends, while a
 * closed view is opened. Built with a flag, true opens the view only if it is absent, and false
 * hides it. In every showing case the view is shown once more, and then the time editor, if one is
 * active, is set as the view's annotation provider.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.midlelayer.IAnnotatedProvider;
import com.calvetro.midlelayer.IAnnotationViewer;
import com.calvetro.midlelayer.ITimeEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class AnnotationViewerShowAction extends Action {
	/**
	 * True only for the no-argument constructor; show is read only when toggle is false.
	 */
	boolean toggle = true;
	boolean show = true;

	public AnnotationViewerShowAction() {
		super("Show Annotation Viewer",AS_PUSH_BUTTON);
	}

	public AnnotationViewerShowAction(boolean show) {
		super("Show Annotation Viewer",AS_PUSH_BUTTON);
		toggle = false;
		this.show = show;
	}

	@Override
	public void run() {
		try {
			IAnnotationViewer annotationViewer = (IAnnotationViewer) WorkspaceUtils
					.findView("com.calvetro.annotations.view.AnnotationView");
			if (toggle) {
				if (annotationViewer != null) {
					WorkspaceUtils.hideView("com.calvetro.annotations.view.AnnotationView");
					return;
				}
				WorkspaceUtils.showView("com.calvetro.annotations.view.AnnotationView");
				// The lookup before showView returned null, so the view is looked up again to get
				// the new instance.
				annotationViewer = (IAnnotationViewer) WorkspaceUtils.findView("com.calvetro.annotations.view.AnnotationView");
			} else {
				if (!show) {
					WorkspaceUtils.hideView("com.calvetro.annotations.view.AnnotationView");
					return;
				} else {
					if(annotationViewer==null) {
						WorkspaceUtils.showView("com.calvetro.annotations.view.AnnotationView");
						annotationViewer = (IAnnotationViewer) WorkspaceUtils.findView("com.calvetro.annotations.view.AnnotationView");
					}
				}
			}

			// In the flag case an already open view skipped showView above, so this call is what
			// brings it forward.
			WorkspaceUtils.showView("com.calvetro.annotations.view.AnnotationView");
			IEditorReference ref = WorkspaceUtils.getActiveEditorReference("com.calvetro.gydbpro.editors.TimeEditor");
			if (ref != null) {
				ITimeEditor editor = (ITimeEditor) ref.getEditor(true);
				// The editor is cast to IAnnotatedProvider, so an editor that does not implement
				// it throws ClassCastException here.
				if (annotationViewer != null)
					annotationViewer.setCurrentAnnotationProvider((IAnnotatedProvider) editor);
			}

		} catch (PartInitException e) {
			// A failed showView is only printed, and the view is then not linked to any editor.
			e.printStackTrace();
		}
	}

}
