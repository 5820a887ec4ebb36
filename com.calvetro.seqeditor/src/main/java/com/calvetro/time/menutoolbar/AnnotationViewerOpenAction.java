/*
 * Opens the annotation viewer and, when a time editor is active, makes that editor the viewer's
 * annotation provider.
 */
package com.calvetro.time.menutoolbar;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.midlelayer.IAnnotationViewer;
import com.calvetro.seqeditor.editors.TimeEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class AnnotationViewerOpenAction extends Action {
	
	public AnnotationViewerOpenAction()
    {
            super("Show Annotation Viewer", IAction.AS_PUSH_BUTTON);
    }
		
	@Override
	public void run() {
		try {
			// The view is shown first so that the lookup on the next line can find it.
			WorkspaceUtils.showView(IAnnotationViewer.ID);
			final IAnnotationViewer annotationViewer = (IAnnotationViewer)WorkspaceUtils.findView(IAnnotationViewer.ID);
			final IEditorReference ref= WorkspaceUtils.getActiveEditorReference(TimeEditor.ID);
			// Without an active time editor the viewer still opens, but no provider is set here.
			if (ref != null)
			{
				// Passing true restores the editor part if it has not been created yet.
				final TimeEditor editor = (TimeEditor) ref.getEditor(true);
				if (annotationViewer !=null)
					annotationViewer.setCurrentAnnotationProvider(editor);
			}
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

}
