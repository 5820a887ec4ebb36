package com.calvetro.time.menutoolbar.edit;

import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Represents an action to lock and unlock text on the GUI. The text has to be selected on the GUI before this action can be executed.
 */
public class EditLockUnlockAction extends Action
{
	/** The editor whose main composite this action works on */
	TimeEditor timeEditor;
	
	/**
	 * Constructs the "lock unlock" action.
	 * 
	 * @param timeEditor the editor holding the GUI main composite
	 */
	public EditLockUnlockAction(TimeEditor timeEditor)
	{
		// Check-box style, so the menu item shows a tick; the label starts as "Unlocked" and only
		// changes when run toggles the lock.
		super("Unlocked", IAction.AS_CHECK_BOX);
		this.timeEditor = timeEditor;
	}
	
	@Override
	public void run() 
	{
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		
		if (callbackComposite.getSelectedTabControl() == null)
			return;
		
		if (callbackComposite.getSelectedTabControl().canLockUnlock())
		{
			callbackComposite.getSelectedTabControl().switchLock();
			// Tick and label are read back from the tab after the switch, so they mirror its
			// actual lock state rather than the click.
			this.setChecked(callbackComposite.getSelectedTabControl().isLocked());
			if (callbackComposite.getSelectedTabControl().isLocked())
				this.setText("Locked");
			else
				this.setText("Unlocked");
		}
	}
}
