package com.calvetro.time.menutoolbar.edit;

import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Represents an action to redo an action that has been done on the GUI.
 */
public class EditRedoAction extends Action
{
	/** The editor whose main composite this action works on */
	private TimeEditor timeEditor;
	
	/**
	 * Constructs the "redo" action.
	 * 
	 * @param timeEditor the editor holding the GUI main composite
	 */
	public EditRedoAction(TimeEditor timeEditor)
	{
		super("Redo", IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}

	/**
	 * Redoes on the selected tab only; nothing happens when no tab is selected or the tab reports
	 * there is nothing to redo.
	 */
	@Override
	public void run() 
	{
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		if (callbackComposite.getSelectedTabControl() == null)
			return;
		
		if (callbackComposite.getSelectedTabControl().canRedo())
			callbackComposite.getSelectedTabControl().redo();
	}
}
