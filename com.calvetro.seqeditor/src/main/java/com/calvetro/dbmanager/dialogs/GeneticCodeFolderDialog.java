/*
 * Base for batch dialogs that adds a genetic code row and six frame check boxes under the output
 * folder of FilesToFolderDialog. The code starts as the standard one, and Edit... replaces it.
 * Subclasses read geneticCode and call getFrames from createWork, after createOptions has built
 * the checks.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.time.menutoolbar.sequence.TranslateDialogCodeEditorDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A batch dialog that also takes a genetic code, which Edit... changes, loads or saves through the
 * genetic code editor, and the reading frames +1, +2, +3, -1, -2, -3.
 */
public abstract class GeneticCodeFolderDialog extends FilesToFolderDialog {

	/**
	 * Protected so that subclasses can read it in createWork; it is replaced only when the editor
	 * returns a code.
	 */
	protected GeneticCode geneticCode = GeneticCode.standardGeneticCode();
	private final List<Button> frameChecks = new ArrayList<Button>();
	private final int checkedFrames;

	/**
	 * @param checkedFrames how many frames are checked at first, from +1 on
	 */
	protected GeneticCodeFolderDialog(Shell parentShell, String title, String message, int checkedFrames) {
		super(parentShell, title, message);
		this.checkedFrames = checkedFrames;
	}

	@Override
	protected void createOptions(Composite parent) {
		new Label(parent, SWT.NONE).setText("Genetic code:");
		Label code = new Label(parent, SWT.NONE);
		code.setText(geneticCode.getDescription());
		code.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button edit = new Button(parent, SWT.PUSH);
		edit.setText("Edit...");
		edit.addListener(SWT.Selection, e -> {
			// openCode gives null on cancel, which keeps the current code and label.
			GeneticCode edited = new TranslateDialogCodeEditorDialog(getShell(), geneticCode).openCode();
			if (edited != null) {
				geneticCode = edited;
				code.setText(edited.getDescription());
			}
		});

		new Label(parent, SWT.NONE).setText("Frames:");
		Composite frames = new Composite(parent, SWT.NONE);
		frames.setLayout(new RowLayout());
		frames.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		int[] values = { 1, 2, 3, -1, -2, -3 };
		for (int i = 0; i < values.length; i++) {
			Button b = new Button(frames, SWT.CHECK);
			b.setText((values[i] > 0 ? "+" : "") + values[i]);
			// The frame number is stored as an Integer and read back by getFrames, so the sign in
			// the label is never parsed.
			b.setData(values[i]);
			// With checkedFrames 3, the frames +1, +2 and +3 start checked; 6 or more checks all
			// of them, and 0 checks none.
			b.setSelection(i < checkedFrames);
			frameChecks.add(b);
		}
	}

	/**
	 * The checked frames; when none is, sets the error message and returns null.
	 */
	protected List<Integer> getFrames() {
		List<Integer> frames = new ArrayList<Integer>();
		for (Button b : frameChecks)
			if (b.getSelection())
				frames.add((Integer) b.getData());
		if (frames.isEmpty()) {
			setErrorMessage("Choose at least one frame.");
			// A null result lets createWork return null at once, which keeps the dialog open with
			// this message.
			return null;
		}
		return frames;
	}
}
