package com.calvetro.dbmanager.dialogs;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.midlelayer.IAnnotationViewer;
import com.calvetro.seqeditor.views.AnnotationManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Adjusts a feature's coordinates after edits of its sequence, in two steps. Opened with the
 * feature alone, it shows the feature and OK goes on to picking the new range in the sequence
 * tab. Opened with the picked range, it shows the old and the new coordinates, editable, and OK
 * sets them on the feature, which then no longer needs revising.
 */
public class EditAnnotationCoordinateDialog extends Dialog
{
	private AnnotationManager annotationManager;
	private SequenceFeature feature;
	private boolean withNewRange;
	private int newStart;
	private int newEnd;

	private Spinner startSpinner;
	private Spinner endSpinner;


	public EditAnnotationCoordinateDialog(Shell shell, AnnotationManager annotationManager, SequenceFeature feature)
	{
		super(shell);
		this.annotationManager = annotationManager;
		this.feature = feature;
	}


	public EditAnnotationCoordinateDialog(Shell shell, AnnotationManager annotationManager, SequenceFeature feature,
			int newStart, int newEnd)
	{
		this(shell, annotationManager, feature);
		this.withNewRange = true;
		this.newStart = newStart;
		this.newEnd = newEnd;
	}


	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Adjust feature coordinates");
	}


	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(withNewRange ? 3 : 2, false));

		addRow(area, "Feature:", feature.getAttribute("Feature"));
		addRow(area, "Sequence:", feature.getAttribute("SeqName"));
		addRow(area, "Strand:", feature.getAttribute("Strand"));
		if (!withNewRange)
		{
			addRow(area, "Start:", feature.getAttribute("Start"));
			addRow(area, "End:", feature.getAttribute("End"));
			Label hint = new Label(area, SWT.WRAP);
			hint.setText("Press OK, then select the new range of the feature in the sequence.");
			hint.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		}
		else
		{
			startSpinner = addCoordinateRow(area, "Start:", feature.getAttribute("Start"), newStart);
			endSpinner = addCoordinateRow(area, "End:", feature.getAttribute("End"), newEnd);
			ModifyListener rangeCheck = new ModifyListener()
			{
				@Override
				public void modifyText(ModifyEvent e)
				{
					getButton(OK).setEnabled(startSpinner.getSelection() <= endSpinner.getSelection());
				}
			};
			startSpinner.addModifyListener(rangeCheck);
			endSpinner.addModifyListener(rangeCheck);
		}
		return area;
	}


	/**
	 * A label and a value, the value spanning the rest of the row.
	 */
	private void addRow(Composite area, String name, Object value)
	{
		new Label(area, SWT.NONE).setText(name);
		Label valueLabel = new Label(area, SWT.NONE);
		valueLabel.setText(value == null ? "" : value.toString());
		valueLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, withNewRange ? 2 : 1, 1));
	}


	/**
	 * The name, the old value and a spinner holding the new one.
	 */
	private Spinner addCoordinateRow(Composite area, String name, Object oldValue, int value)
	{
		new Label(area, SWT.NONE).setText(name);
		new Label(area, SWT.NONE).setText(oldValue + "  \u2192");
		Spinner spinner = new Spinner(area, SWT.BORDER);
		spinner.setMaximum(Integer.MAX_VALUE);
		spinner.setMinimum(1);
		spinner.setSelection(value);
		return spinner;
	}


	@Override
	protected void okPressed()
	{
		if (withNewRange)
		{
			feature.setStart(startSpinner.getSelection());
			feature.setEnd(endSpinner.getSelection());
			annotationManager.getNeedRevised().remove(feature);
			IAnnotationViewer annotationView = (IAnnotationViewer) WorkspaceUtils.findView(IAnnotationViewer.ID);
			if (annotationView != null)
			{
				annotationView.getAnnotationTable().refresh();
			}
		}
		super.okPressed();
	}
}
