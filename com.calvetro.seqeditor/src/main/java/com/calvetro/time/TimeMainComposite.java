/*
 * Builds the editor's frame: a toolbar over a tab folder whose first, uncloseable tab is the
 * file's sequence table and whose closeable tabs each show one sequence. The constructor only
 * stores the editor, so createTimeMainComposite must run first to make the toolbar and folder,
 * then openMultipleFastaFile to load the file and set the table tab, which the tools, the sequence
 * lookups and the annotation calls all go through. Whenever the selected tab changes, tabSelected
 * makes its sequence the annotation manager's active one, shows its lock state and adds a tab for
 * each annotation set it can show. Annotation requests find their sequence by the annotation's
 * "SeqName" attribute and open that sequence's tab when it is missing.
 */
package com.calvetro.time;

import com.calvetro.annotations.view.actions.AnnotationViewerShowAction;
import com.calvetro.annotations.view.dialog.AnnotationFileOpenAction;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler.FastaRecordType;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotationViewer;
import com.calvetro.midlelayer.ITimeMainComposite;
import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.IPrimersProvider;
import com.calvetro.primers.dialogs.actions.FindMultiplexPrimersAction;
import com.calvetro.primers.dialogs.actions.FindSingleplexPrimersAction;
import com.calvetro.primers.dialogs.actions.PrimerPoolerAction;
import com.calvetro.seqeditor.actions.AnnotationViewCloseAction;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.seqeditor.editors.TimeEditorInput;
import com.calvetro.seqeditor.editors.TimeSequence;
import com.calvetro.seqeditor.views.AnnotationManager;
import com.calvetro.time.annotations_composite.AnnotationList;
import com.calvetro.time.menutoolbar.EditMenu;
import com.calvetro.time.menutoolbar.file.FileCloseAction;
import com.calvetro.time.menutoolbar.file.PrintAction;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;
import com.calvetro.time.tab_composite.SequenceSashForm;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The sequence editor's frame: a toolbar over a tab folder whose first tab is the file's sequence
 * table and whose other tabs are the sequences opened from it.
 */
public class TimeMainComposite extends Composite implements ITimeMainComposite, IPrimersProvider
{
	/**
	 * Owner of this composite; it supplies the annotation manager, the status line, renaming and
	 * the workbench page used to close the editor.
	 */
	private final TimeEditor timeEditor;
	private ToolBar toolBar;
	private CTabFolder tabFolder;
	/**
	 * Set only by openMultipleFastaFile; the tool items, annotatedTab, getSequence, addNewSequence
	 * and doRename all use it, so they need that call to have run first.
	 */
	private FastaFileFastaReaderTabComposite fastaTab;
	private EditMenu editMenu;
	/**
	 * Holds only the shortcut listener added in createTimeMainComposite;
	 * keyboardShortcutKeyListeners hands out this same list, not a copy.
	 */
	private final List<KeyListener> keyListeners = new ArrayList<KeyListener>();
	/**
	 * A copy-on-write list, so code iterating the list from getPrimerSearches works on a snapshot
	 * while searches are still being added.
	 */
	private final List<BasicPrimerFinder> primerSearches = new CopyOnWriteArrayList<BasicPrimerFinder>();

	public TimeMainComposite(Composite parent, TimeEditor timeEditor)
	{
		super(parent, SWT.NONE);
		this.timeEditor = timeEditor;
	}

	/**
	 * Must run before openMultipleFastaFile and openSequence, which put their tabs into the
	 * tabFolder made here.
	 */
	public void createTimeMainComposite()
	{
		setLayout(new GridLayout(1, false));
		toolBar = new ToolBar(this, SWT.FLAT | SWT.WRAP | SWT.RIGHT);
		createToolBar();

		tabFolder = new CTabFolder(this, SWT.BORDER);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabFolder.addListener(SWT.Selection, e -> tabSelected());
		tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter()
		{
			@Override
			public void close(CTabFolderEvent event)
			{
				// The close action asks whether to save, then closes the tab itself.
				event.doit = false;
				// Selecting the pressed tab first makes it the one that getSelectedTabControl and
				// closeSelectedTabItem see while the close action runs.
				tabFolder.setSelection((CTabItem) event.item);
				// Cancelling the save prompt ends up here; the tab stays open because doit was
				// already set to false.
				try
				{
					new FileCloseAction(timeEditor).run();
				}
				catch (OperationCanceledException e)
				{}
			}
		});

