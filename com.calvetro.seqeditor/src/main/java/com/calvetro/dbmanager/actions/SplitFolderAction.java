/*
 * Menu action whose dialog turns the chosen split option into one split job, or a list of jobs,
 * for the FilesToFolderDialog base to run on the selected files. createOptions lays out each radio
 * followed by its parameter widgets. createWork reads those widgets at confirmation time, checks
 * only what the chosen split needs, and returns the work, or null after setting an error message.
 * The radios are tested in a fixed order, and the CSV extraction is the fall-through when none of
 * the other five is selected.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.FilesToFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.extractSequencesWithCSV.ExtractSequencesWithCSV;
import com.calvetro.seqeditor.jobs.SplitBlockFilesJob;
import com.calvetro.seqeditor.jobs.SplitByCsvFileJob;
import com.calvetro.seqeditor.jobs.SplitByLengthJob;
import com.calvetro.seqeditor.jobs.SplitByNPercentJob;
import com.calvetro.seqeditor.jobs.SplitSubsetFilesJob;
import com.calvetro.seqeditor.jobs.SplitTermFilesJob;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Sequences > Split sequence files: splits FASTA files into blocks of sequences, by length, by
 * their share of N, by terms in the names, into a range of sequences (sub-alignment), or extracts
 * the sequences named in a CSV column.
 */
public class SplitFolderAction extends Action implements ActionFactory.IWorkbenchAction {

	public SplitFolderAction() {
		setText("Split sequence files");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		// Builds a fresh dialog on every run, parented to the workbench shell.
		new SplitDialog(WorkspaceUtils.getShell()).open();
	}

	private static class SplitDialog extends FilesToFolderDialog {

		/**
		 * The sixth radio, for the CSV extraction, is not kept: createWork reaches that branch
		 * when none of these five is selected.
		 */
		private Button blocks, length, nPercent, terms, subset;
		/**
		 * column is 1-based in the dialog and passed on 0-based; the spinner's minimum of 1 keeps
		 * that index from going negative.
		 */
		private Spinner blockSize, lengthValue, percentValue, from, count, column;
		private Combo lengthMode, percentMode;
		private Text termsText, csvFile, delimiter;
		/**
		 * Both checkboxes affect only the CSV extraction and are ignored by every other split.
		 */
		private Button single, nonMatching;

		SplitDialog(Shell parentShell) {
			super(parentShell, "Split sequence files", "Split or filter the records of FASTA files.");
		}

		@Override
		protected void createOptions(Composite parent) {
			blocks = createChoice(parent, SWT.RADIO, "Blocks of sequences", true);
			// The minimum of 1 means a block can never hold zero sequences.
			blockSize = createSpinner(parent, "Sequences per file:", 1, Integer.MAX_VALUE, 100);
			length = createChoice(parent, SWT.RADIO, "By length: the matching ones keep the file name, the others go to <base>_nomatch.fasta", false);
			lengthValue = createSpinner(parent, "Length:", 0, Integer.MAX_VALUE, 1000);
			// The item order must match the modes array in createWork, which is indexed by the
			// selected item.
			lengthMode = combo(parent, "equal to", "longer than", "shorter than");
			nPercent = createChoice(parent, SWT.RADIO, "By percentage of N: as by length", false);
			percentValue = createSpinner(parent, "N percentage:", 0, 100, 10);
			// createWork maps index 0 to COM_GT and any other index to COM_LT.
			percentMode = combo(parent, "more than", "at most");
			terms = createChoice(parent, SWT.RADIO, "By terms in the names: <base>_<term>.fasta and <base>_nomatch.fasta", false);
			new Label(parent, SWT.NONE).setText("Terms (comma-separated):");
			termsText = new Text(parent, SWT.BORDER);
			termsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			subset = createChoice(parent, SWT.RADIO, "Sub-alignment: a range of sequences into <base>_sub.<ext>", false);
			from = createSpinner(parent, "From sequence:", 1, Integer.MAX_VALUE, 1);
			count = createSpinner(parent, "Number of sequences:", 1, Integer.MAX_VALUE, 10);
			createChoice(parent, SWT.RADIO, "The sequences named in a CSV column", false);
			csvFile = createFileField(parent, "CSV file:", false);
			column = createSpinner(parent, "Column:", 1, 1000, 1);
			new Label(parent, SWT.NONE).setText("Delimiter:");
			delimiter = new Text(parent, SWT.BORDER);
			delimiter.setText(",");
			GridData gd = new GridData();
			gd.widthHint = 40;
			delimiter.setLayoutData(gd);
			new Label(parent, SWT.NONE);
			single = createChoice(parent, SWT.CHECK, "One file per sequence", false);
			nonMatching = createChoice(parent, SWT.CHECK, "Also write the sequences not listed", false);
		}

