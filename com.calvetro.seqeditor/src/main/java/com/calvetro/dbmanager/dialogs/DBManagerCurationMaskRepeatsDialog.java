package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.SplitByNBasePercentRunnable;

import java.io.File;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Sequences > Remove/mask sequences: the sequences in which a nucleotide (one letter) or a motif (a
 * regular expression) takes at least the given percentage are removed or masked with N; the kept
 * and masked ones of each file go to <base>_matching.<ext>, the removed ones, on request, to
 * <base>_non_matching.<ext>.
 */
public class DBManagerCurationMaskRepeatsDialog extends FilesToFolderDialog {

	private Text motif;
	private Spinner percentage;
	private Button mask;
	private Button removed;

	public DBManagerCurationMaskRepeatsDialog(Shell parentShell) {
		super(parentShell, "Remove/mask sequences",
				"Remove or mask the sequences rich in a nucleotide or a motif.");
	}

	@Override
	protected void createOptions(Composite parent) {
		new Label(parent, SWT.NONE).setText("Nucleotide or motif:");
		motif = new Text(parent, SWT.BORDER);
		motif.setText("N");
		motif.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(parent, SWT.NONE);
		percentage = createSpinner(parent, "Percentage (at least):", 0, 100, 50);
		createChoice(parent, SWT.RADIO, "Remove those sequences", true);
		mask = createChoice(parent, SWT.RADIO, "Mask them with N", false);
		removed = createChoice(parent, SWT.CHECK, "Also write the removed sequences (<base>_non_matching.<ext>)", false);
	}

	@Override
	protected Object createWork(File[] files, File outputFolder) {
		String m = motif.getText().trim();
		if (m.isEmpty()) {
			setErrorMessage("Enter a nucleotide or a motif.");
			return null;
		}
		try {
			Pattern.compile(m);
		} catch (PatternSyntaxException e) {
			setErrorMessage("Not a regular expression: " + m);
			return null;
		}
		return new SplitByNBasePercentRunnable(files, outputFolder, m, percentage.getSelection(),
				mask.getSelection() ? SplitByNBasePercentRunnable.OPERATION_MASK
						: SplitByNBasePercentRunnable.OPERATION_REMOVE,
				removed.getSelection() ? SplitByNBasePercentRunnable.EXPORT_BOTH
						: SplitByNBasePercentRunnable.EXPORT_MATCHING, false);
	}
}
