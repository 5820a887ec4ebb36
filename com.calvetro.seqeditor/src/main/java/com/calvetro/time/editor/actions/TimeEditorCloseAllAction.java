/*
 * Closes, one by one, every editor reference registered under TimeEditor.ID.
 */
package com.calvetro.time.editor.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.seqeditor.editors.TimeEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.actions.ActionFactory;

/**
 * File > Close All: closes every sequence editor, asking first about unsaved changes.
 */
public class TimeEditorCloseAllAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeEditorCloseAllAction() {
		setText("Close All");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		// Uses the same close call as the single Close action, applied to each reference in turn.
		for (IEditorReference ref : WorkspaceUtils.getEditorReference(TimeEditor.ID))
			WorkspaceUtils.closeEditor(ref, true);
	}
}
