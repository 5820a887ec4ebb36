/*
 * Offers two file lists, one for the primers' non-target library and one for the probes'. Each
 * list has Add and Remove buttons. After every change, the list's whole content is rebuilt into an
 * ExtFastaSource and stored on the bound InputSeqArgs through a setter lambda. setObject binds the
 * args and fills both lists from their current libraries.
 */
package com.calvetro.primers.settings;

import com.calvetro.primers.ExtFastaSource;
import com.calvetro.primers.InputSeqArgs;
import com.calvetro.primers.SeqLibSource;

import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Chooses the FASTA files of sequences that the primers, and the probes, must not prime on
 * (primer3's mispriming and mishybridisation libraries).
 */
public class InputMisprimingComposite extends Composite {
	/**
	 * Null until setObject is called; a list change made before then alters only the list and is
	 * replaced when setObject fills the lists.
	 */
	private InputSeqArgs args;
	private final List primersFiles, probesFiles;

	public InputMisprimingComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		// The lambda picks which InputSeqArgs setter the list writes to, so one builder serves
		// both libraries.
		primersFiles = library("Primers must not prime on the sequences of:", (a, lib) -> a.setPrimersNonTargetLibSource(lib));
		probesFiles = library("Probes must not bind to the sequences of:", (a, lib) -> a.setProbesNonTargetLibSource(lib));
	}

	private List library(String title, BiConsumer<InputSeqArgs, SeqLibSource> setLibrary) {
		Label label = new Label(this, SWT.NONE);
		label.setText(title);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The list takes one column and two rows, so the Add and Remove buttons stack beside it in
		// the second column.
		List files = new List(this, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2);
		data.heightHint = 60;
		data.widthHint = 400;
		files.setLayoutData(data);
		// Builds a new library from every file in the list, in list order, and replaces the one on
		// the args. With files a.fa and b.fa, the library gets a.fa then b.fa. With an empty list,
		// library stays null and null is stored.
		Runnable update = () -> {
			if (args == null)
				return;
			ExtFastaSource library = null;
			for (String file : files.getItems()) {
				if (library == null)
					library = new ExtFastaSource();
				library.addSource(file);
			}
			setLibrary.accept(args, library);
		};
		Button add = new Button(this, SWT.PUSH);
		add.setText("Add FASTA...");
		add.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		add.addListener(SWT.Selection, e -> {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog.setFilterExtensions(new String[] { "*.fa;*.fasta;*.fna;*.fas", "*" });
			String file = dialog.open();
			if (file != null) {
				files.add(file);
				update.run();
			}
		});
		Button remove = new Button(this, SWT.PUSH);
		remove.setText("Remove");
		remove.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		remove.addListener(SWT.Selection, e -> {
			// With nothing selected, the index array is empty and no file is removed, but the
			// library is still rebuilt from the list.
			files.remove(files.getSelectionIndices());
			update.run();
		});
		return files;
	}

	public void setObject(InputSeqArgs args) {
		this.args = args;
		// show does not run update, so binding fills the lists without writing the libraries back.
		show(primersFiles, args.getPrimersNonTargetLibSource());
		show(probesFiles, args.getProbesNonTargetLibSource());
	}

	private static void show(List files, SeqLibSource library) {
		// Clears first so files from a previously bound args do not stay; a null library leaves
		// the list empty.
		files.removeAll();
		if (library != null)
			for (Object file : library.getSources())
				files.add(file.toString());
	}
}
