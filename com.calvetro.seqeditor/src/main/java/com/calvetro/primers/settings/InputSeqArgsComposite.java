/*
 * Shows the source and length of an InputSeqArgs sequence and edits the name its results carry.
 * setObject fills both widgets with the args unbound, so filling the name field does not write
 * back.
 */
package com.calvetro.primers.settings;

import com.calvetro.primers.InputSeqArgs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Shows where an input sequence comes from and edits the name its primers are reported under.
 */
public class InputSeqArgsComposite extends Composite {
	private InputSeqArgs args;
	private final Label source;
	private final Text name;

	public InputSeqArgsComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE).setText("Sequence");
		source = new Label(this, SWT.NONE);
		source.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(this, SWT.NONE).setText("Name in the results");
		name = new Text(this, SWT.BORDER);
		name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		name.addListener(SWT.Modify, e -> {
			// A blank or whitespace-only name is ignored, so the args keep their last non-blank
			// name; the value is stored trimmed.
			if (args != null && !name.getText().trim().isEmpty())
				args.setSequenceName(name.getText().trim());
		});
	}

	public void setObject(InputSeqArgs args) {
		// Unbound while the name is filled in, because setText fires the Modify listener above.
		this.args = null;
		name.setText(args.getSequenceName());
		source.setText(args.getSourceSequenceName() + " (" + args.getInputSource().getSourceName() + ", "
				+ args.getInputSource().getSequence().length() + " bp)");
		this.args = args;
		// The source label's text length changes with each sequence, so the grid is laid out again
		// to size it.
		layout();
	}
}
