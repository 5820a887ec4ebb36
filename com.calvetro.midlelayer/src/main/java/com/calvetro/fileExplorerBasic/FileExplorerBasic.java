package com.calvetro.fileExplorerBasic;

import com.calvetro.utils.Constants;
import com.calvetro.utils.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * View with a tree of the files under the workspace folder (the "workspace" preference).
 * Elements are absolute {@link File}s, so a viewer refresh by path finds them. Subclasses add
 * their context menu items and handle the files that this class does not open.
 */
public abstract class FileExplorerBasic extends ViewPart {

	/** View id; the application may set it. */
	public static String ID = "com.calvetro.seqeditor.views.FileExplorer";

	protected TreeViewer fileViewer;

	/** The context menu; subclasses add to it in {@link #insertItemIntoContextMenu()}. */
	protected MenuManager popup;

	/**
	 * Children of a folder: directories first, then files, each by name ignoring case. Hidden
	 * files are left out.
	 */
	static class FileContentProvider implements ITreeContentProvider {

		private static final Comparator<File> ORDER = Comparator.comparing((File f) -> !f.isDirectory())
				.thenComparing(File::getName, String.CASE_INSENSITIVE_ORDER);

		@Override
		public Object[] getElements(Object input) {
			return getChildren(input);
		}

		@Override
		public Object[] getChildren(Object parent) {
			File[] files = parent instanceof File ? ((File) parent).listFiles(f -> !f.isHidden()) : null;
			if (files == null)
				return new File[0];
			Arrays.sort(files, ORDER);
			return files;
		}

		@Override
		public Object getParent(Object element) {
			return element instanceof File ? ((File) element).getParentFile() : null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return element instanceof File && ((File) element).isDirectory();
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		fileViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		fileViewer.setContentProvider(new FileContentProvider());
		fileViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((File) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						((File) element).isDirectory() ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE);
			}
		});
		fileViewer.addDoubleClickListener(event -> {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (!(element instanceof File))
				return;
			try {
				openSystemEditor((File) element);
			} catch (Exception e) {
				MessageDialog.openError(getSite().getShell(), "Open file",
						"Cannot open " + ((File) element).getName() + ": " + e.getMessage());
			}
		});
		getSite().setSelectionProvider(fileViewer);
		createContextMenu();
		updateInput();
	}

	/**
	 * Builds {@link #popup} with a Refresh item and the subclass's items, and attaches it to the
	 * tree.
	 */
	protected void createContextMenu() {
		popup = new MenuManager("#PopupMenu");
		popup.add(new Action("Refresh") {
			@Override
			public void run() {
				fileViewer.refresh();
			}
		});
		popup.add(new Separator());
		insertItemIntoContextMenu();
		popup.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		fileViewer.getControl().setMenu(popup.createContextMenu(fileViewer.getControl()));
		getSite().registerContextMenu(popup, fileViewer);
	}

	/**
	 * Adds the subclass's items to {@link #popup}.
	 */
	protected abstract void insertItemIntoContextMenu();

	/**
	 * Opens a file chosen in the tree. This class handles folders only (expands or collapses
	 * them) and returns true for them; false leaves the file to the subclass.
	 */
	public boolean openSystemEditor(File file) throws InvocationTargetException, IllegalArgumentException,
			FileNotFoundException, IOException, InterruptedException, PartInitException {
		if (!file.isDirectory())
			return false;
		fileViewer.setExpandedState(file, !fileViewer.getExpandedState(file));
		return true;
	}

	/**
	 * The selected files; an empty array when nothing is selected.
	 */
	public File[] getSelectedFiles() {
		List<File> files = new ArrayList<>();
		if (fileViewer != null)
			for (Object element : fileViewer.getStructuredSelection().toList())
				if (element instanceof File)
					files.add((File) element);
		return files.toArray(new File[0]);
	}

	public TreeViewer getFileViewer() {
		return fileViewer;
	}

	/**
	 * Roots the tree at the workspace folder read from the preferences again; empty when none is
	 * set. UI thread only.
	 */
	public void updateInput() {
		if (fileViewer == null || fileViewer.getControl().isDisposed())
			return;
		String workspace = PreferenceManager.getInstance().get(Constants.PREFERENCES_WORKSPACE, "");
		File root = workspace == null || workspace.isEmpty() ? null : new File(workspace).getAbsoluteFile();
		fileViewer.setInput(root);
		setContentDescription(root == null ? "No directory selected" : root.getPath());
	}

	@Override
	public void setFocus() {
		fileViewer.getControl().setFocus();
	}
}