		/**
		 * Must be called right after createSpinner, because it disposes whatever child was added
		 * last; called anywhere else, it would remove the wrong widget or fail the Label cast.
		 * Selecting item 0 ensures getSelectionIndex is never -1.
		 */
		private static Combo combo(Composite parent, String... items) {
			// Replaces the empty third column that createSpinner has just added.
			Label filler = (Label) parent.getChildren()[parent.getChildren().length - 1];
			filler.dispose();
			Combo c = new Combo(parent, SWT.READ_ONLY);
			c.setItems(items);
			c.select(0);
			return c;
		}

		@Override
		protected Object createWork(File[] files, File outputFolder) {
			String[] paths = paths(files);
			String out = outputFolder.getPath();
			// This check comes before any job is built, so neither split starts writing over a
			// file named as an input in the folder it is reading.
			if ((length.getSelection() || nPercent.getSelection()) && inFolder(files, outputFolder)) {
				setErrorMessage("This split writes files named as the inputs: choose another output folder.");
				return null;
			}
			if (blocks.getSelection())
				return new SplitBlockFilesJob("Split sequences", paths, blockSize.getSelection(), out);
			if (length.getSelection()) {
				// Indexed by the combo's selection: "longer than" is item 1 and gives COM_GT.
				short[] modes = { SplitByLengthJob.COM_EQ, SplitByLengthJob.COM_GT, SplitByLengthJob.COM_LT };
				return new SplitByLengthJob(paths, lengthValue.getSelection(), modes[lengthMode.getSelectionIndex()], out);
			}
			if (nPercent.getSelection())
				return new SplitByNPercentJob(paths, percentValue.getSelection(), percentMode.getSelectionIndex() == 0
						? SplitByNPercentJob.COM_GT : SplitByNPercentJob.COM_LT, out);
			// Terms are split on commas and newlines, then trimmed, and blanks are dropped, so "a,
			// ,b" yields a and b; duplicates are kept.
			if (terms.getSelection()) {
				List<String> list = new ArrayList<String>();
				for (String t : termsText.getText().split("[,\\n]"))
					if (!t.trim().isEmpty())
						list.add(t.trim());
				if (list.isEmpty()) {
					setErrorMessage("Enter at least one term.");
					return null;
				}
				return new SplitTermFilesJob("Split sequences", paths, list.toArray(new String[list.size()]), out);
			}
			if (subset.getSelection()) {
				// Each file gets its own job because every job writes a single named file, so this
				// branch returns a List instead of one job. For example, reads.fa gives
				// reads_sub.fa, while a name without an extension ends in a bare dot.
				List<Job> jobs = new ArrayList<Job>();
				for (File f : files)
					jobs.add(new SplitSubsetFilesJob("Sub-alignment", new String[] { f.getAbsolutePath() },
							from.getSelection(), count.getSelection(), new File(outputFolder, FilenameUtils.getBaseName(
									f.getName()) + "_sub." + FilenameUtils.getExtension(f.getName())).getPath()));
				return jobs;
			}
			File csv = new File(csvFile.getText().trim());
			// The delimiter is not trimmed, so a single space is accepted; only an empty delimiter
			// is rejected.
			if (!csv.isFile() || delimiter.getText().isEmpty()) {
				setErrorMessage("Choose the CSV file and its delimiter.");
				return null;
			}
			// The dialog's column 1 becomes index 0.
			return new SplitByCsvFileJob(paths, csv, column.getSelection() - 1, null,
					single.getSelection() ? ExtractSequencesWithCSV.MODE_SINGLE : ExtractSequencesWithCSV.MODE_JOINED,
					nonMatching.getSelection(), null, null, delimiter.getText(), outputFolder);
		}
	}
}
