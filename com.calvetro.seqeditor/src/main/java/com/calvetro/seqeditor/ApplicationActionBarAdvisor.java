/*
 * Builds the application's menu bar from workbench-provided and application action objects. The
 * workbench calls makeActions first, which fills the exit, about, directory and save fields.
 * fillMenuBar then places them into menus, with the File, Sequences, ORFs, Motifs and Statistics
 * menus coming from insertMenus. From left to right the bar reads Directory, File, Sequences,
 * ORFs, Motifs, Statistics, Preferences, Help.
 */
package com.calvetro.seqeditor;

import com.calvetro.dbmanager.actions.GeometryFolderAction;
import com.calvetro.dbmanager.actions.OrientationFolderAction;
import com.calvetro.dbmanager.actions.SortFolderAction;
import com.calvetro.dbmanager.actions.SplitFolderAction;
import com.calvetro.e3utils.actions.AboutAction;
import com.calvetro.e3utils.actions.DirectoryHideAction;
import com.calvetro.e3utils.actions.DirectorySelectAction;
import com.calvetro.e3utils.actions.DirectoryShowAction;
import com.calvetro.seqeditor.actions.editor.CurationMaskPercentageAction;
import com.calvetro.seqeditor.actions.editor.TimeFindMotifsAction;
import com.calvetro.seqeditor.actions.editor.TimeFindOrfsAction;
import com.calvetro.seqeditor.actions.editor.TimeInferSequenceSizesAction;
import com.calvetro.seqeditor.actions.editor.TimeOverallMetricsAction;
import com.calvetro.seqeditor.actions.editor.TimeTranslateToProteinsAction;
import com.calvetro.seqeditor.actions.management.ManagementJoinSeqsAction;
import com.calvetro.time.editor.actions.TimeEditorCloseAction;
import com.calvetro.time.editor.actions.TimeEditorCloseAllAction;
import com.calvetro.time.editor.actions.TimeEditorNewNucFileAction;
import com.calvetro.time.editor.actions.TimeEditorNewProtFileAction;
import com.calvetro.time.editor.actions.TimeEditorOpenAction;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Actions kept in fields are created once per window in makeActions, while the actions added
 * inside insertMenus are new instances on every call.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	protected ActionFactory.IWorkbenchAction exitAction;

	protected ActionFactory.IWorkbenchAction aboutAction;

	protected DirectoryShowAction directoryShowAction;
	protected DirectoryHideAction directoryHideAction;
	protected DirectorySelectAction directorySelectAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * The workbench runs this before fillMenuBar, so every field read by the menu-building methods
	 * must be assigned here. Only the exit action is registered with the advisor; the others are
	 * just kept in fields.
	 */
	protected void makeActions(final IWorkbenchWindow window) {
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);

		aboutAction = new AboutAction();
		directoryShowAction = new DirectoryShowAction();
		directoryHideAction = new DirectoryHideAction();
		directorySelectAction = new DirectorySelectAction();
		// ActionFactory ties the save, save-all and save-as actions to this window, so they act on
		// the window's active part rather than on a fixed editor.
		saveAction = ActionFactory.SAVE.create(window);
		saveAllAction = ActionFactory.SAVE_ALL.create(window);
		saveASAction = ActionFactory.SAVE_AS.create(window);
	}

ActionFactory.IWorkbenchAction saveAction;
	
	ActionFactory.IWorkbenchAction saveAllAction;


	ActionFactory.IWorkbenchAction saveASAction;

	/**
	 * Adds five top-level menus, in this order: File, Sequences, ORFs, Motifs and Statistics. It
	 * reads saveAction, saveASAction, saveAllAction and exitAction, so it must only run after
	 * makeActions has set them.
	 */
	protected void insertMenus(IMenuManager menuBar) {

		//========================File=====================================================
		MenuManager menuFile = new MenuManager("File");
		menuBar.add(menuFile);
		


		
		// The "New" submenu is nested inside File and offers a new nucleotide file or a new
		// protein file.
		MenuManager menuFileNew = new MenuManager("New");
		menuFile.add(menuFileNew);
		
		menuFileNew.add(new TimeEditorNewNucFileAction());
		menuFileNew.add(new TimeEditorNewProtFileAction());
	
		menuFile.add(new TimeEditorOpenAction());
		// Separators split File into groups: open, the three saves, the two close actions, then
		// exit.
		menuFile.add(new Separator());
		menuFile.add(saveAction);
		menuFile.add(saveASAction);
		menuFile.add(saveAllAction );
		menuFile.add(new Separator());
		menuFile.add(new TimeEditorCloseAction());
		menuFile.add(new TimeEditorCloseAllAction());
		menuFile.add(new Separator());
		menuFile.add(exitAction);

		//========================Sequences=====================================================
		MenuManager menuSequences = new MenuManager("Sequences");
		
		menuBar.add(menuSequences);

		
		MenuManager menuSequencesOrientationAndGeometry = new MenuManager("Orientation and geometry");
		menuSequencesOrientationAndGeometry.add(new OrientationFolderAction());
		menuSequencesOrientationAndGeometry.add(new GeometryFolderAction());
		menuSequences.add(menuSequencesOrientationAndGeometry);
			
		// Labelled "Filter and sort" in the menu, it holds the join-sequences action and the
		// folder sort action.
		MenuManager menuSequencesJoinAndSort = new MenuManager("Filter and sort");
		menuSequencesJoinAndSort.add(new ManagementJoinSeqsAction());
		menuSequencesJoinAndSort.add(new SortFolderAction());
		menuSequences.add(menuSequencesJoinAndSort);
		
		// The split and mask-percentage actions sit directly under Sequences, below the two
		// submenus.
		menuSequences.add(new SplitFolderAction());
		menuSequences.add(new CurationMaskPercentageAction());
		
		//========================ORFS=====================================================
		MenuManager menuFindORFs = new MenuManager("ORFs");
		menuBar.add(menuFindORFs);
			
		menuFindORFs.add(new TimeFindOrfsAction());
		menuFindORFs.add(new TimeTranslateToProteinsAction());
	
		
		
		//========================Motifs=====================================================
		MenuManager menuMotifs = new MenuManager("Motifs");
		menuBar.add(menuMotifs);
			
		menuMotifs.add(new TimeFindMotifsAction());
		
	
		
		//========================Statistics=====================================================
		MenuManager menuStats = new MenuManager("Statistics");
		menuBar.add(menuStats);
			
		menuStats.add(new TimeInferSequenceSizesAction());
		menuStats.add(new TimeOverallMetricsAction());
		
}

	/**
	 * Kept in a protected field rather than a local variable; this class creates the Preferences
	 * menu but adds no items to it.
	 */
	protected MenuManager menuPreferences;


	/**
	 * Each menu appears in the order it is added, so Directory comes first, insertMenus supplies
	 * the middle menus, and Preferences and Help follow.
	 */
	protected void fillMenuBar(IMenuManager menuBar) {

		{
			MenuManager menuDirectory = new MenuManager("Directory");
			menuBar.add(menuDirectory);

			menuDirectory.add(directorySelectAction);
			menuDirectory.add(directoryShowAction);
			menuDirectory.add(directoryHideAction);
		}
		
		insertMenus(menuBar);
		
		// Preferences		
		menuPreferences = new MenuManager("Preferences");
		menuBar.add(menuPreferences);
		
		// The "&" marks H as the keyboard mnemonic for the Help menu.
		MenuManager menuHelp = new MenuManager("&Help");
		menuBar.add(menuHelp);
		// Help
		menuHelp.add(aboutAction);

	}
}
