package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.FilesToFolderDialog;
import com.calvetro.dbmanager.runnables.FileSortNaturalSequencesInfileRunnable;
import com.calvetro.dbmanager.runnables.FileSortWithFileSequencesInfileRunnable;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.seqeditor.jobs.SortSequencesByLengthRunnable;
import com.calvetro.seqeditor.jobs.SortSequencesJob;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Sequences > Filter and sort: sorts the records of FASTA files in the natural order of their
 * names, by the name before the first '_' (grouping its parts), in the order of a list of names, or
 * by length.
 */
public class SortFolderAction extends Action implements ActionFactory.IWorkbenchAction {

	public SortFolderAction() {
		setText("Sort sequences in fasta files");
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		new SortDialog(WorkspaceUtils.getShell()).open();
	}

	private static class SortDialog extends FilesToFolderDialog {

		private Button natural, prefix, list, longest, join, replace;
		private Text listFile;

		SortDialog(Shell parentShell) {
			super(parentShell, "Sort sequences", "Sort the records of FASTA files.");
		}

		@Override
		protected void createOptions(Composite parent) {
			natural = createChoice(parent, SWT.RADIO, "Natural order of the names (seq_2 before seq_10)", true);
			prefix = createChoice(parent, SWT.RADIO, "Natural order of the names before the first '_', parts grouped", false);
			list = createChoice(parent, SWT.RADIO, "Order of a list of names (one a line)", false);
			listFile = createFileField(parent, "Name list:", false);
			longest = createChoice(parent, SWT.RADIO, "Length, longest first", false);
			createChoice(parent, SWT.RADIO, "Length, shortest first", false);
			join = createChoice(parent, SWT.CHECK, "Join the parts of a sequence (name_1, name_2, ...) into one", false);
			replace = createChoice(parent, SWT.CHECK, "Replace the input files (natural and list orders)", false);
		}

		@Override
		protected Object createWork(File[] files, File outputFolder) {
			boolean sameFolder = inFolder(files, outputFolder);
			if (natural.getSelection()) {
				// It writes <name> into the output folder, or <base>_sort.<ext> beside the input
				// when given none: never over a file it is reading.
				FileSortNaturalSequencesInfileRunnable r = new FileSortNaturalSequencesInfileRunnable(files,
						sameFolder ? null : outputFolder, replace.getSelection());
				r.setJoinSequencesByIndex(join.getSelection());
				return r;
			}
			if (list.getSelection()) {
				File names = new File(listFile.getText().trim());
				if (!names.isFile()) {
					setErrorMessage("Choose the file with the list of names.");
					return null;
				}
				return new FileSortWithFileSequencesInfileRunnable(files, names, outputFolder, replace.getSelection());
			}
			// The prefix and length sorts write files named as their inputs.
			if (sameFolder) {
				setErrorMessage("This sort writes files named as the inputs: choose another output folder.");
				return null;
			}
			if (prefix.getSelection()) {
				return new SortSequencesJob("Sort sequences", paths(files), true, join.getSelection(),
						outputFolder.getPath());
			}
			return new SortSequencesByLengthRunnable(files, outputFolder, longest.getSelection()
					? SortSequencesByLengthRunnable.SORT_MODE_DESCENDING : SortSequencesByLengthRunnable.SORT_MODE_ASCENDING);
		}
	}
}
