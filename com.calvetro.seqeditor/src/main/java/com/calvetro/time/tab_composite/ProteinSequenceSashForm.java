/*
 * A protein tab built on SequenceSashForm: it lays the loaded ProteinSequence out through a
 * ProteinSequenceView at LINE_WIDTH, masks residues with 'X', and answers false to translating,
 * geometry and orientation changes and ORF finding.
 */
package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.views.ProteinSequenceView;
import com.calvetro.seqeditor.editors.TimeSequence;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.swt.widgets.Composite;

/** An amino acid sequence tab. */
public class ProteinSequenceSashForm extends SequenceSashForm
{
	private final ProteinSequenceView view;

	public ProteinSequenceSashForm(TimeSequence timeSequence, TimeMainComposite callbackComposite, Composite parent, int style)
	{
		super(timeSequence, callbackComposite, parent, style);
		view = new ProteinSequenceView(getSequence(), LINE_WIDTH);
		// Comes after the view exists, as the base constructor asks, because refresh calls
		// updateView and getView, which both read this field.
		refresh(0);
	}

	@Override
	public ProteinSequence getSequence()
	{
		// The cast holds only while the loaded sequence is a ProteinSequence.
		return (ProteinSequence) timeSequence.getLoadedBioSequence();
	}

	@Override
	public ProteinSequenceView getView()
	{
		return view;
	}

	@Override
	protected void updateView()
	{
		view.updateAndTextSet();
	}

	@Override
	protected char maskResidue()
	{
		return 'X';
	}

	@Override
	public boolean canTranslate()
	{
		return false;
	}

	@Override
	public boolean canChangeGeometry()
	{
		return false;
	}

	@Override
	public boolean canChangeOrientation()
	{
		return false;
	}

	@Override
	public boolean canFindORFs()
	{
		return false;
	}
}
