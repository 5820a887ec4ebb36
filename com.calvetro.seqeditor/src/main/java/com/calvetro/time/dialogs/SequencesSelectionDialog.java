/*
 * Shows a two-level check tree: each open TimeEditor with its sequences under it, with the calling
 * composite's editor placed first. A selection listener copies an editor's check state to its
 * sequences. okPressed walks the tree and copies each checked sequence's names and text into a
 * SelectedSequence. Only when every read succeeds does it replace selection and close the dialog.
 * tree is created in createDialogArea, which runs before the user can press OK.
 */
package com.calvetro.time.dialogs;

import com.calvetro.midlelayer.ITimeSequence;
import com.calvetro.primers.IInputSequenceSource;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Picks sequences from the open sequence editors: a checkable tree of the editors, the caller's
 * first, and their sequences. getSelection holds the checked sequences after OK and is empty
 * otherwise.
 */
public class SequencesSelectionDialog extends Dialog
{
	private TimeMainComposite callbackComposite;
	private Tree tree;
	/**
	 * Replaced as a whole only after all checked sequences were read, so it never holds a partial
	 * list.
	 */
	private List<IInputSequenceSource> selection = new ArrayList<IInputSequenceSource>();


	public SequencesSelectionDialog(Shell parentShell, TimeMainComposite callbackComposite)
	{
		super(parentShell);
		// RESIZE is added to the default shell style. The tree's GridData grabs the extra space
		// when the user enlarges the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.callbackComposite = callbackComposite;
	}


	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Select sequences");
	}


	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		tree = new Tree(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeData.widthHint = 400;
		treeData.heightHint = 300;
		tree.setLayoutData(treeData);

		// Works on a copy so the remove and insert do not touch the list getOpened returned.
		// Remove then add(0) puts the caller's editor first and only once: [A, B, C] with caller B
		// becomes [B, A, C].
		List<TimeEditor> editors = new ArrayList<TimeEditor>(TimeEditor.getOpened());
		editors.remove(callbackComposite.getTimeEditor());
		editors.add(0, callbackComposite.getTimeEditor());
		for (TimeEditor editor : editors)
		{
			TreeItem editorItem = new TreeItem(tree, SWT.NONE);
			editorItem.setText(editor.getEditorInput().getName());
			for (ITimeSequence sequence : editor.getSequences())
			{
				TreeItem sequenceItem = new TreeItem(editorItem, SWT.NONE);
				sequenceItem.setText(sequence.getSequenceName());
				// The sequence stored here is what okPressed reads back. Editor items carry no
				// data and are told apart by having no parent item.
				sequenceItem.setData(sequence);
			}
			editorItem.setExpanded(true);
		}

		// Checking an editor checks all its sequences.
		tree.addListener(SWT.Selection, (Event event) -> {
			// detail == SWT.CHECK separates check box toggles from plain row selection. Only
			// top-level items pass their state down; checking a sequence leaves its editor's box
			// unchanged.
			if (event.detail == SWT.CHECK && ((TreeItem) event.item).getParentItem() == null)
			{
				TreeItem editorItem = (TreeItem) event.item;
				for (TreeItem sequenceItem : editorItem.getItems())
				{
					sequenceItem.setChecked(editorItem.getChecked());
				}
			}
		});
		return area;
	}


	/**
	 * Reads the checked sequences; one that cannot be read is reported and keeps the dialog open.
	 */
	@Override
	protected void okPressed()
	{
		// Collected in a local list so a failed read leaves selection untouched.
		List<IInputSequenceSource> checked = new ArrayList<IInputSequenceSource>();
		for (TreeItem editorItem : tree.getItems())
		{
			for (TreeItem sequenceItem : editorItem.getItems())
			{
				if (!sequenceItem.getChecked())
				{
					continue;
				}
				ITimeSequence sequence = (ITimeSequence) sequenceItem.getData();
				try
				{
					// The editor item's text becomes the source name. The sequence text is turned
					// into a String at this moment.
					checked.add(new SelectedSequence(editorItem.getText(), sequence.getSequenceName(),
							sequence.getBioSequence().toString()));
				}
				catch (Exception exception)
				{
					MessageDialog.openError(getShell(), "Error: Reading sequence",
							"The sequence " + sequence.getSequenceName() + " could not be read.\n" + exception.getMessage());
					// Returning without super.okPressed keeps the dialog open with its checks.
					// Sequences already read in this pass are dropped.
					return;
				}
			}
		}
		selection = checked;
		// selection is set before super.okPressed closes the dialog, so it is ready once open
		// returns.
		super.okPressed();
	}


	/**
	 * The sequences checked when OK was pressed; empty after Cancel, never null.
	 */
	public Collection<IInputSequenceSource> getSelection()
	{
		return selection;
	}


	/**
	 * An immutable holder of the three strings taken when OK was pressed.
	 */
	private static class SelectedSequence implements IInputSequenceSource
	{
		private final String sourceName;
		private final String sequenceName;
		private final String sequence;


		SelectedSequence(String sourceName, String sequenceName, String sequence)
		{
			this.sourceName = sourceName;
			this.sequenceName = sequenceName;
			this.sequence = sequence;
		}


		@Override
		public String getSourceName()
		{
			return sourceName;
		}


		@Override
		public String getSequenceName()
		{
			return sequenceName;
		}


		@Override
		public String getSequence()
		{
			return sequence;
		}
	}
}
