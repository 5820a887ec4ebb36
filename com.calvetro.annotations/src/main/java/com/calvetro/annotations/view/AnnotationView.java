/*
 * An Eclipse view that owns one AnnotationTable and a toolbar of actions, and tracks at most one
 * IAnnotatedProvider. When a part is activated, follow picks a sequence editor as the provider.
 * setProvider then moves the Observer registration from the old provider's annotation manager to
 * the new one. Each path ends in showSet, which rebuilds the table for a different set and
 * reapplies the sequence filter, the revise set and the action enablement. While pinned, editor
 * activation and manager updates are ignored, but setAnnotationModel and the closing of the
 * tracked editor still change what is shown.
 */
package com.calvetro.annotations.view;

import com.calvetro.annotations.table.AnnotationTable;
import com.calvetro.annotations.view.actions.AnnotationViewAction;
import com.calvetro.annotations.view.actions.AnnotationViewSaveAction;
import com.calvetro.annotations.view.actions.ApplyColorToEditorAction;
import com.calvetro.annotations.view.actions.CheckByColorAction;
import com.calvetro.annotations.view.actions.CollapseAllGroupsAction;
import com.calvetro.annotations.view.actions.ExpandAllGroupsAction;
import com.calvetro.annotations.view.actions.ExportGFFAction;
import com.calvetro.annotations.view.actions.ExtractSequencesAction;
import com.calvetro.annotations.view.actions.PinViewAction;
import com.calvetro.annotations.view.actions.ReviseEditsAction;
import com.calvetro.annotations.view.actions.SaveAsAction;
import com.calvetro.annotations.view.actions.SearchAndCheckAction;
import com.calvetro.annotations.view.actions.SelectByMultiCriteriaAction;
import com.calvetro.annotations.view.actions.SelectByTermAction;
import com.calvetro.annotations.view.actions.ShowHideFiltersAction;
import com.calvetro.annotations.view.actions.ShowHideGroupByAction;
import com.calvetro.annotations.view.actions.ViewRefreshAction;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotatedProvider;
import com.calvetro.midlelayer.IAnnotationModel;
import com.calvetro.midlelayer.IAnnotationSet;
import com.calvetro.midlelayer.IAnnotationViewer;
import com.calvetro.midlelayer.IColorFilter;
import com.calvetro.midlelayer.ITimeEditor;
import com.calvetro.midlelayer.ITimeSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the active annotation set of the active sequence editor, filtered to the editor's active
 * sequence. It follows the activated editor and the changes its annotation manager reports,
 * unless pinned.
 */
public class AnnotationView extends ViewPart implements IAnnotationViewer, Observer {

	/**
	 * Package-visible and created in createPartControl. Every delegating method below depends on
	 * that call having run first.
	 */
	AnnotationTable table;
	private IAnnotatedProvider provider;
	/**
	 * This is the set currently shown. showSet compares it by identity to decide whether the table
	 * must be rebuilt.
	 */
	private IAnnotationSet annotationSet;
	private boolean pinned = false;
	private boolean reviseEdits = false;
	private final List<AnnotationViewAction> actions = new ArrayList<AnnotationViewAction>();

