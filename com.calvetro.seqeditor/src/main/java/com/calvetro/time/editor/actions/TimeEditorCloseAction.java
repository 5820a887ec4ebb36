package com.calvetro.time.editor.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.seqeditor.editors.TimeEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

/**
 * File > Close: closes the active sequence editor, asking first about unsaved changes.
 */
public class TimeEditorCloseAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeEditorCloseAction() {
		setText("Close");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		WorkspaceUtils.closeEditor(WorkspaceUtils.getActiveEditorReference(TimeEditor.ID), true);
	}
}
