/*
 * A view that shows the current model's features in named columns. Its rows can be checked singly,
 * all at once or by colour, and colour filters can be added. The view also exposes the active
 * annotation provider for reading or setting, and ID holds its identifier.
 */
package com.calvetro.midlelayer;

import java.util.List;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;

public interface IAnnotationViewer {

	public static final String ID = "com.calvetro.annotations.view.AnnotationView";

	IAnnotationTable getAnnotationTable();

	Shell getShell();

	void checkByColor(RGB color, boolean check);

	String[] getColumnNames();

	void checkAllRows(boolean check);

	int getColumnIndexForName(String columnName);

	IAnnotationModel getCurrentModel();

	public void checkAllRows(List<IAnnotatedFeature> rowsColl, boolean check);

	void addColorFilter(IColorFilter filter);

	void setAnnotationModel(IAnnotationSet selectedItem);

	IAnnotatedProvider getActiveAnnotatedProvider();
	
	void setCurrentAnnotationProvider(IAnnotatedProvider provider);

}
