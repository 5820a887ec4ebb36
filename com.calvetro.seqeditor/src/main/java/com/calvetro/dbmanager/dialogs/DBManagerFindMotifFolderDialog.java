/*
 * Dialog that collects motifs, two flags and an output mode, then builds one FindMotifsRunnable
 * over all the chosen files. createWork rejects an empty motif list and, when regular expressions
 * are on, any motif that fails to compile. getReport receives the work back and reads its count of
 * matching sequences.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.FindMotifsRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Motifs > Find motifs in fasta files: writes, per file, the records that hold a motif, those
 * records with the motifs cut out (<base>_motifs<ext>), or a report of where each motif is
 * (<base>_motifs.tsv).
 */
public class DBManagerFindMotifFolderDialog extends FilesToFolderDialog {

	private Text motifs;
	private Button regexp;
	private Button fastq;
	/**
	 * The order of the radios defines the mode numbers 1 to 3 passed to the runnable.
	 */
	private Button[] modes;

	public DBManagerFindMotifFolderDialog(Shell parentShell) {
		super(parentShell, "Find motifs", "Find motifs in the sequences of FASTA or FASTQ files.");
	}

	@Override
	protected void createOptions(Composite parent) {
		new Label(parent, SWT.NONE).setText("Motifs (one a line):");
		motifs = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.heightHint = 3 * motifs.getLineHeight();
		motifs.setLayoutData(gd);
		new Label(parent, SWT.NONE);
		regexp = createChoice(parent, SWT.CHECK, "Regular expressions", false);
		fastq = createChoice(parent, SWT.CHECK, "FASTQ input", false);
		modes = new Button[] { createChoice(parent, SWT.RADIO, "Write the matching records", true),
				createChoice(parent, SWT.RADIO, "Write the matching records with the motifs removed", false),
				createChoice(parent, SWT.RADIO, "Write a report of the motif positions (.tsv)", false) };
	}

	@Override
	protected Object createWork(File[] files, File outputFolder) {
		List<String> list = new ArrayList<String>();
		// \R splits on \n, \r\n or \r, so pasted text works on any platform; lines are trimmed and
		// blank ones dropped.
		for (String line : motifs.getText().split("\\R"))
			if (!line.trim().isEmpty())
				list.add(line.trim());
		if (list.isEmpty()) {
			setErrorMessage("Enter at least one motif.");
			return null;
		}
		if (regexp.getSelection()) {
			try {
				// Compilation stops at the first invalid motif, and e.getPattern() names that
				// motif in the message.
				for (String m : list)
					Pattern.compile(m);
			} catch (PatternSyntaxException e) {
				setErrorMessage("Not a regular expression: " + e.getPattern());
				return null;
			}
		}
		// Starts at 1 as a fallback; selecting the third radio gives mode 3.
		int mode = 1;
		for (int i = 0; i < modes.length; i++)
			if (modes[i].getSelection())
				mode = i + 1;
		return new FindMotifsRunnable(files, outputFolder, list, regexp.getSelection(), fastq.getSelection(), mode);
	}

	@Override
	protected String getReport(Object work) {
		// The cast holds only when the object passed in is the FindMotifsRunnable returned by
		// createWork.
		return "Sequences holding a motif: " + ((FindMotifsRunnable) work).getCountMatchingSequences();
	}
}
