/*
 * Configures the main window across its lifecycle. The constructor points FileExplorerBasic.ID at
 * this application's explorer view and hands menu building to ApplicationActionBarAdvisor. Before
 * the window opens it is sized to the primary monitor and titled. After opening, the file explorer
 * is shown when a workspace preference is set, an update check runs, and the primers view is
 * hidden. Before the shell closes, every open DBManagerEditor is closed.
 */
package com.calvetro.seqeditor;

import com.calvetro.e3utils.P2Util;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.utils.Constants;
import com.calvetro.utils.PreferenceManager;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		super(configurer);
		// Assigns a shared static before the window opens, so later showView calls on
		// FileExplorerBasic.ID open this application's explorer view.
		FileExplorerBasic.ID = "com.calvetro.seqeditor.views.FileExplorer";
	}

	public ActionBarAdvisor createActionBarAdvisor(
			IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	/**
	 * The initial size equals the primary monitor's full bounds; a 1920x1080 monitor gives a
	 * 1920x1080 window. The cool bar is hidden, and the status line and progress indicator are
	 * shown.
	 */
	public void preWindowOpen() {
		Display display = Display.getCurrent();
		Monitor monitor = display.getPrimaryMonitor();
		Rectangle rect = monitor.getBounds();

		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setInitialSize(new Point(rect.width, rect.height));
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(true);
		configurer.setShowProgressIndicator(true);
		configurer.setTitle(Constants.MODULE_NAME + " GPRO v"
				+ Constants.APP_VERSION);
	}

	/**
	 * Closes each open DBManagerEditor, passing false as the second argument, then returns the
	 * superclass decision on whether the shell may close.
	 */
	@Override
	public boolean preWindowShellClose() {
		// Called when the window's close button is clicked.
		IEditorReference[] editorRefs = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.DBManagerEditor");
		if (editorRefs != null && editorRefs.length > 0) {
			for (IEditorReference ref : editorRefs) {
					WorkspaceUtils.closeEditor(ref, false);
			}
		}
		
		return super.preWindowShellClose();
	}

	@Override
	public void postWindowOpen() {
		super.postWindowOpen();

		// Manage default workspace
		String defaultWorkspace = PreferenceManager.getInstance().get("workspace", "");
		if (defaultWorkspace == null) {
			defaultWorkspace = PreferenceManager.getInstance().get("workspace", "");
		}
		// Only a non-empty workspace preference opens the explorer view. A view that fails to open
		// is reported on standard error, and startup goes on.
		if (defaultWorkspace != null && !defaultWorkspace.isEmpty()) {
			try {
				WorkspaceUtils.showView(FileExplorerBasic.ID);
			} catch (PartInitException e1) {
				System.err.println("Cannot open File explorer");
			}
		}

		// The update check runs on each window open, using this bundle's id and the plug-in's
		// preference store.
		P2Util.checkForUpdate(Activator.bundleContext,
				"com.calvetro.seqeditor", Activator.getDefault()
						.getPreferenceStore());

		// Hide the primers view
		WorkspaceUtils.hideView("com.calvetro.primers.view.PrimersView");
		
	}
}
