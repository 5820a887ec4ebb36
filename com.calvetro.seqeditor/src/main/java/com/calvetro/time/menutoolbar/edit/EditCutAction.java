package com.calvetro.time.menutoolbar.edit;

import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Represents an action to cut data. The data has to be selected on the GUI before this action can be executed.
 */
public class EditCutAction extends Action
{
	/** The editor whose main composite this action works on */
	private TimeEditor timeEditor;
	
	/**
	 * Constructs the Cut action.
	 * 
	 * @param timeEditor the editor holding the GUI main composite
	 */
	public EditCutAction(TimeEditor timeEditor)
	{
		super("Cut", IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}

	/**
	 * Cuts from the selected tab only; nothing happens when no tab is selected or the tab reports
	 * that cutting is not possible.
	 */
	@Override
	public void run() 
	{
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		
		if (callbackComposite.getSelectedTabControl() == null)
			return;
		
		// The tab itself decides whether its current selection can be cut.
		if (callbackComposite.getSelectedTabControl().canCut())
			callbackComposite.getSelectedTabControl().cut();
	}
}
