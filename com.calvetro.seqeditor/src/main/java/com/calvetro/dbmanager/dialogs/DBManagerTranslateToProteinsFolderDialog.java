package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.TranslateToProteinsRunnable;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * ORFs > Translate nucleotide sequences in fasta files: writes the translation of each sequence in
 * every chosen frame as <base>_translated<ext>.
 */
public class DBManagerTranslateToProteinsFolderDialog extends GeneticCodeFolderDialog {

	public DBManagerTranslateToProteinsFolderDialog(Shell parentShell) {
		super(parentShell, "Translate to proteins", "Translate the sequences of nucleotide FASTA files.", 1);
	}

	@Override
	protected Object createWork(File[] files, File outputFolder) {
		List<Integer> frames = getFrames();
		return frames == null ? null : new TranslateToProteinsRunnable(geneticCode, frames, files, outputFolder);
	}
}
