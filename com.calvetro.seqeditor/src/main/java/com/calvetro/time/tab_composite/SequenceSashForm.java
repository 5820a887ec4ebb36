package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.views.SequenceView;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.seqeditor.editors.TimeSequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.ITimeTabsEditor;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.annotations_composite.AnnotationsComposite;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A sequence tab: the sequence laid out by a SequenceView in a text above, the annotation tabs
 * below. Only the residue rows can be edited, and only while the tab is unlocked; each edit goes
 * to the sequence itself, to the undo history and, as an insertion or deletion, to the editor so
 * the annotations shift.
 */
public abstract class SequenceSashForm extends BioSequenceSashForm
{
	/** Characters per line of the text: 60 residues after the position column. */
	protected static final int LINE_WIDTH = SequenceView.PREFIX + 60;

	private record Edit(int position, String removed, String inserted) {}

	protected final ITimeTabsEditor editor;
	protected final Composite top;
	protected final StyledText text;
	private final Deque<Edit> undoEdits = new ArrayDeque<Edit>();
	private final Deque<Edit> redoEdits = new ArrayDeque<Edit>();
	private boolean locked = true;
	private boolean updating;
	private TimeEditor.ICallBack rangeCallBack;

	/** The subclass makes its view and then calls refresh(0). */
	public SequenceSashForm(TimeSequence timeSequence, TimeMainComposite callbackComposite, Composite parent, int style)
	{
		super(timeSequence, callbackComposite, parent, style | SWT.VERTICAL);
		this.callbackComposite = callbackComposite;
		this.editor = callbackComposite.getTimeEditor();

		top = new Composite(this, SWT.NONE);
		top.setLayout(new GridLayout(1, false));
		text = new StyledText(top, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		text.setFont(JFaceResources.getTextFont());
		text.addVerifyListener(this::verify);
		text.addVerifyKeyListener(e -> {
			if (rangeCallBack != null && (e.character == SWT.CR || e.character == SWT.ESC))
			{
				e.doit = false;
				finishRange(e.character == SWT.CR);
			}
		});
		text.addCaretListener(e -> {
			int position = getView().residuePosition(e.caretOffset);
			editor.updatePositionStatus(position < 0 ? null : "Position: " + (position + 1));
		});
		// Cut, copy and paste come from the editor's shortcuts, which go through this tab's methods.
		for (char key : new char[] { 'x', 'c', 'v' })
			text.setKeyBinding(SWT.MOD1 | key, SWT.NULL);
		for (KeyListener kl : callbackComposite.keyboardShortcutKeyListeners())
			text.addKeyListener(kl);

		annotationsComposite = new AnnotationsComposite(this, SWT.NONE, this, callbackComposite);
		setWeights(new int[] { 70, 30 });
		// The annotations pane shows once a tab is added to it.
		setMaximizedControl(top);
	}

	public abstract SequenceView getView();

	/** Lays the view out again after the sequence or the rows shown changed. */
	protected abstract void updateView();

	/** The residue that masks another. */
	protected abstract char maskResidue();

	/** Shows the sequence again, with the caret at the residue position. */
	protected void refresh(int caretPosition)
	{
		updateView();
		int topIndex = text.getTopIndex();
		updating = true;
		text.setText(getView().getText());
		updating = false;
		text.setTopIndex(topIndex);
		text.setCaretOffset(getView().textOffset(caretPosition));
	}

	private void verify(VerifyEvent e)
	{
		if (updating)
			return;
		e.doit = false;
		if (locked)
		{
			callbackComposite.setStatusMessage("The sequence is locked: unlock it to edit.");
			return;
		}
		int from = getView().residuePosition(e.start);
		int to = getView().residuePosition(e.end);
		if (from >= 0 && to >= 0)
			edit(from, to, e.text);
	}

	/** Replaces the residues from..to by the text without blanks and digits, if it is valid. */
	private void edit(int from, int to, String newText)
	{
		String inserted = newText.replaceAll("[\\s\\d]", "");
		BioSequence check = getSequence().getSubsequence(0, 0);
		check.getSequenceStringBuilder().append(inserted);
		try
		{
			check.checkResidues();
		}
		catch (InvalidSequenceCharacterException exception)
		{
			callbackComposite.setStatusMessage(exception.getMessage());
			return;
		}
		Edit edit = apply(from, to, inserted);
		if (edit != null)
		{
			undoEdits.push(edit);
			redoEdits.clear();
		}
	}

	/**
	 * Replaces the residues and reports a change of length to the editor, as a deletion and an
	 * insertion at the position. Returns the edit done, or null if there was none.
	 */
	private Edit apply(int from, int to, String inserted)
	{
		StringBuilder residues = getSequence().getSequenceStringBuilder();
		String removed = residues.substring(from, to);
		if (removed.isEmpty() && inserted.isEmpty())
			return null;
		residues.replace(from, to, inserted);
		if (removed.length() != inserted.length())
		{
			if (!removed.isEmpty())
				editor.deletionEvent(timeSequence, from, removed);
			if (!inserted.isEmpty())
				editor.insertionEvent(timeSequence, from, inserted);
		}
		editor.setAsModified();
		refresh(from + inserted.length());
		return new Edit(from, removed, inserted);
	}

	/** The residue positions of the text selection, or null when an end is outside the residue rows. */
	private int[] selectedResidues()
	{
		int from = getView().residuePosition(text.getSelection().x);
		int to = getView().residuePosition(text.getSelection().y);
		return from < 0 || to < 0 ? null : new int[] { from, to };
	}

	/** Highlights the annotations' ranges and selects the first one. */
	@Override
	public void select(List<Annotation> annotationList)
	{
		text.setStyleRanges(new StyleRange[0]);
		for (Annotation a : annotationList)
			color(a, getDisplay().getSystemColor(SWT.COLOR_YELLOW));
		if (!annotationList.isEmpty())
			text.setSelection(getView().textOffset(annotationList.get(0).normalizedStart()),
					getView().textOffset(annotationList.get(0).normalizedEnd()));
	}

	/** Draws the annotation's residues on the background colour, over any colour they had. */
	public void color(Annotation a, Color background)
	{
		int perLine = getView().getResiduesPerLine();
		for (int p = a.normalizedStart(); p < a.normalizedEnd(); p = (p / perLine + 1) * perLine)
		{
			int end = Math.min(a.normalizedEnd(), (p / perLine + 1) * perLine);
			text.setStyleRange(new StyleRange(getView().textOffset(p), end - p, null, background));
		}
	}

	/** Replaces the annotation's residues by the mask residue; the length does not change. */
	public void mask(Annotation annotation)
	{
		char[] mask = new char[annotation.normalizedEnd() - annotation.normalizedStart()];
		Arrays.fill(mask, maskResidue());
		Edit edit = apply(annotation.normalizedStart(), annotation.normalizedEnd(), new String(mask));
		if (edit != null)
		{
			undoEdits.push(edit);
			redoEdits.clear();
		}
	}

	/**
	 * Shows the annotation and lets the user select its new range; Enter hands the range, 1-based
	 * and inclusive, to the callback, and Esc gives up.
	 */
	public void pickRange(Annotation annotation, TimeEditor.ICallBack callBack)
	{
		select(List.of(annotation));
		rangeCallBack = callBack;
		text.setFocus();
		callbackComposite.setStatusMessage("Select the new range and press Enter (Esc cancels).");
	}

	private void finishRange(boolean accept)
	{
		TimeEditor.ICallBack callBack = rangeCallBack;
		rangeCallBack = null;
		int[] range = selectedResidues();
		callbackComposite.setStatusMessage("");
		if (accept && range != null && range[1] > range[0])
			callBack.finishEdits(range[0] + 1, range[1]);
	}

	@Override
	public String getDescription()
	{
		return getSequence().getDescription();
	}

	@Override
	public AnnotationsComposite getAnnotationsComposite()
	{
		return annotationsComposite;
	}

	@Override
	public boolean canShowAnnotationSet(String annotationSetName)
	{
		return callbackComposite.getTimeEditor().getAnnotationManager().isSeqHasAnnotation(timeSequence.getSequenceName(),
				annotationSetName);
	}

	@Override
	public boolean canSave()
	{
		return true;
	}

	@Override
	public boolean canSaveAs()
	{
		return true;
	}

	@Override
	public boolean canUndo()
	{
		return !locked && !undoEdits.isEmpty();
	}

	@Override
	public void undo()
	{
		Edit edit = undoEdits.pop();
		redoEdits.push(apply(edit.position(), edit.position() + edit.inserted().length(), edit.removed()));
	}

	@Override
	public boolean canRedo()
	{
		return !locked && !redoEdits.isEmpty();
	}

	@Override
	public void redo()
	{
		Edit edit = redoEdits.pop();
		undoEdits.push(apply(edit.position(), edit.position() + edit.inserted().length(), edit.removed()));
	}

	@Override
	public boolean canCut()
	{
		return !locked && selectedResidues() != null && text.getSelectionCount() > 0;
	}

	@Override
	public void cut()
	{
		int[] range = selectedResidues();
		copy();
		edit(range[0], range[1], "");
	}

	@Override
	public boolean canCopy()
	{
		return text.getSelectionCount() > 0;
	}

	/** Copies the selected residues, or the selected text when it is not within the residue rows. */
	@Override
	public void copy()
	{
		int[] range = selectedResidues();
		String selected = range == null ? text.getSelectionText()
				: getSequence().getSequenceStringBuilder().substring(range[0], range[1]);
		Clipboard clipboard = new Clipboard(getDisplay());
		clipboard.setContents(new Object[] { selected }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	@Override
	public boolean canPaste()
	{
		return !locked && selectedResidues() != null;
	}

	@Override
	public void paste()
	{
		Clipboard clipboard = new Clipboard(getDisplay());
		String pasted = (String) clipboard.getContents(TextTransfer.getInstance());
		clipboard.dispose();
		int[] range = selectedResidues();
		if (pasted != null && range != null)
			edit(range[0], range[1], pasted);
	}

	@Override
	public void deleteSelection()
	{
		if (canCut())
			edit(selectedResidues()[0], selectedResidues()[1], "");
	}

	@Override
	public boolean canLockUnlock()
	{
		return true;
	}

	@Override
	public boolean isLocked()
	{
		return locked;
	}

	@Override
	public void switchLock()
	{
		locked = !locked;
		editor.updateLockedStatus(locked);
	}

	@Override
	public boolean canFindMotifs()
	{
		return true;
	}
}
