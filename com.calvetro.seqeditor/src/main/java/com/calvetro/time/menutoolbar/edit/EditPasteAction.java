package com.calvetro.time.menutoolbar.edit;

import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Represents an action to paste data on the GUI.
 */
public class EditPasteAction extends Action
{
	/** The editor whose main composite this action works on */
	TimeEditor timeEditor;
	
	/**
	 * Constructs the Paste action.
	 * 
	 * @param timeEditor the editor holding the GUI main composite
	 */
	public EditPasteAction(TimeEditor timeEditor)

	{
		super("Paste", IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}
	
	/**
	 * Pastes into the selected tab only; nothing happens when no tab is selected or the tab
	 * reports that pasting is not possible.
	 */
	@Override
	public void run() 
	{
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		
		if (callbackComposite.getSelectedTabControl() == null)
			return;
		
		if (callbackComposite.getSelectedTabControl().canPaste())
			callbackComposite.getSelectedTabControl().paste();
	}
}