	/**
	 * Added to the page in createPartControl and removed in dispose. Only activation and close
	 * events are acted on.
	 */
	private final IPartListener2 partListener = new IPartListener2() {

		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
			follow(partRef.getPart(false));
		}

		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
			// setProvider skips the pin check, so closing the tracked editor clears the provider
			// even while the view is pinned, and the table then shows nothing.
			if (partRef.getPart(false) == provider) {
				setProvider(null);
			}
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		table = new AnnotationTable(parent, this);
		actions.add(new AnnotationViewSaveAction(this));
		actions.add(new SaveAsAction(this));
		actions.add(new ExportGFFAction(this, true));
		actions.add(new ExtractSequencesAction(this));
		actions.add(new ViewRefreshAction(this));
		actions.add(new ShowHideFiltersAction(this));
		actions.add(new ShowHideGroupByAction(this));
		actions.add(new ExpandAllGroupsAction(this));
		actions.add(new CollapseAllGroupsAction(this));
		actions.add(new PinViewAction(this));
		actions.add(new ReviseEditsAction(this));
		actions.add(new CheckByColorAction(this));
		actions.add(new SelectByTermAction(this));
		actions.add(new SearchAndCheckAction(this));
		actions.add(new SelectByMultiCriteriaAction(this));
		actions.add(new ApplyColorToEditorAction(this));
		// The order in which actions are added to the list is the order they appear on the
		// toolbar.
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		for (AnnotationViewAction action : actions) {
			toolBar.add(action);
		}
		// annotationSet is still null here, so no table is built, but every action except pin is
		// disabled until an editor is followed.
		showSet(null);
		getSite().getPage().addPartListener(partListener);
		// The editor that is already active when the view opens fires no activation event, so it
		// is followed directly here.
		follow(getSite().getPage().getActiveEditor());
	}

	/**
	 * A sequence editor becomes the provider; other parts are ignored.
	 */
	private void follow(IWorkbenchPart part) {
		if (part instanceof IAnnotatedProvider && part instanceof ITimeEditor) {
			setCurrentAnnotationProvider((IAnnotatedProvider) part);
		}
	}

	@Override
	public void setCurrentAnnotationProvider(IAnnotatedProvider newProvider) {
		if (!pinned) {
			setProvider(newProvider);
		}
	}

	private void setProvider(IAnnotatedProvider newProvider) {
		// The observer registration changes only when the provider differs. The set is reread in
		// every case, so calling this again with the same provider refreshes the view.
		if (provider != newProvider) {
			if (provider != null) {
				provider.getAnnotationManager().deleteObserver(this);
			}
			provider = newProvider;
			if (provider != null) {
				provider.getAnnotationManager().addObserver(this);
			}
		}
		showSet(provider == null ? null : provider.getAnnotationManager().getAnnotationSet());
	}

	/**
	 * The provider's active sequence or active set changed.
	 */
	@Override
	public void update(Observable o, Object arg) {
		// The update argument is ignored and the set is read again from the manager. Both the pin
		// and a missing provider stop the update.
		if (!pinned && provider != null) {
			showSet(provider.getAnnotationManager().getAnnotationSet());
		}
	}

	@Override
	public void setAnnotationModel(IAnnotationSet selectedItem) {
		// Shows the given set directly, even while pinned and even if it is not the provider's
		// set.
		showSet(selectedItem);
	}

	/**
	 * The table is rebuilt only for another set, so the checks of the shown set are kept. The
	 * actions work on the provider's set, so they are enabled only with both; pinning always is.
	 */
	private void showSet(IAnnotationSet set) {
		// For example, if set A is shown and an update names A again, the table and its checks are
		// kept. If the update names B, the NatTable is disposed and a new one is built.
		if (set != annotationSet) {
			annotationSet = set;
			table.setModel(set == null ? null : set.getModel());
		}
		ITimeSequence seq = provider == null ? null : provider.getAnnotationManager().getActiveSeq();
		table.setSeqNameFilter(seq == null ? null : seq.getSequenceName());
		// In revise mode the need-revised set is read again on each call so it follows the
		// manager. With no provider, the revise set the table already has is left in place.
		if (reviseEdits && provider != null) {
			table.setReviseFeatures(provider.getAnnotationManager().getNeedRevised());
		}
		for (AnnotationViewAction action : actions) {
			// && binds before ||, so PinViewAction is enabled even when there is no set or no
			// provider.
			action.setEnabled(annotationSet != null && provider != null || action instanceof PinViewAction);
			action.updateStatus();
		}
	}

	/**
	 * Shows only the features that edits of the reference made overlap, and lets their
	 * coordinates be adjusted in the editor.
	 */
	public void setReviseEditsViewMode(boolean active) {
		reviseEdits = active;
		// Turning the mode off, or having no provider, passes null, which ends the table's revise
		// mode.
		table.setReviseFeatures(active && provider != null ? provider.getAnnotationManager().getNeedRevised() : null);
	}

	/**
	 * While pinned the view ignores editor activation and its provider's changes. Unpinning
	 * follows the active editor again.
	 */
	public boolean togglePinView() {
		pinned = !pinned;
		if (!pinned) {
			// If the active editor is not a sequence editor, the current provider is kept.
			follow(getSite().getPage().getActiveEditor());
		}
		return pinned;
	}

	/**
	 * Gives the editor the colours of the shown features.
	 */
	public void applyColoringToEditor() {
		if (provider != null) {
			// getColoring returns an empty map when no table is built.
			provider.applyColoring(table.getColoring());
		}
	}

	public Set<IAnnotatedFeature> getCheckedAnnotations() {
		return table.getCheckedFeatures();
	}

	@Override
	public AnnotationTable getAnnotationTable() {
		return table;
	}

	@Override
	public Shell getShell() {
		return getSite().getShell();
	}

	@Override
	public void checkByColor(RGB color, boolean check) {
		table.checkByColor(color, check);
	}

	@Override
	public String[] getColumnNames() {
		return table.getColumnNames();
	}

	@Override
	public void checkAllRows(boolean check) {
		table.checkAll(check);
	}

	@Override
	public int getColumnIndexForName(String columnName) {
		return table.getColumnIndex(columnName);
	}

	@Override
	public IAnnotationModel getCurrentModel() {
		return annotationSet == null ? null : annotationSet.getModel();
	}

	@Override
	public void checkAllRows(List<IAnnotatedFeature> rowsColl, boolean check) {
		table.check(rowsColl, check);
	}

	@Override
	public void addColorFilter(IColorFilter filter) {
		table.addColorFilter(filter);
	}

	@Override
	public IAnnotatedProvider getActiveAnnotatedProvider() {
		return provider;
	}

	@Override
	public void setFocus() {
		table.setFocus();
	}

	@Override
	public void dispose() {
		// Both the part listener and the manager observer are removed, so neither of them calls
		// back into the disposed view.
		getSite().getPage().removePartListener(partListener);
		if (provider != null) {
			provider.getAnnotationManager().deleteObserver(this);
		}
		super.dispose();
	}
}
