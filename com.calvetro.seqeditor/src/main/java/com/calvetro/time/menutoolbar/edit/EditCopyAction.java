package com.calvetro.time.menutoolbar.edit;

import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Represents an action to copy data. The data has to be selected on the GUI before this action can be executed.
 */
public class EditCopyAction extends Action
{
	/** The editor whose main composite this action works on */
	private TimeEditor timeEditor;
	
	/**
	 * Constructs the Copy action.
	 * 
	 * @param timeEditor the editor holding the GUI main composite
	 */
	public EditCopyAction(TimeEditor timeEditor)
	{
		super("Copy", IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}
	
	/**
	 * Copies from the selected tab only; nothing happens when no tab is selected or the tab
	 * reports that copying is not possible.
	 */
	@Override
	public void run() 
	{
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		
		if (callbackComposite.getSelectedTabControl() == null)
			return;
		
		// The tab itself decides whether its current selection can be copied.
		if (callbackComposite.getSelectedTabControl().canCopy())
			callbackComposite.getSelectedTabControl().copy(); 
	}
}
