package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Lower pane of a sequence tab: a folder of closable annotation tabs, each titled with the name
 * of its annotation set.
 */
public class AnnotationsComposite extends Composite
{
	private CTabFolder tabFolder;
	private ITimeTab timeTab;
	private TimeMainComposite callbackComposite;


	public AnnotationsComposite(Composite parent, int style, ITimeTab timeTab, TimeMainComposite callbackComposite)
	{
		super(parent, style);
		this.timeTab = timeTab;
		this.callbackComposite = callbackComposite;
		setLayout(new FillLayout());
		tabFolder = new CTabFolder(this, SWT.BORDER);
	}


	/**
	 * Adds and selects a tab listing the annotations. A tab with the same title is replaced.
	 */
	public void addAnnotationsTab(String title, List<Annotation> annotations)
	{
		closeOpenedAnnotation(title);
		CTabItem item = new CTabItem(tabFolder, SWT.CLOSE);
		item.setText(title);
		final AnnotationsTableTab tab = new AnnotationsTableTab(tabFolder, timeTab, callbackComposite, annotations);
		item.setControl(tab);
		// Closing the tab, from its close button too, disposes its table.
		item.addDisposeListener(e -> tab.dispose());
		tabFolder.setSelection(item);
	}


	/**
	 * The selected tab, or null when there is none.
	 */
	public AnnotationsCompositeTab getSelectedAnnotationsTab()
	{
		CTabItem item = tabFolder.getSelection();
		return item == null ? null : (AnnotationsCompositeTab) item.getControl();
	}


	public boolean isShowingAnnotationSet(String setName)
	{
		return findTab(setName) != null;
	}


	public void closeOpenedAnnotation(String setName)
	{
		CTabItem item = findTab(setName);
		if (item != null)
		{
			item.dispose();
		}
	}


	private CTabItem findTab(String title)
	{
		for (CTabItem item : tabFolder.getItems())
		{
			if (item.getText().equals(title))
			{
				return item;
			}
		}
		return null;
	}
}
