package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts annotation rows by the column last set: the numeric columns of AnnotationsTableTab (start,
 * end, length) by number, any other by the text the column shows. Setting the same column again
 * reverses the order.
 */
public class ExtendedAnnotationListViewerComparator extends ViewerComparator
{
	private static final int ASCENDING = 1;
	// No column until the first header click: rows stay in list order.
	private int propertyIndex = -1;
	private int direction = ASCENDING;


	public void setColumn(int column)
	{
		if (column == propertyIndex)
		{
			direction = 1 - direction;
		}
		else
		{
			propertyIndex = column;
			direction = ASCENDING;
		}
	}


	@Override
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		Annotation a1 = (Annotation) e1;
		Annotation a2 = (Annotation) e2;
		int rc;
		switch (propertyIndex)
		{
			case -1:
				return 0;
			case AnnotationsTableTab.COLUMN_START:
				rc = Integer.compare(a1.humanReadableStart(), a2.humanReadableStart());
				break;
			case AnnotationsTableTab.COLUMN_END:
				rc = Integer.compare(a1.humanReadableEnd(), a2.humanReadableEnd());
				break;
			case AnnotationsTableTab.COLUMN_LENGTH:
				rc = Integer.compare(a1.getLength(), a2.getLength());
				break;
			default:
				ColumnLabelProvider labels = (ColumnLabelProvider) ((ColumnViewer) viewer).getLabelProvider(propertyIndex);
				rc = String.valueOf(labels.getText(a1)).compareTo(String.valueOf(labels.getText(a2)));
		}
		return direction == ASCENDING ? rc : -rc;
	}
}
