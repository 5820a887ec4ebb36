/*
 * Shows the sequences of one FASTA file as rows of a virtual table, with an optional tool panel
 * beside it, and passes user actions on those rows to the editor input and the main composite. The
 * table and the panel share a SashForm, so each add-composite method widens the panel, swaps in a
 * new tool composite and passes this tab back to it. Row data always comes from editorInput:
 * changes to its list are followed by setInput plus setItemCount, while plain refreshes only
 * repaint. Double-clicking opens sequences through callbackComposite after reading them from the
 * file. Copy, delete and rename work on the table selection, and delete and rename mark the editor
 * as modified.
 */
package com.calvetro.time.tab_composite;

import com.calvetro.dbmanager.dialogs.DBManagerFindMotifsSingleComposite;
import com.calvetro.dbmanager.dialogs.DBManagerFindORFsSingleComposite;
import com.calvetro.dbmanager.dialogs.DBManagerGeometryComposite;
import com.calvetro.dbmanager.dialogs.DBManagerInferSizesSingleComposite;
import com.calvetro.dbmanager.dialogs.DBManagerOrientationComposite;
import com.calvetro.dbmanager.dialogs.DBManagerOverallMetricsSingleComposite;
import com.calvetro.dbmanager.dialogs.DBManagerSortComposite;
import com.calvetro.dbmanager.dialogs.DBManagerTranslateToProteinsSingleComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitByBlocksComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitBySequenceLengthComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitBySequenceNamesComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitSubsequenesOfSizeNComposite;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler;
import com.calvetro.midlelayer.IAnnotationSet;
import com.calvetro.midlelayer.ITimeSequence;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.seqeditor.editors.TimeEditorInput;
import com.calvetro.seqeditor.editors.TimeSequence;
import com.calvetro.time.BioFileTableComposite;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.edit.EditCopyAction;
import com.calvetro.time.menutoolbar.edit.EditCutAction;
import com.calvetro.time.menutoolbar.edit.EditLockUnlockAction;
import com.calvetro.time.menutoolbar.edit.EditPasteAction;
import com.calvetro.time.menutoolbar.file.DeleteSelectionAction;
import com.calvetro.time.menutoolbar.file.FileCloseAction;
import com.calvetro.time.menutoolbar.file.TimeAddNewSequenceAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class FastaFileFastaReaderTabComposite extends BioFileTableComposite
{

	/**
	 * Lazy provider that fills one virtual row at a time: it keeps the list passed as input and,
	 * when asked for a row index, hands the element at that index to the viewer. The input must be
	 * a List of TimeSequence, since inputChanged casts it without a check.
	 */
	private class MyLazyContentProvider implements ILazyContentProvider
	{
		private TableViewer viewer;
		private List<TimeSequence> elements;


		public MyLazyContentProvider(TableViewer viewer)
		{
			this.viewer = viewer;
		}


		@Override
		public void dispose()
		{}


		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			this.elements = (List<TimeSequence>) newInput;
		}


		@Override
		public void updateElement(int index)
		{
			// Throws if index is outside the list, so the viewer's item count must not exceed the
			// list size.
			viewer.replace(elements.get(index), index);
		}
	}

	/**
	 * Shared formatter in the default locale, used for the index and length columns; in an English
	 * locale 12345 prints as "12,345".
	 */
	private static final NumberFormat numberFormat = NumberFormat.getInstance();

	/**
	 * Main composite that opens sequences and owns the editor marked as modified after delete and
	 * rename.
	 */
	private TimeMainComposite callbackComposite;
	/**
	 * Source of every row, of the file shown and of the sequence lookups by name.
	 */
	TimeEditorInput editorInput;

	private TableViewer viewer; // Table with a row for each sequence
	/**
	 * Sorts the rows; its column is set by clicking a header.
	 */
	private FastaFileFastaReaderViewerComparator comparator;

	private MenuManager contextMenuManager;
	private Menu contextMenu;

	private EditLockUnlockAction lockUnlockAction;
	private TimeAddNewSequenceAction newSequenceAction;
	private DeleteSelectionAction delSequenceAction;
	private EditCopyAction copyAction;
	private EditCutAction cutAction;
	private EditPasteAction pasteAction;

	private FileCloseAction closeAction;

	// Record type of the file; sequences cannot be opened while it is Unknown
	private FASTAFileHandler.FastaRecordType fileType = FASTAFileHandler.FastaRecordType.Mixed;

	private SashForm sash;
	/**
	 * Holds the current tool panel on the right side of the sash; only one panel lives in it at a
	 * time.
	 */
	private ScrolledComposite compositeRightContainer;


	/**
	 * Runs two ORF searches over a fixed DNA sequence and prints each group of annotations with
	 * its description and range. The first search is findORFs2; findORFs is then called twice,
	 * with 1 and then 2 as its third argument. It does not touch the UI.
	 */
	public static void main(String[] args)
	{
		DNASequence seq = new DNASequence("ACCACTGAGGTCATGACTCATGCTCCTCTGCGATCAGCAGTCACAGCCAGTGGTTCCCCTCAGCACCTCCGTCTGGTGGCCCCCACCAGTTTGCTGAACAAAGGACCCTGGAGAGAGAAGAGAGAGAAGCCTTGGTAAACAAAACTTTGTTCAACACAATAAAGACCATATTGTGTCATAAGTAAGTTTGATGATGACAGAAGTCTGCCTTTTCACCAGTGCCAGCCTGTGCTGGTTCCTTGTTTACTGCTTTGAAAATATCCCTTTTTTTTTGGAAAAATATGCTTTCTTGCCAATGTTTAGTGAGCTTCAGAGTTGCTGGTAGGTGGATTTTGTGATCTTTGGACAGAGCCATACAAGCTGTTTCCCTGTTGTCAGTCTTTATGTTAGGCAAAGCTAACTGGCTGTTGCTTTATATTAACTGTGCAGACATGAGAACAAATTCAATCTCTTCATCTAACTTTCGGTATTTCCCAAACCCTTGAGTTGCTTCACTAAAAAATTAATAATGAAAGTTTGCTGGAGCACTGCCATATCCTGACTGCTCACACTCAATGACCTGAACAATTCTTTCCAAAATTAAAACTCACCTGGCTGAAATGCAACTACACCTTCCTCCAACTGTAGACCAAGACC");
		GeneticCode gc = GeneticCode.standardGeneticCode();
		List<List<Annotation>> listAnnotations = gc.findORFs2(seq, 0, 25, new NullProgressMonitor());
		System.out.println("List size: " + listAnnotations.size());
		for (List<Annotation> la : listAnnotations)
		{
			System.out.println("la size: " + la.size());
			for (Annotation a : la)
			{
				System.out.println("\tdescription: " + a.getDescription());
				System.out.println("\trange: " + String.valueOf(a.getRange()));
			}
		}
		System.out.println("----");
		System.out.println("Metodo 2");
		listAnnotations = gc.findORFs(true, seq, 1, 0, new NullProgressMonitor());
		System.out.println("List size: " + listAnnotations.size());
		for (List<Annotation> la : listAnnotations)
		{
			System.out.println("la size: " + la.size());
			for (Annotation a : la)
			{
				System.out.println("\tdescription: " + a.getDescription());
				System.out.println("\trange: " + String.valueOf(a.getRange()));
			}
		}
		listAnnotations = gc.findORFs(true, seq, 2, 0, new NullProgressMonitor());
		System.out.println("List size: " + listAnnotations.size());
		for (List<Annotation> la : listAnnotations)
		{
			System.out.println("la size: " + la.size());
			for (Annotation a : la)
			{
				System.out.println("\tdescription: " + a.getDescription());
				System.out.println("\trange: " + String.valueOf(a.getRange()));
			}
		}
	}


	/**
	 * Builds the table and the right-hand panel, then the actions and the context menu, and wires
	 * up keyboard and focus handling. createViewer must run before the key listeners and setMenu,
	 * because both use viewer.
	 */
	public FastaFileFastaReaderTabComposite(Composite parent, TimeMainComposite mainComposite,
			TimeEditor editor) throws FastaReaderNotParsedException
	{
		super(parent, SWT.BORDER);
		this.callbackComposite = mainComposite;

		this.editorInput = (TimeEditorInput) editor.getEditorInput();
		// The directory field is set from the sequence file, and getDirectory returns that value.
		setDirectory(editorInput.getSequenceFile());

		// Three columns, with the sash told to span all three, so the sash takes the full width.
		GridLayout compositeLayout = new GridLayout(3, false);
		this.setLayout(compositeLayout);

		createViewer(this);

		lockUnlockAction = new EditLockUnlockAction(editor);
		lockUnlockAction.setEnabled(false);

		// Copy starts enabled; the menu listener below sets it again from the selection each time
		// the menu opens.
		copyAction = new EditCopyAction(editor);
		copyAction.setEnabled(true);

		cutAction = new EditCutAction(editor);
		cutAction.setEnabled(false);

		pasteAction = new EditPasteAction(editor);
		pasteAction.setEnabled(false);

		closeAction = new FileCloseAction(editor);
		lockUnlockAction.setEnabled(false);

		newSequenceAction = new TimeAddNewSequenceAction(editor);

		delSequenceAction = new DeleteSelectionAction(editor);

		contextMenuManager = new MenuManager();

		contextMenuManager.add(lockUnlockAction);
		contextMenuManager.add(new Separator());

		contextMenuManager.add(newSequenceAction);
		contextMenuManager.add(delSequenceAction);
		contextMenuManager.add(new Separator());

		contextMenuManager.add(copyAction);
		contextMenuManager.add(cutAction);
		contextMenuManager.add(pasteAction);
		contextMenuManager.add(new Separator());

		contextMenuManager.add(closeAction);

		// The menu is created on this composite, then also set on the table below, so
		// right-clicking a row shows it.
		contextMenu = contextMenuManager.createContextMenu(this);
		contextMenu.addMenuListener(new MenuAdapter()
		{
			@Override
			public void menuShown(MenuEvent event)
			{
				// Recomputed on each showing, so copy is greyed out when no row is selected.
				copyAction.setEnabled(canCopy());
			}
		});

		// Each shortcut listener is added to the table and to every direct child of this
		// composite. The table sits inside the sash, so it is not a direct child and needs its own
		// call.
		for (KeyListener kl : mainComposite.keyboardShortcutKeyListeners())
		{
			viewer.getTable().addKeyListener(kl);
			for (Control child : this.getChildren())
			{
				child.addKeyListener(kl);
			}
		}

		viewer.getTable().setMenu(contextMenu);

		addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{}


			@Override
			public void focusGained(FocusEvent e)
			{
				// Repaints the rows on focus gain, so label changes made elsewhere show up when
				// the user returns to this tab.
				update();
			}
		});

	}


	/**
	 * Creates the sash with the table on the left and an empty scrolled panel on the right, then
	 * collapses the panel. Columns must exist before setInput so the label providers are in place
	 * when rows are drawn.
	 */
	private void createViewer(Composite parent)
	{

		sash = new SashForm(parent, SWT.NONE);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		sash.setSashWidth(10);

		viewer = new TableViewer(sash,
				SWT.VIRTUAL | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);

		createColumns(parent);
		final Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		viewer.setContentProvider(new ArrayContentProvider());
		// Hash lookup lets the viewer find a row from its element without a linear scan of the
		// items.
		viewer.setUseHashlookup(true);
		// The table is virtual, so the item count must be set to the list size after every
		// setInput. addNewSequence and updateView repeat the same pair. With no sequences the table
		// is simply empty.
		viewer.setInput(editorInput.getSequences());
		viewer.setItemCount(editorInput.getSequences().size());

		GridData viewerGridData = new GridData();
		viewerGridData.verticalAlignment = GridData.FILL;
		viewerGridData.horizontalSpan = 1;
		viewerGridData.grabExcessHorizontalSpace = true;
		viewerGridData.grabExcessVerticalSpace = true;
		viewerGridData.horizontalAlignment = GridData.FILL;
		viewer.getControl().setLayoutData(viewerGridData);

		// Add a comparator that sorts columns
		comparator = new FastaFileFastaReaderViewerComparator(editorInput);
		// Set after the input, so the first sort uses the full list.
		viewer.setComparator(comparator);

		addTableViewerListeners();

		compositeRightContainer = new ScrolledComposite(sash, SWT.V_SCROLL | SWT.H_SCROLL);
		compositeRightContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		((GridData) compositeRightContainer.getLayoutData()).widthHint = 400;

		Composite comp = new Composite(compositeRightContainer, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));

		compositeRightContainer.setContent(comp);
		// A scrolled composite shows its content at the content's own size; without this the empty
		// panel would be zero-sized.
		comp.setSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// The panel starts hidden: weights 100 and 0 give the table the whole sash.
		sashHide();
	}


	/**
	 * Shows a metrics panel for the whole file. Like the other add-composite methods, it first
	 * opens the sash half and half, disposes whatever panel was there, so that only one tool is
	 * alive at a time, then sets the new one as content with this tab as its callback.
	 */
	public void addCompositeOverallMetricsSingle()
	{
		sashShow();

		if (compositeRightContainer == null)
		{
			return;
		}

		// Disposing the old children releases their widgets before the new panel is added to the
		// same parent.
		for (Control c : compositeRightContainer.getChildren())
		{
			c.dispose();
		}

		Composite cMain = new DBManagerOverallMetricsSingleComposite(compositeRightContainer, SWT.BORDER,
				editorInput.getSequenceFile());
		((DBManagerOverallMetricsSingleComposite) cMain).setCallbackComposite(this);
		compositeRightContainer.setContent(cMain);
		// The scrolled composite shows content at the content's own size, so without this the
		// panel would stay at zero size.
		cMain.setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	// FIND ORFS IN FILE

	public void addCompositeFindOrfsInFile()
	{
		// Opens the ORF search panel for the whole file, using the same dispose-and-replace steps
		// as the metrics panel.
		sashShow();

		if (compositeRightContainer == null)
		{
			return;
		}

		for (Control c : compositeRightContainer.getChildren())
		{
			c.dispose();
		}

		Composite cMain = new DBManagerFindORFsSingleComposite(compositeRightContainer, SWT.BORDER,
				editorInput.getSequenceFile());
		((DBManagerFindORFsSingleComposite) cMain).setCallbackComposite(this);
		compositeRightContainer.setContent(cMain);
		cMain.setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	// TRASLATE
	public void addCompositeTranslateToProteinsFile()
	{
		// The translate panel receives this tab as a constructor argument rather than through
		// setCallbackComposite.
		sashShow();

		if (compositeRightContainer == null)
		{
			return;
		}

		for (Control c : compositeRightContainer.getChildren())
		{
			c.dispose();
		}

		Composite cMain = new DBManagerTranslateToProteinsSingleComposite(compositeRightContainer, SWT.BORDER,
				editorInput.getSequenceFile(), this);
		compositeRightContainer.setContent(cMain);
		cMain.setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	// FIND MOTIFS IN FILE

	public void addCompositeFindMotifsFile()
	{
		// Opens the motif search panel for the whole file.
		sashShow();

		if (compositeRightContainer == null)
		{
			return;
		}

		for (Control c : compositeRightContainer.getChildren())
		{
			c.dispose();
		}

		Composite cMain = new DBManagerFindMotifsSingleComposite(compositeRightContainer, SWT.BORDER,
				editorInput.getSequenceFile());
		((DBManagerFindMotifsSingleComposite) cMain).setCallbackComposite(this);
		compositeRightContainer.setContent(cMain);
		cMain.setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}


	/**
	 * The infer-sizes composite is placed in a wrapper with a one-column grid. The content is set
	 * to the inner composite first and then to the wrapper, so the wrapper is what the scrolled
	 * panel ends up showing.
	 */
	private void addCompositeInferSequenceSizesSingle()
	{
		sashShow();

		if (compositeRightContainer == null)
		{
			return;
		}

		for (Control c : compositeRightContainer.getChildren())
		{
			c.dispose();
		}

		Composite cMain = new Composite(compositeRightContainer, SWT.NONE);
		cMain.setLayout(new GridLayout(1, false));

		Composite composite = new DBManagerInferSizesSingleComposite(cMain, SWT.BORDER,
				editorInput.getSequenceFile());
		((DBManagerInferSizesSingleComposite) composite).setCallbackComposite(this);
		compositeRightContainer.setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		compositeRightContainer.setContent(cMain);
		cMain.setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Opens the orientation panel for the file.
	 */
	public void addCompositeOrientationSingle()
	{
		sashShow();

		if (compositeRightContainer == null)
		{
			return;
		}

		for (Control c : compositeRightContainer.getChildren())
		{
			c.dispose();
		}

		Composite cMain = new DBManagerOrientationComposite(compositeRightContainer, SWT.BORDER,
				editorInput.getSequenceFile());
		((DBManagerOrientationComposite) cMain).setCallbackComposite(this);
		compositeRightContainer.setContent(cMain);
		cMain.setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Opens the geometry panel for the file.
	 */
	public void addCompositeGeometrySingle()
	{
		sashShow();

		if (compositeRightContainer == null)
		{
			return;
		}

		for (Control c : compositeRightContainer.getChildren())
		{
			c.dispose();
		}

		Composite cMain = new DBManagerGeometryComposite(compositeRightContainer, SWT.BORDER,
				editorInput.getSequenceFile());
		((DBManagerGeometryComposite) cMain).setCallbackComposite(this);
		compositeRightContainer.setContent(cMain);
		cMain.setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Opens the sort panel for the file.
	 */
	private void addCompositeSortSingle()
	{
		sashShow();

		if (compositeRightContainer == null)
		{
			return;
		}

		for (Control c : compositeRightContainer.getChildren())
		{
			c.dispose();
		}

		Composite cMain = new DBManagerSortComposite(compositeRightContainer, SWT.BORDER,
				editorInput.getSequenceFile());
		((DBManagerSortComposite) cMain).setCallbackComposite(this);
		compositeRightContainer.setContent(cMain);
		cMain.setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Opens the panel that splits the file by sequence names.
	 */
	public void addCompositeFilterNamesSingle()
	{
		sashShow();

		if (compositeRightContainer == null)
		{
			return;
		}

		for (Control c : compositeRightContainer.getChildren())
		{
			c.dispose();
		}

		Composite cMain = new SplitBySequenceNamesComposite(compositeRightContainer, SWT.BORDER,
				editorInput.getSequenceFile());
		((SplitBySequenceNamesComposite) cMain).setCallbackComposite(this);
		compositeRightContainer.setContent(cMain);
		cMain.setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	/**
	 * Opens the panel that splits the file by blocks.
	 */
	public void addCompositeSplitBlocksSingle()
	{
		sashShow();

		if (compositeRightContainer == null)
		{
			return;
		}

		for (Control c : compositeRightContainer.getChildren())
		{
			c.dispose();
		}

		Composite cMain = new SplitByBlocksComposite(compositeRightContainer, SWT.BORDER,
				editorInput.getSequenceFile());
		((SplitByBlocksComposite) cMain).setCallbackComposite(this);
		compositeRightContainer.setContent(cMain);
		cMain.setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	/**
	 * Opens the panel that splits the file by sequence length.
	 */
	public void addCompositeSplitLengthSingle()
	{
		sashShow();

		if (compositeRightContainer == null)
		{
			return;
		}

		for (Control c : compositeRightContainer.getChildren())
		{
			c.dispose();
		}

		Composite cMain = new SplitBySequenceLengthComposite(compositeRightContainer, SWT.BORDER,
				editorInput.getSequenceFile());
		((SplitBySequenceLengthComposite) cMain).setCallbackComposite(this);
		compositeRightContainer.setContent(cMain);
		cMain.setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	// SUBSEQUENCES

	public void addCompositeSubsequencesSingle()
	{
		sashShow();

		if (compositeRightContainer == null)
		{
			return;
		}

		for (Control c : compositeRightContainer.getChildren())
		{
			c.dispose();
		}

		Composite cMain = new SplitSubsequenesOfSizeNComposite(compositeRightContainer, SWT.BORDER,
				editorInput.getSequenceFile());
		((SplitSubsequenesOfSizeNComposite) cMain).setCallbackComposite(this);
		compositeRightContainer.setContent(cMain);
		cMain.setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	/**
	 * Equal weights give the table and the tool panel half the sash each.
	 */
	private void sashShow()
	{
		sash.setWeights(new int[] { 50, 50 });
	}


	/**
	 * Public, so a tool panel can collapse itself and give the table the full width again.
	 */
	public void sashHide()
	{
		sash.setWeights(new int[] { 100, 0 });
	}


	// This will create the columns for the table
	private void createColumns(final Composite parent)
	{
		String[] titles = { "#", "Name", "Length", "FASTA header description" };
		int[] bounds;
		bounds = new int[4];

		GC tableGC = new GC(viewer.getTable());
		bounds[0] = tableGC.getAdvanceWidth('M') * 5;
		bounds[1] = tableGC.getAdvanceWidth('M') * 32;
		bounds[2] = tableGC.getAdvanceWidth('M') * 8;
		bounds[3] = tableGC.getAdvanceWidth('M') * 52;
		tableGC.dispose();

		TableViewerColumn numberColumn = createTableViewerColumn(titles[0], bounds[0], 0);
		numberColumn.getColumn().setToolTipText("Sequence Index in fasta file");
		numberColumn.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				try
				{
					TimeSequence sequence = (TimeSequence) element;
					// The number is the position in editorInput's list plus one, not the row's
					// place after sorting: the third sequence in the file shows "3" even when it
					// is sorted to the top. indexOf scans the list for each cell, and a sequence
					// not found there gives -1 + 1, shown as "0".
					return numberFormat.format(editorInput.getSequences().indexOf(sequence) + 1);
				}
				catch (Exception exception)
				{
					// Any failure in the lookup shows a placeholder text in the cell instead of
					// breaking the repaint.
					return "[Error parsing file]";
				}
			}
		});

		TableViewerColumn nameColumn = createTableViewerColumn(titles[1], bounds[1], 1);
		nameColumn.getColumn().setToolTipText("Sequence Name");
		nameColumn.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				try
				{
					TimeSequence sequence = (TimeSequence) element;
					return sequence.getSequenceName();
				}
				catch (Exception exception)
				{
					return "[Error reading file]";
				}
			}
		});

		TableViewerColumn lengthColumn = createTableViewerColumn(titles[2], bounds[2], 2);
		lengthColumn.getColumn().setToolTipText("Sequence Length");
		lengthColumn.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				// Unlike the other columns this one has no catch, so an exception from length() is
				// not replaced by placeholder text.
				TimeSequence sequence = (TimeSequence) element;
				return numberFormat.format(sequence.length());
			}
		});

		TableViewerColumn descriptionColumn = createTableViewerColumn(titles[3], bounds[3], 3);
		descriptionColumn.getColumn().setToolTipText("FASTA header description");
		descriptionColumn.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				try
				{
					TimeSequence sequence = (TimeSequence) element;
					return sequence.getSequenceDescription();
				}
				catch (Exception exception)
				{
					return "[Error reading file]";
				}
			}
		});

	}


	/**
	 * Adds a resizable, fixed-position column at the given index and makes its header sort the
	 * table when clicked.
	 */
	private TableViewerColumn createTableViewerColumn(String title, int width, final int index)
	{
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE, index);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(width);
		column.setResizable(true);
		column.setMoveable(false);
		column.addSelectionListener(getSelectionAdapter(column, index));
		return viewerColumn;
	}


	private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index)
	{
		return new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The index given to the comparator is the same one used to create the column, so
				// it matches the titles order: 0 is the number and 3 is the description.
				comparator.setColumn(index);
				// Refresh is needed so the viewer sorts again with the new column.
				viewer.refresh();
			}
		};
	}


	@Override
	public boolean setFocus()
	{
		// Focus goes straight to the table, so keyboard shortcuts reach its key listeners.
		return viewer.getControl().setFocus();
	}


	/**
	 * Double-clicking opens every selected row, not only the clicked one, in selection order. When
	 * fileType is Unknown no sequence is opened and a warning is shown instead.
	 */
	private void addTableViewerListeners()
	{
		// Add a double click listener on items. Will open the selected
		// sequence.
		viewer.addDoubleClickListener(new IDoubleClickListener()
		{
			@Override
			public void doubleClick(DoubleClickEvent event)
			{
				ISelection selection = viewer.getSelection();
				if ((null != selection) && (selection instanceof IStructuredSelection))
				{
					IStructuredSelection structuredSelection = (IStructuredSelection) selection;
					if (fileType != FASTAFileHandler.FastaRecordType.Unknown)
					{
						// A proper file type is GIVEN or DETECTED
						Iterator<TimeSequence> iterator = structuredSelection.iterator();
						while (iterator.hasNext())
						{
							TimeSequence sequence = iterator.next();
							openSequence(sequence);
						}
					}
					else
					{ // All records type in the file is : Unknown
						MessageDialog.openWarning(callbackComposite.getShell(),
								"Warning: Unable to determine sequence type",
								"SeqEditor was unable to detect the sequence type in this file.\n"
										+ "Please, choose manually a sequence type below before opening a sequence."); return;
					}
				}
			}

		});
	}


	/**
	 * Open sequence with given name
	 * 
	 * @param seqName
	 */
	public void openSequence(String seqName)
	{
		// Get sequence from file
		try
		{
			TimeSequence toOpenSeq = (TimeSequence) editorInput.getSequence(seqName);
			if (toOpenSeq == null)
			{
				MessageDialog.openError(callbackComposite.getShell(), "Error: Sequence Selection",
						"The FASTA file does not contain a sequence with the given name : " + seqName); return;
			}
			// Delegates to the TimeSequence overload, which shows its own dialogs for read errors.
			openSequence(toOpenSeq);
		}
		catch (FastaReaderNotParsedException exception)
		{
			MessageDialog.openError(callbackComposite.getShell(), "Error: Reading FASTA file",
					"The FASTA file has not been parsed.\n" + exception.getMessage());
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InvalidSequenceCharacterException e)
		{
			e.printStackTrace();
		}
		catch (SequenceTooLongException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Open the given sequence in the main composite
	 * 
	 * @param sequence the sequence to open
	 */
	protected void openSequence(TimeSequence sequence)
	{

		// Read the BioSequence from file
		try
		{
			sequence.getBioSequence();
			callbackComposite.openSequence(sequence, editorInput.getSequenceFile().getParentFile(), editorInput.getSequenceFile());
			sequence.length();
		}
		catch (FileNotFoundException exception)
		{
			MessageDialog.openError(callbackComposite.getShell(), "Error: File not found",
					"The specified file could not be found. Make sure the file was not removed while SeqEditor was reading it.\n" +
							exception.getMessage());
		}
		catch (IOException exception)
		{
			MessageDialog.openError(callbackComposite.getShell(), "Error: Input/Output",
					"There was an input/output error while reading the file."
							+ " Make sure that no other program is writing to the file while SeqEditor opens it.\n" +
							exception.getMessage());
		}
		catch (SequenceTooLongException exception)
		{
			MessageDialog.openError(callbackComposite.getShell(), "Error: Sequence too long",
					"Records in the file exceed the maximum allowed size (2\u00b9\u2070).\n" + exception.getMessage());
		}
		catch (InvalidSequenceCharacterException exception)
		{
			MessageDialog.openError(callbackComposite.getShell(), "Error: Invalid sequence data",
					"Invalid characters were found in the sequence block.\n" + exception.getMessage());
		}
	}


	@Override
	public void setFile(File filePath)
	{
	}


	@Override
	public String getDescription()
	{
		// The tab is described by the bare file name, without its directory.
		return editorInput.getSequenceFile().getName();
	}


	@Override
	public File getFile()
	{
		return editorInput.getSequenceFile();
	}


	@Override
	public boolean canSave()
	{
		// This tab does not save, undo, redo, cut or paste; those can- methods return false and
		// the matching actions do nothing.
		return false;
	}


	@Override
	public boolean canSaveAs()
	{
		return false;
	}


	@Override
	public boolean canUndo()
	{
		return false;
	}


	@Override
	public void undo()
	{}


	@Override
	public boolean canRedo()
	{
		return false;
	}


	@Override
	public void redo()
	{}


	@Override
	public boolean canCut()
	{
		return false;
	}


	@Override
	public void cut()
	{}


	@Override
	public boolean canCopy()
	{
		// Copy is possible whenever at least one row is selected.
		return (!viewer.getSelection().isEmpty());
	}


	/**
	 * Puts the selected sequences on the clipboard as FASTA text: for each row a ">" line with the
	 * description, then the sequence, then a newline. Two rows give ">d1\nACGT\n>d2\nGG\n". A row
	 * whose data cannot be read adds only its name on a line.
	 */
	@Override
	public void copy()
	{
		if (canCopy() == false)
		{
			return;
		}

		// Returns early unless the selection is a structured one, since only those can be iterated
		// as rows.
		if ((null == viewer.getSelection()) ||
				(false == (viewer.getSelection() instanceof IStructuredSelection)))
		{
			return;
		}

		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		StringBuilder textDataSB = new StringBuilder();

		Iterator<TimeSequence> iterator = selection.iterator();
		while (iterator.hasNext())
		{
			TimeSequence seq = iterator.next();
			try
			{
				textDataSB.append(">" + seq.getBioSequence().getDescription().toString() + "\n");
				textDataSB.append(seq.getBioSequence().getSequenceStringBuilder().toString());
				textDataSB.append("\n");
			}
			catch (Exception ex)
			{
				textDataSB.append(seq.getSequenceName());
				textDataSB.append("\n");
			}
		}

		// The clipboard wraps a native resource, so it is released right after the text is set;
		// the copied text stays available.
		Clipboard clipboard = new Clipboard(getDisplay());
		clipboard.setContents(new Object[] { textDataSB.toString() },
				new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();



	}


	@Override
	public boolean canPaste()
	{
		return false;
	}


	@Override
	public void paste()
	{

	}


	@Override
	public boolean canLockUnlock()
	{
		// Locking does not apply to this tab, and it always reports unlocked.
		return false;
	}


	@Override
	public boolean isLocked()
	{
		return false;
	}


	@Override
	public void switchLock()
	{}


	@Override
	public boolean canTranslate()
	{
		// The sequence tools are offered for this tab; each can- method here returns true.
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


	@Override
	public boolean canFindMotifs()
	{
		return true;
	}


	@Override
	public File getDirectory()
	{
		// Returns the value set from the sequence file in the constructor.
		return directory;
	}


	@Override
	public void showHideAnnotationSet(IAnnotationSet annotationSet)
	{
	// not implemented for multiple sequence
	}


	@Override
	public boolean canShowAnnotationSet(String keySet)
	{
		// Always reports that an annotation set can be shown and never that one is showing, while
		// showHideAnnotationSet does nothing.
		return true;
	}


	@Override
	public boolean isShowingAnnotationSet(String keySet)
	{
		return false;
	}


	/**
	 * Names in editorInput's order, one per record, with any repeated names kept.
	 */
	public Collection<String> getSequenceNames()
	{
		Collection<String> allSequenceNames = new ArrayList<String>();

		for (ITimeSequence rec : editorInput.getSequences())
		{
			allSequenceNames.add(rec.getSequenceName());
		}

		return allSequenceNames;
	}


	/**
	 * Reads the sequence data for a name. Returns null, after printing the stack trace, when any
	 * of the listed read exceptions is thrown.
	 */
	public BioSequence getSequence(String selection)
	{
		try
		{
			return editorInput.getSequence(selection).getBioSequence();
		}
		catch (FastaReaderNotParsedException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InvalidSequenceCharacterException e)
		{
			e.printStackTrace();
		}
		catch (SequenceTooLongException e)
		{
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Same lookup as getSequence, but returns the table's row object without reading its data;
	 * read exceptions give null.
	 */
	public TimeSequence getTimeSequence(String selection)
	{
		try
		{
			return (TimeSequence) editorInput.getSequence(selection);
		}
		catch (FastaReaderNotParsedException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InvalidSequenceCharacterException e)
		{
			e.printStackTrace();
		}
		catch (SequenceTooLongException e)
		{
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Adds an empty sequence to editorInput and then resets the input and the item count, since
	 * the virtual table would not otherwise grow to show the new row.
	 */
	public void addNewSequence(String newSeqName, boolean openInNewTab)
	{
		editorInput.addEmptySeq(newSeqName);
		viewer.setInput(editorInput.getSequences());
		viewer.setItemCount(editorInput.getSequences().size());
	}


	@Override
	public void update()
	{
		// Only repaints and re-sorts; when the list changes size, updateView must be used instead.
		viewer.refresh();
	}


	/**
	 * Resets the input and the item count before refreshing, so rows that were added or deleted
	 * are shown correctly.
	 */
	public void updateView()
	{
		viewer.setInput(editorInput.getSequences());
		viewer.setItemCount(editorInput.getSequences().size());
		viewer.refresh();
	}


	/**
	 * Delete the selected sequences and mark the editor as modified.
	 */
	@Override
	public void deleteSelection()
	{
		ISelection selection = viewer.getSelection();
		if ((null != selection) && (selection instanceof IStructuredSelection))
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			List<TimeSequence> seqToDel = new ArrayList<>();
			Iterator<TimeSequence> iterator = structuredSelection.iterator();
			while (iterator.hasNext())
			{
				TimeSequence sequence = iterator.next();
				seqToDel.add(sequence);
			}

			editorInput.deleteSequences(seqToDel);
			// Marks the editor as modified only after the deletion, and only when the selection
			// was a structured one.
			callbackComposite.getTimeEditor().setAsModified();
		}
		updateView();
	}


	/**
	 * Opens one rename dialog for each selected row, in selection order; cancelling one skips only
	 * that row.
	 */
	public void renameSelection()
	{
		ISelection selection = viewer.getSelection();
		if ((null != selection) && (selection instanceof IStructuredSelection))
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Iterator<TimeSequence> iterator = structuredSelection.iterator();
			while (iterator.hasNext())
			{
				TimeSequence sequence = iterator.next();
				renameSelection(sequence);
			}
		}
	}


	/**
	 * Asks for a new name, starting from the current one. The validator rejects blank text: "   "
	 * trims to "", so the error shows and OK stays disabled. The value is stored untrimmed as a
	 * rename event, then the editor is marked as modified and the view reloaded.
	 */
	public void renameSelection(TimeSequence timeSeq)
	{
		InputDialog sequenceDescriptionDialog = new InputDialog(this.getShell(), "Rename Sequence",
				"Edit Sequence Name :", timeSeq.getSequenceName(), new IInputValidator()
				{
					@Override
					public String isValid(String newText)
					{
						return newText.trim().isEmpty() ?
								"Name cannot be empty. Please enter an identifier for your sequence." :
								null;
					}
				});

		// Cancel leaves the name and the modified state untouched.
		if (sequenceDescriptionDialog.open() == Window.CANCEL)
		{
			return;
		}

		timeSeq.addRenameEvent(sequenceDescriptionDialog.getValue());
		callbackComposite.getTimeEditor().setAsModified();
		updateView();
	}
}
