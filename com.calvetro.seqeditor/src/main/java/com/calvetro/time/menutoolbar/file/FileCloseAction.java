package com.calvetro.time.menutoolbar.file;

import com.calvetro.midlelayer.ConvenienceDialogs;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.File;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Represents an action to close a tab.
 */
public class FileCloseAction extends Action
{
	/** The editor whose main composite this action works on */
	private TimeEditor timeEditor;
	
	/**
	 * Constructs the "Close Tab" action with an associated editor.
	 * 
	 * @param timeEditor the editor holding the GUI main composite
	 */
	public FileCloseAction(TimeEditor timeEditor) 
	{
		super("Close", IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}

	/**
	 * FASTA reader tabs and tabs that cannot be saved close directly; saveable tabs first ask
	 * whether to save, with different choices depending on whether a file is set.
	 */
	@Override
	public void run() 
	{
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		
		if (callbackComposite.getSelectedTabControl() == null)
			return;
		//If the selected tab is a FastaReader, just close it :
		if (callbackComposite.getSelectedTabControl() instanceof FastaFileFastaReaderTabComposite)
			callbackComposite.closeSelectedTabItem();
		else if (callbackComposite.getSelectedTabControl().canSave() && callbackComposite.getSelectedTabControl().getFile() == null) 
		{
			// Ask user to proceed or not 
			MessageDialog message = ConvenienceDialogs.closeUnsavedConfirm(callbackComposite.getShell(),callbackComposite.getSelectedTabControl().getDescription());
			// The pressed button index picks the branch: 0 saves then closes, 1 closes without
			// saving, any other result cancels.
			switch (message.open()) 
			{
			case 0: // save the sequence
				FileDialog dialog = null;
				//Check what type of tabcontrol is currently opened to do the necessary treatment
				if (callbackComposite.getSelectedTabControl() instanceof GeneticSequenceSashForm)
				{
					dialog = ConvenienceDialogs.saveAsNucleicAcidFasta(callbackComposite.getShell(),
							callbackComposite.getSelectedTabControl().getFile(),
							callbackComposite.getSelectedTabControl().getDescription());
				}
				else if (callbackComposite.getSelectedTabControl() instanceof ProteinSequenceSashForm)
				{
					dialog = ConvenienceDialogs.saveAsAminoAcidFasta(callbackComposite.getShell(),
							callbackComposite.getSelectedTabControl().getFile(),
							callbackComposite.getSelectedTabControl().getDescription());
				}
				String path = dialog.open();
				// A cancelled dialog (null) or a blank path leaves the tab open and unsaved.
				if (path == null || path.trim().isEmpty())
					break;
				// The path is trimmed before use, matching the blank check above.
				callbackComposite.getSelectedTabControl().setFile(new File(path.trim()));
				(new FileSaveAction(timeEditor)).run();
			// Case 0 has no break, so after saving it falls through here and the tab is closed.
			case 1: // don't save and close
				callbackComposite.closeSelectedTabItem();
				break;
			default: // don't close the tab
				// Cancelling throws instead of returning, so callers see that the close was
				// aborted; the tab stays open.
				throw new OperationCanceledException();
			}
		}
		else if (callbackComposite.getSelectedTabControl().canSave() && callbackComposite.getSelectedTabControl().getFile() != null )
		{
			// Ask user to proceed, save or not 
			MessageDialog message = ConvenienceDialogs.closeSavedConfirm(callbackComposite.getShell(),callbackComposite.getSelectedTabControl().getDescription());
			
			// Here 0 saves to a new path then closes, 1 saves to the current file then closes, 2
			// closes without saving, any other result cancels.
			switch (message.open()) 
			{
			case 0://Save data as new path
				FileDialog dialog = null;
				//Check what type of tabcontrol is currently opened to do the necessary treatment
				if (callbackComposite.getSelectedTabControl() instanceof GeneticSequenceSashForm)
				{
					dialog = ConvenienceDialogs.saveAsNucleicAcidFasta(callbackComposite.getShell(),
							callbackComposite.getSelectedTabControl().getFile(),
							callbackComposite.getSelectedTabControl().getDescription());
				}
				else if (callbackComposite.getSelectedTabControl() instanceof ProteinSequenceSashForm)
				{
					dialog = ConvenienceDialogs.saveAsAminoAcidFasta(callbackComposite.getShell(),
							callbackComposite.getSelectedTabControl().getFile(),
							callbackComposite.getSelectedTabControl().getDescription());
				}
				// Get path
				String path = dialog.open();
				// Only a null or exactly empty path is rejected here; in this branch the path is
				// not trimmed.
				if (path == null || path.equals(""))
					break;// Get out
				// Save fasta
				callbackComposite.getSelectedTabControl().setFile(new File(path));
				(new FileSaveAction(timeEditor)).run();
				callbackComposite.closeSelectedTabItem();
				break;
			case 1:// Save and don't save as new name
				(new FileSaveAction(timeEditor)).run();
				callbackComposite.closeSelectedTabItem();
				break;
			case 2: //If selected : Don't save the sequence
				callbackComposite.closeSelectedTabItem();
				break;
			default: // cancel save and don't close the tab
				throw new OperationCanceledException();
			}
		}
		//If the tab cannot be saved simply close it 
		else if (!callbackComposite.getSelectedTabControl().canSave())
		{
			callbackComposite.closeSelectedTabItem();
		}
	}
}
