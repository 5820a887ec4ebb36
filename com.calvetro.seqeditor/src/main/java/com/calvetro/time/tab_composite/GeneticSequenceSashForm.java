/*
 * Builds a GeneticSequenceView of the loaded sequence with the standard genetic code. A row of
 * check boxes is placed above the text widget, one for each view row from COMPLEMENT on. Toggling
 * a box enables or disables that row and redraws, keeping the residue under the caret. updateView
 * rebuilds the same view object, and each capability query returns true.
 */
package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.seqeditor.editors.TimeSequence;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A DNA or RNA sequence tab, with the strands and reading frames of the standard genetic code,
 * each row shown or hidden by a check box above the sequence.
 */
public class GeneticSequenceSashForm extends SequenceSashForm
{
	/**
	 * One instance is passed to both the view constructor and updateView, so the first build and
	 * later rebuilds translate alike.
	 */
	private final GeneticCode geneticCode = GeneticCode.standardGeneticCode();
	private final GeneticSequenceView view;

	public GeneticSequenceSashForm(TimeSequence timeSequence, TimeMainComposite callbackComposite, Composite parent, int style)
	{
		super(timeSequence, callbackComposite, parent, style);
		// Built after super returns, since it reads the sequence through getSequence.
		view = new GeneticSequenceView(getSequence(), geneticCode, LINE_WIDTH, new NullProgressMonitor());

		Composite rows = new Composite(top, SWT.NONE);
		rows.setLayout(new RowLayout());
		// Places the box row before the text widget among top's children.
		rows.moveAbove(text);
		// Rows before COMPLEMENT get no box.
		for (int r = GeneticSequenceView.COMPLEMENT; r < GeneticSequenceView.ROW_NAMES.length; r++)
		{
			final int row = r;
			Button check = new Button(rows, SWT.CHECK);
			check.setText(GeneticSequenceView.ROW_NAMES[row]);
			check.setSelection(view.isRowEnabled(row));
			check.addListener(SWT.Selection, e -> {
				view.setRowEnabled(row, check.getSelection());
				// The caret offset is converted to a residue because toggling rows changes the
				// text layout. Math.max turns a negative result such as -1 into 0.
				int caret = view.residuePosition(text.getCaretOffset());
				refresh(Math.max(0, caret));
			});
		}
		// First drawing, from residue 0, once the boxes exist.
		refresh(0);
	}

	/** A DNASequence or an RNASequence. */
	@Override
	public BioSequence getSequence()
	{
		return timeSequence.getLoadedBioSequence();
	}

	public GeneticCode getGeneticCode()
	{
		return geneticCode;
	}

	@Override
	public GeneticSequenceView getView()
	{
		return view;
	}

	@Override
	protected void updateView()
	{
		// Updates the view in place, so the listeners' captured view stays current.
		view.updateView(getSequence(), geneticCode, new NullProgressMonitor());
	}

	@Override
	protected char maskResidue()
	{
		return 'N';
	}

	@Override
	public boolean canTranslate()
	{
		return true;
	}

	@Override
	public boolean canChangeGeometry()
	{
		return true;
	}

	@Override
	public boolean canChangeOrientation()
	{
		return true;
	}

	@Override
	public boolean canFindORFs()
	{
		return true;
	}
}
