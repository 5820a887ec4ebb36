/*
 * Base table tab that lists annotations with check flags, a context menu for bulk checking, and
 * column-header sorting. The constructor stores the list, gathers every attribute key, builds the
 * viewer through createViewer (which calls the subclass's createColumns), then installs the menu
 * and the main window's keyboard listeners. Selecting a row forwards the chosen annotation, or a
 * group's members, to the sequence view passed in. getCheckedAnnotations reads back the flags for
 * export.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public abstract class AnnotationsCompositeTab extends Composite {

    protected static final NumberFormat numberFormat = NumberFormat.getInstance();
    protected List<Annotation> exportAnnotations;
    protected TableViewer viewer;
    protected ExtendedAnnotationListViewerComparator comparator;
    protected MenuManager contextMenuManager;
    protected Menu contextMenu;
    protected Composite graphicsViewComposite;
    /**
     * Union of the attribute keys found across all annotations, filled in the constructor before
     * the viewer is built.
     */
    protected Set<String> additionalAttributes = new HashSet<String>();

    AnnotationsCompositeTab(Composite parent, final ITimeTab itc, final TimeMainComposite callbackComposite, final List<Annotation> exAnnotations) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));

        // Must be assigned before createViewer, which passes this list to the viewer as its input.
        exportAnnotations = exAnnotations;
        for (Annotation ann : exportAnnotations) {
            additionalAttributes.addAll(ann.getAttributesKeys());
        }

        createViewer(this, itc);
        GridData viewerGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        viewer.getTable().setLayoutData(viewerGridData);

        contextMenuManager = new MenuManager();
        // Marks every selected row as checked; the refresh redraws the rows so the new flags show.
        Action checkSelectedAction = new Action() {
            public void run() {
                ISelection selection = viewer.getSelection();
                if ((selection != null) && (selection instanceof IStructuredSelection)) {
                    IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                    for (Iterator<Annotation> iterator = structuredSelection.iterator(); iterator.hasNext();) {
                        Annotation element = iterator.next();
                        element.setChecked(true);
                    }
                    viewer.refresh();
                }
            }
        };
        checkSelectedAction.setText("Check selection");
        Action uncheckSelectedAction = new Action() {
            public void run() {
                ISelection selection = viewer.getSelection();
                if ((selection != null) && (selection instanceof IStructuredSelection)) {
                    IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                    for (Iterator<Annotation> iterator = structuredSelection.iterator(); iterator.hasNext();) {
                        Annotation element = iterator.next();
                        element.setChecked(false);
                    }
                    viewer.refresh();
                }
            }
        };
        uncheckSelectedAction.setText("Uncheck selection");
        Action checkAllAction = new Action() {
            public void run() {
                Annotation annotation;
                // Walks the whole model list rather than the table rows, so every annotation is
                // checked, whatever its sort position.
                for (Iterator<Annotation> iterator = exportAnnotations.iterator(); iterator.hasNext();) {
                    annotation = iterator.next();
                    annotation.setChecked(true);
                }
                viewer.refresh();
            }
        };
        checkAllAction.setText("Check all");
        Action uncheckAllAction = new Action() {
            public void run() {
                Annotation annotation;
                for (Iterator<Annotation> iterator = exportAnnotations.iterator(); iterator.hasNext();) {
                    annotation = iterator.next();
                    annotation.setChecked(false);
                }
                viewer.refresh();
            }
        };
        uncheckAllAction.setText("Uncheck all");

        contextMenuManager.add(checkSelectedAction);
        contextMenuManager.add(uncheckSelectedAction);
        contextMenuManager.add(new Separator());
        contextMenuManager.add(checkAllAction);
        contextMenuManager.add(uncheckAllAction);

        // The menu is created against this composite but attached to the table, so it opens on a
        // right-click over the rows.
        contextMenu = contextMenuManager.createContextMenu(this);
        viewer.getTable().setMenu(contextMenu);

        // Each shortcut listener goes on this composite and on its direct children as they exist
        // now, which includes the table; controls added later do not receive them.
        for (KeyListener kl : callbackComposite.keyboardShortcutKeyListeners()) {
            this.addKeyListener(kl);
            for (Control c : this.getChildren()) {
                c.addKeyListener(kl);
            }
        }
    }

    protected void createViewer(Composite parent, final ITimeTab itc) {
        // MULTI allows several rows to be selected for the check and uncheck actions; VIRTUAL lets
        // the table create rows as they are shown.
        viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.VIRTUAL);
        // Columns are made before the input is set, and because this runs from the base
        // constructor, subclass field initializers have not run yet when createColumns executes.
        createColumns(parent);
        final Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        viewer.setContentProvider(new ArrayContentProvider());
        // ArrayContentProvider shows the list elements directly as rows, so check flags set on the
        // annotations are what the rows display.
        viewer.setInput(exportAnnotations);

        comparator = new ExtendedAnnotationListViewerComparator();
        viewer.setComparator(comparator);

        addTableViewerListeners(itc);
    }

    protected void addTableViewerListeners(final ITimeTab itc) {
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                try {
                    ISelection selection = viewer.getSelection();
                    if ((selection != null) && (selection instanceof IStructuredSelection)) {
                        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                        // Only the first selected row is forwarded, even when several rows are
                        // selected.
                        Annotation selectedAnnotation = (Annotation) structuredSelection.getFirstElement();
                        if (itc instanceof GeneticSequenceSashForm) {
                            // A group is expanded into its members so each piece is selected in
                            // the sequence view; a plain annotation is wrapped in a one-element
                            // list to fit the same select call.
                            if (selectedAnnotation instanceof AnnotationList) {
                                ((GeneticSequenceSashForm) itc).select(((AnnotationList) selectedAnnotation).getAnnotations());
                            } else {
                                ArrayList<Annotation> selections = new ArrayList<Annotation>();
                                selections.add(selectedAnnotation);
                                ((GeneticSequenceSashForm) itc).select(selections);
                            }
                        } else if (itc instanceof ProteinSequenceSashForm) {
                            if (selectedAnnotation instanceof AnnotationList) {
                                ((ProteinSequenceSashForm) itc).select(((AnnotationList) selectedAnnotation).getAnnotations());
                            } else {
                                ArrayList<Annotation> selections = new ArrayList<Annotation>();
                                selections.add(selectedAnnotation);
                                ((ProteinSequenceSashForm) itc).select(selections);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while forwarding the selection is printed and does not propagate
                    // out of the listener.
                    e.printStackTrace();
                }
            }
        });
    }

    protected abstract void createColumns(Composite parent);

    protected TableViewerColumn createTableViewerColumn(String title, int width, Image image, int index) {
        // The index is the insertion position among the table columns and is also the value the
        // header click hands to the comparator.
        TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE, index);
        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setImage(image);
        column.setWidth(width);
        column.setResizable(true);
        column.setMoveable(false);
        column.addSelectionListener(getSelectionAdapter(column, index));
        return viewerColumn;
    }

    private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Hands the clicked column to the comparator; refresh re-sorts the rows with it.
                comparator.setColumn(index);
                viewer.refresh();
            }
        };
    }

    public List<Annotation> getCheckedAnnotations() {
        // Result follows the order of the model list, not the sorted order shown in the table.
        List<Annotation> checkedAnnotations = new ArrayList<Annotation>();
        for (Annotation ea : exportAnnotations) {
            if (ea.isChecked()) {
                checkedAnnotations.add(ea);
            }
        }
        return checkedAnnotations;
    }

}
