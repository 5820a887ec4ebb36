package com.calvetro.time.menutoolbar.file;

import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Represents an action to delete a selected region in the opened sequence.
 */
public class DeleteSelectionAction extends Action
{
	/** The editor whose main composite this action works on */
	TimeEditor timeEditor;
	
	/**
	 * Constructs the "Delete Selection" action.
	 * 
	 * @param timeEditor the editor holding the GUI main composite
	 */
	public DeleteSelectionAction(TimeEditor timeEditor) 
	{
		super("Delete Selection...", IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}

	/**
	 * Deletion is delegated to the editor; any exception is shown in an error dialog with cause,
	 * message and stack trace instead of propagating.
	 */
	@Override
	public void run()
	{
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		try
		{
			timeEditor.deleteSelection();
		} 
		catch (Exception exc)
		{
			// The text is concatenated first, so String.format turns each %n marker into a
			// platform line separator.
			MessageDialog.openError(callbackComposite.getShell(),
					"Error creating new sequence: "+ exc.getClass().getName(), String.format(
					"Cause:%n" + exc.getCause() + "%n%nMessage:%n" + exc.getMessage() + "%n%n" + "Stack trace:%n"
							+ Arrays.deepToString(exc.getStackTrace())));
		}
	}

}
