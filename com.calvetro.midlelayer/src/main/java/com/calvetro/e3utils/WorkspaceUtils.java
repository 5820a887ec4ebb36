package com.calvetro.e3utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Static helpers over the active workbench page. Without a running workbench, a window or a page
 * they return null, an empty array or do nothing.
 */
public final class WorkspaceUtils {

	private WorkspaceUtils() {
	}

	/**
	 * The active workbench window, else the first one (off the UI thread there is no active
	 * window), else null.
	 */
	private static IWorkbenchWindow getWindow() {
		if (!PlatformUI.isWorkbenchRunning())
			return null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			if (windows.length > 0)
				window = windows[0];
		}
		return window;
	}

	private static IWorkbenchPage getPage() {
		IWorkbenchWindow window = getWindow();
		return window == null ? null : window.getActivePage();
	}

	/**
	 * Shell of the workbench window, else the display's active shell; may be null.
	 */
	public static Shell getShell() {
		IWorkbenchWindow window = getWindow();
		if (window != null && window.getShell() != null)
			return window.getShell();
		Display display = Display.getCurrent();
		return display == null ? null : display.getActiveShell();
	}

	/**
	 * The open view with this id, or null.
	 */
	public static IViewPart findView(String viewId) {
		IWorkbenchPage page = getPage();
		return page == null ? null : page.findView(viewId);
	}

	/**
	 * Opens (if needed) and activates the view with this id.
	 */
	public static IViewPart showView(String viewId) throws PartInitException {
		IWorkbenchPage page = getPage();
		if (page == null)
			throw new PartInitException("No active workbench page to show " + viewId);
		return page.showView(viewId);
	}

	/**
	 * Closes the view with this id; does nothing when it is not open.
	 */
	public static void hideView(String viewId) {
		IWorkbenchPage page = getPage();
		if (page == null)
			return;
		IViewReference ref = page.findViewReference(viewId);
		if (ref != null)
			page.hideView(ref);
	}

	/**
	 * Opens the input in the editor with this id and activates it.
	 */
	public static IEditorPart openEditor(IEditorInput input, String editorId) throws PartInitException {
		IWorkbenchPage page = getPage();
		if (page == null)
			throw new PartInitException("No active workbench page to open " + editorId);
		return page.openEditor(input, editorId);
	}

	/**
	 * All open editors with this id; never null.
	 */
	public static IEditorReference[] getEditorReference(String editorId) {
		IWorkbenchPage page = getPage();
		if (page == null)
			return new IEditorReference[0];
		return page.findEditors(null, editorId, IWorkbenchPage.MATCH_ID);
	}

	/**
	 * Reference of the active editor if it has this id, else null.
	 */
	public static IEditorReference getActiveEditorReference(String editorId) {
		IWorkbenchPage page = getPage();
		if (page == null)
			return null;
		IEditorPart editor = page.getActiveEditor();
		if (editor == null || !editorId.equals(editor.getSite().getId()))
			return null;
		IWorkbenchPartReference ref = page.getReference(editor);
		return ref instanceof IEditorReference ? (IEditorReference) ref : null;
	}

	/**
	 * Brings the editor to the top and gives it focus.
	 */
	public static void activateEditor(IEditorReference ref) {
		IWorkbenchPage page = getPage();
		if (page == null || ref == null)
			return;
		IEditorPart editor = ref.getEditor(true);
		if (editor != null)
			page.activate(editor);
	}

	/**
	 * Closes the editor, saving it first when save is true (the user may be asked).
	 */
	public static void closeEditor(IEditorReference ref, boolean save) {
		IWorkbenchPage page = getPage();
		if (page != null && ref != null)
			page.closeEditors(new IEditorReference[] { ref }, save);
	}
}