		// The shortcut listener goes into the list but is not attached to any control here.
		keyListeners.add(KeyListener.keyPressedAdapter(this::shortcut));
	}

	private void createToolBar()
	{
		ToolItem edit = new ToolItem(toolBar, SWT.DROP_DOWN);
		edit.setText("Edit");
		edit.addListener(SWT.Selection, e -> {
			Rectangle bounds = edit.getBounds();
			// The edit menu is built on first use, then shown just below the drop-down item.
			editMenu().showMenu(toolBar.toDisplay(bounds.x, bounds.y + bounds.height), edit);
		});
		addItem("Print...", () -> new PrintAction(timeEditor).run());
		addItem("Rename...", timeEditor::doRename);
		new ToolItem(toolBar, SWT.SEPARATOR);

		// The tool panels of the sequence table, on the open file.
		Menu tools = new Menu(getShell(), SWT.POP_UP);
		// Each lambda reads fastaTab only when the item is clicked, so the menu can be built
		// before the file is opened.
		addTool(tools, "Overall metrics...", () -> fastaTab.addCompositeOverallMetricsSingle());
		addTool(tools, "Find ORFs...", () -> fastaTab.addCompositeFindOrfsInFile());
		addTool(tools, "Translate to proteins...", () -> fastaTab.addCompositeTranslateToProteinsFile());
		addTool(tools, "Find motifs...", () -> fastaTab.addCompositeFindMotifsFile());
		addTool(tools, "Orientation...", () -> fastaTab.addCompositeOrientationSingle());
		addTool(tools, "DNA/RNA conversion...", () -> fastaTab.addCompositeGeometrySingle());
		addTool(tools, "Filter by sequence names...", () -> fastaTab.addCompositeFilterNamesSingle());
		addTool(tools, "Split in blocks...", () -> fastaTab.addCompositeSplitBlocksSingle());
		addTool(tools, "Split by length...", () -> fastaTab.addCompositeSplitLengthSingle());
		addTool(tools, "Sub-sequences of size N...", () -> fastaTab.addCompositeSubsequencesSingle());
		// The supplier hands back the same tools menu on every click, unlike the annotation-sets
		// menu, which is rebuilt each time.
		addMenu("Sequence tools", () -> tools);
		new ToolItem(toolBar, SWT.SEPARATOR);

		addAction(new AnnotationFileOpenAction(timeEditor));
		addAction(new AnnotationViewerShowAction());
		// Rebuilt on each click, so it lists the sets that are open at that moment.
		addMenu("Close annotations", this::annotationSetsMenu);

		new ToolItem(toolBar, SWT.SEPARATOR);
		addItem("Design primers...", () -> new FindSingleplexPrimersAction(this).run());
		// Multiplex design starts from the sequence table, like the tools.
		addItem("Design multiplex primers...", () -> {
			tabFolder.setSelection(0);
			new FindMultiplexPrimersAction(this).run();
		});
		addItem("Pool primers...", () -> new PrimerPoolerAction(this).run());
	}

	private ToolItem addItem(String text, Runnable run)
	{
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> run.run());
		return item;
	}

	private void addAction(IAction action)
	{
		// The toolbar item takes its label and tooltip from the action and runs the action when
		// selected.
		addItem(action.getText(), action::run).setToolTipText(action.getToolTipText());
	}

	/** A drop-down item showing the menu that the supplier gives. */
	private void addMenu(String text, Supplier<Menu> menu)
	{
		ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
		item.setText(text);
		item.addListener(SWT.Selection, e -> {
			Rectangle bounds = item.getBounds();
			Menu shown = menu.get();
			// The item's lower-left corner becomes display coordinates, e.g. bounds x=40, y=0,
			// height=22 give toolbar point (40, 22), so the menu drops down under the button.
			shown.setLocation(toolBar.toDisplay(bounds.x, bounds.y + bounds.height));
			shown.setVisible(true);
		});
	}

	private static void addMenuItem(Menu menu, String text, Runnable run)
	{
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> run.run());
	}

	/** A tool panel opens in the sequence table's right pane, so the table comes to the front. */
	private void addTool(Menu menu, String text, Runnable addPanel)
	{
		addMenuItem(menu, text, () -> {
			tabFolder.setSelection(0);
			tabSelected();
			addPanel.run();
		});
	}

	/** One item per annotation set of the editor, each closing its set; the menu goes when hidden. */
	private Menu annotationSetsMenu()
	{
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		for (String name : timeEditor.getAnnotationManager().getAnnotationSetsNames())
			addMenuItem(menu, name, () -> closeAnnotationSet(name));
		// With no sets open, a disabled placeholder stops an empty pop-up from appearing.
		if (menu.getItemCount() == 0)
		{
			MenuItem none = new MenuItem(menu, SWT.PUSH);
			none.setText("No annotation set is open");
			none.setEnabled(false);
		}
		// Disposal is posted to run later because SWT sends Hide before the chosen item's
		// Selection event; disposing at once would lose that selection.
		menu.addListener(SWT.Hide, e -> getDisplay().asyncExec(menu::dispose));
		return menu;
	}

	private void closeAnnotationSet(String name)
	{
		IAnnotationViewer view = (IAnnotationViewer) WorkspaceUtils.findView(IAnnotationViewer.ID);
		// Sequence tabs drop their tab for this set only when the manager no longer holds it.
		new AnnotationViewCloseAction(view, timeEditor, name).run();
		// The action keeps a set that has no unsaved changes.
		if (timeEditor.getAnnotationManager().getAnnotationSet(name) == null)
			for (CTabItem item : tabFolder.getItems())
				if (item.getControl() instanceof BioSequenceSashForm
						&& ((BioSequenceSashForm) item.getControl()).isShowingAnnotationSet(name))
					((BioSequenceSashForm) item.getControl()).getAnnotationsComposite().closeOpenedAnnotation(name);
	}

	private EditMenu editMenu()
	{
		// Made on first use: the editor hands this composite out only once it is built.
		if (editMenu == null)
			editMenu = new EditMenu(timeEditor);
		return editMenu;
	}

	/** Ctrl (Command) + Z, Y, X, C, V and L: undo, redo, cut, copy, paste and lock/unlock. */
	private void shortcut(KeyEvent e)
	{
		// MOD1 is Ctrl on Windows and Linux and Command on macOS; any key pressed without it
		// passes through untouched.
		if ((e.stateMask & SWT.MOD1) == 0)
			return;
		// Letter key codes are lowercase characters; lowering them makes e.g. 'Z' match 'z'.
		switch (Character.toLowerCase((char) e.keyCode))
		{
		case 'z':
			editMenu().undo();
			break;
		case 'y':
			editMenu().redo();
			break;
		case 'x':
			editMenu().cut();
			break;
		case 'c':
			editMenu().copy();
			break;
		case 'v':
			editMenu().paste();
			break;
		case 'l':
			editMenu().lockUnlock();
			break;
		default:
			// Other keys return without clearing doit, so the focused widget still gets them.
			return;
		}
		// Consuming the key keeps the focused widget from also acting on it, e.g. inserting a 'v'
		// after the paste.
		e.doit = false;
	}

	public List<KeyListener> keyboardShortcutKeyListeners()
	{
		return keyListeners;
	}

	public TimeEditor getTimeEditor()
	{
		return timeEditor;
	}

	public void setStatusMessage(String statusMessage)
	{
		timeEditor.setStatusMessage(statusMessage);
	}

	/** The control of the selected tab, or null when there is none. */
	public ITimeTab getSelectedTabControl()
	{
		CTabItem item = tabFolder.getSelection();
		// The cast holds because this class gives every tab either the sequence table or a
		// sequence sash form as its control.
		return item == null ? null : (ITimeTab) item.getControl();
	}

	/** Closes the selected sequence tab; closing the sequence table closes the editor. */
	public void closeSelectedTabItem()
	{
		CTabItem item = tabFolder.getSelection();
		if (item == null)
			return;
		// Passing true asks to save, and closing the editor disposes the whole folder.
		if (item.getControl() == fastaTab)
		{
			timeEditor.getSite().getPage().closeEditor(timeEditor, true);
			return;
		}
		// The tab's control is disposed before the item; then tabSelected updates the annotations
		// and lock for whichever tab is now selected.
		item.getControl().dispose();
		item.dispose();
		tabSelected();
	}

	/** The selected sequence becomes the annotations' active one, its lock shows and its annotation sets get tabs. */
	private void tabSelected()
	{
		// When the sequence table is selected, nothing changes and the previously active sequence
		// stays active.
		if (getSelectedTabControl() instanceof BioSequenceSashForm)
		{
			BioSequenceSashForm tab = (BioSequenceSashForm) getSelectedTabControl();
			AnnotationManager manager = timeEditor.getAnnotationManager();
			manager.setActiveSequence(tab.getTimeSequence());
			timeEditor.updateLockedStatus(tab.isLocked());
			String seqName = tab.getTimeSequence().getSequenceName();
			for (String name : manager.getAnnotationSetsNames())
			{
				// Sets the tab cannot show, or already shows, are skipped, so selecting a tab
				// again adds no duplicate annotation tabs.
				if (!tab.canShowAnnotationSet(name) || tab.isShowingAnnotationSet(name))
					continue;
				List<Annotation> annotations = new ArrayList<Annotation>();
				// Only this sequence's features are taken from the set, looked up by the
				// sequence's name.
				for (IAnnotatedFeature feature : manager.getAnnotationSet(name).getModel().getFeatureCollection(seqName))
					annotations.add(feature.toAnnotation());
				tab.addAnnotationsTab(name, AnnotationList.packAnnotations(annotations, tab.getSequence()));
			}
		}
	}

	/**
	 * Parses the editor's file if nobody has yet, and opens the sequence table as the first tab.
	 */
	public void openMultipleFastaFile(TimeEditor editor) throws FastaReaderNotParsedException
	{
		// The editor's input must be a TimeEditorInput, or this cast throws.
		TimeEditorInput input = (TimeEditorInput) editor.getEditorInput();
		if (input.getFastaFileHandler() == null)
		{
			// A new, empty file keeps the type it was created with.
			FastaRecordType type = input.getType();
			try
			{
				// Forked and cancellable, so the load runs off the UI thread; the runnable may
				// throw only InvocationTargetException or InterruptedException, hence the
				// IOException is wrapped.
				new ProgressMonitorDialog(getShell()).run(true, true, monitor -> {
					try
					{
						input.loadInputFile(monitor);
					}
					catch (IOException e)
					{
						throw new InvocationTargetException(e);
					}
				});
			}
			catch (InvocationTargetException e)
			{
				// The load's own message is shown, and the table tab is still opened afterwards
				// with whatever was loaded.
				MessageDialog.openError(getShell(), "Error: Reading FASTA file", e.getCause().getMessage());
			}
			catch (InterruptedException e)
			{
				// Cancelled: the table stays empty.
			}
			// The type is read before loading because loading can replace it; a new protein file
			// that loads zero sequences, for example, gets its protein type back.
			if (type != null && input.getSequences().isEmpty())
				input.setType(type);
		}
		// Each call makes a new table tab and points fastaTab at it.
		fastaTab = new FastaFileFastaReaderTabComposite(tabFolder, this, editor);
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText(input.getName());
		item.setControl(fastaTab);
		tabFolder.setSelection(item);
	}

	public void updateMultipleFastaFile() throws FastaReaderNotParsedException
	{
		fastaTab.updateView();
	}

	/** Brings the sequence's tab to the front, opening it if needed. */
	public void openSequence(TimeSequence seq, File directory, File file)
	{
		// Tabs are matched by the very same TimeSequence object, so an open sequence is brought
		// forward rather than opened twice.
		CTabItem item = findItem(seq);
		if (item == null)
		{
			BioSequence bs = seq.getLoadedBioSequence();
			// A sequence whose type cannot be told gives no tab, only an error message.
			if (bs == null)
			{
				MessageDialog.openError(getShell(), "Error: Unknown sequence type",
						"The type of the sequence " + seq.getSequenceName() + " is unknown, so it cannot be opened.");
				return;
			}
			// Protein sequences get the protein view; every other loaded sequence gets the genetic
			// view.
			SequenceSashForm tab = bs instanceof ProteinSequence ? new ProteinSequenceSashForm(seq, this, tabFolder, SWT.NONE)
					: new GeneticSequenceSashForm(seq, this, tabFolder, SWT.NONE);
			tab.setFile(file);
			tab.setDirectory(directory);
			// Only sequence tabs get a close button; the table tab made with SWT.NONE is closed
			// through closeSelectedTabItem.
			item = new CTabItem(tabFolder, SWT.CLOSE);
			item.setText(seq.getSequenceName());
			item.setControl(tab);
		}
		tabFolder.setSelection(item);
		tabSelected();
	}

	private CTabItem findItem(TimeSequence seq)
	{
		for (CTabItem item : tabFolder.getItems())
			if (item.getControl() instanceof BioSequenceSashForm && ((BioSequenceSashForm) item.getControl()).getTimeSequence() == seq)
				return item;
		return null;
	}

	/**
	 * The tab of the annotation's sequence (its "SeqName" attribute), opened if needed and, when
	 * forceView, brought to the front; null when the file has no such sequence.
	 */
	private SequenceSashForm annotatedTab(Annotation annotation, boolean forceView)
	{
		// An annotation whose "SeqName" names no sequence in the file makes every caller below do
		// nothing.
		TimeSequence seq = fastaTab.getTimeSequence(annotation.getAttribute("SeqName"));
		if (seq == null)
			return null;
		// Without forceView, an already open tab is left as it is and is not selected.
		if (forceView || findItem(seq) == null)
			fastaTab.openSequence(seq.getSequenceName());
		// The item is looked up again after opening, so a sequence whose tab still could not be
		// made gives null.
		CTabItem item = findItem(seq);
		return item == null ? null : (SequenceSashForm) item.getControl();
	}

	public BioSequence getSequence(String seqName)
	{
		return fastaTab.getSequence(seqName);
	}

	public void selectAnnotation(Annotation annotation, boolean forceView)
	{
		SequenceSashForm tab = annotatedTab(annotation, forceView);
		if (tab != null)
			tab.select(List.of(annotation));
	}

	/** Clears the colours of the sequence tabs, then draws each feature in its colour in its sequence's tab. */
	public void applyColoring(Map<IAnnotatedFeature, RGB> coloring)
	{
		for (CTabItem item : tabFolder.getItems())
			if (item.getControl() instanceof SequenceSashForm)
				((SequenceSashForm) item.getControl()).select(List.of());
		coloring.forEach((feature, rgb) -> {
			// forceView is false here, so tabs that are already open are not brought to the front
			// while colouring.
			SequenceSashForm tab = annotatedTab(feature.toAnnotation(), false);
			if (tab != null)
				tab.color(feature.toAnnotation(), new Color(rgb));
		});
	}

	public void maskAnnotation(Annotation annotation)
	{
		SequenceSashForm tab = annotatedTab(annotation, true);
		if (tab != null)
			tab.mask(annotation);
	}

	/** Lets the user select the annotation's new range in its sequence tab, then calls back. */
	public void editAnnotationCoordinate(Annotation annotation, TimeEditor.ICallBack callBack)
	{
		SequenceSashForm tab = annotatedTab(annotation, true);
		if (tab != null)
			tab.pickRange(annotation, callBack);
	}

	public void addNewSequence(String newSeqName)
	{
		fastaTab.addNewSequence(newSeqName, false);
		// The editor is marked as modified because adding a sequence changes the file.
		timeEditor.setAsModified();
	}

	public void deleteSelection()
	{
		// There is no selected tab only when the folder is empty, in which case nothing is
		// deleted.
		if (getSelectedTabControl() != null)
			getSelectedTabControl().deleteSelection();
	}

	public void doRename()
	{
		fastaTab.renameSelection();
	}

	@Override
	public void addPrimerSearch(BasicPrimerFinder primerSearch)
	{
		// Searches are kept in the order added; the composite does not remove any of them.
		primerSearches.add(primerSearch);
	}

	@Override
	public List<BasicPrimerFinder> getPrimerSearches()
	{
		return primerSearches;
	}
}
