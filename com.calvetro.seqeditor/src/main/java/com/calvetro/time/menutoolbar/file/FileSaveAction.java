package com.calvetro.time.menutoolbar.file;

import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Represents an action to save the changes on the currently selected tab.
 */
public class FileSaveAction extends Action
{
	/** The editor whose main composite this action works on */
	TimeEditor timeEditor;
	
	/**
	 * Constructs the "save" action.
	 * 
	 * @param timeEditor the editor holding the GUI main composite
	 */
	public FileSaveAction(TimeEditor timeEditor) 
	{
		super("Save", IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}

	/**
	 * Saves only when the editor reports unsaved changes; a tab without a file is handed to Save
	 * As so a path is chosen first.
	 */
	@Override
	public void run() 
	{
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		try
		{
			if (timeEditor.isDirty())
			{
				File filePath = callbackComposite.getSelectedTabControl().getFile();
				if (filePath==null)
				{
					(new FileSaveAsAction(timeEditor)).run();
				}
				else
				{
					new ProgressMonitorDialog(callbackComposite.getShell());
							// save content of editor
						IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
						IRunnableWithProgress timeconsumingoperation = new IRunnableWithProgress()
						{
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException 
							{
								// doSave starts saving only on the display thread.
								callbackComposite.getDisplay().syncExec(() -> timeEditor.doSave(monitor));
							}
						};
						// Runs with a busy cursor via the workbench progress service; exceptions
						// raised inside the runnable arrive wrapped in InvocationTargetException.
						progressService.busyCursorWhile(timeconsumingoperation); 
				}
			}
		}
		catch (InvocationTargetException ite)
		{
			Throwable t = ite.getCause();
			// A multiple-sequence write failure gets its own title and message, shown without a
			// stack trace.
			if (t instanceof FastaWriterMultipleSequenceException)
			{
				MessageDialog.openError(callbackComposite.getShell(), "Error: Multiple instances of the sequence",t.getMessage());
			}
			else
				MessageDialog.openError(callbackComposite.getShell(), "Error: " + ite.getCause(), ite.getMessage() + "\n" + ite.getCause().getStackTrace());
			// The save failed: the close action that called it keeps the tab open.
			throw new OperationCanceledException();
		} 
		catch (InterruptedException e)
		{
			// An interruption is reported to the user as a cancelled save, and the tab is not closed.
			MessageDialog.openError(callbackComposite.getShell(), "Error: Interrupted operation", "The saving operation was canceled by the user");
			throw new OperationCanceledException();
		}
	}
}
