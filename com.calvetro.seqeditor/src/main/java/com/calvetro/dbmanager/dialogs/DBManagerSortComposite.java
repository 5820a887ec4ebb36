/*
 * Single-file panel that reorders the sequences in the open TimeEditor for this file, by name or
 * by length. It starts no runnable and writes no file.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.seqeditor.editors.TimeEditor.SortBy;
import com.calvetro.seqeditor.editors.TimeEditor.SortDirection;
import com.calvetro.seqeditor.editors.TimeEditor.SortType;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Sorts the sequences of the editor that shows the file, by name or length. The new order is
 * written to the file when the editor is saved.
 */
public class DBManagerSortComposite extends SingleFileToolComposite
{
	private Button byLengthRadio;
	private Button alphanumericRadio;
	private Button descendingRadio;


	public DBManagerSortComposite(Composite parent, int style, File sequenceFile)
	{
		super(parent, style, sequenceFile, "Sort sequences");
		// Each createButtonRow returns the buttons of its row; only the second is kept, and the
		// first option applies whenever it is not selected.
		byLengthRadio = createButtonRow("Sort by:", SWT.RADIO, "Name", "Length")[1];
		alphanumericRadio = createButtonRow("Names:", SWT.RADIO, "Alphabetic", "Alphanumeric (seq_9 before seq_10)")[1];
		descendingRadio = createButtonRow("Order:", SWT.RADIO, "Ascending", "Descending")[1];
		createRunButtons();
	}


	@Override
	protected void run()
	{
		// Null when no open editor holds this file; nothing is sorted in that case.
		TimeEditor editor = getTimeEditor();
		if (editor == null)
		{
			setStatus("No open editor holds this file.");
			return;
		}
		// All three settings are always passed, so the name-ordering choice is sent even when
		// sorting by length.
		editor.doSort(byLengthRadio.getSelection() ? SortBy.SequenceLength : SortBy.SequenceName,
				alphanumericRadio.getSelection() ? SortType.AlphaNumeric : SortType.Aplha,
				descendingRadio.getSelection() ? SortDirection.Descending : SortDirection.Ascending);
		setStatus("Sequences sorted. Save the file to keep the new order.");
	}
}
