package com.calvetro.time.menutoolbar.edit;

import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Represents an action to undo an action that has been done on the GUI.
 */
public class EditUndoAction extends Action 
{
	/** The editor whose main composite this action works on */
	private TimeEditor timeEditor;
	
	/**
	 * Constructs the "undo" action.
	 * 
	 * @param timeEditor the editor holding the GUI main composite
	 */
	public EditUndoAction(TimeEditor timeEditor)
	{
		super("Undo", IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}

	/**
	 * Undoes on the selected tab only; nothing happens when no tab is selected or the tab reports
	 * there is nothing to undo.
	 */
	@Override
	public void run() 
	{
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		if (callbackComposite.getSelectedTabControl() == null)
			return;
	
		if (callbackComposite.getSelectedTabControl().canUndo())
			callbackComposite.getSelectedTabControl().undo();
	}
}
