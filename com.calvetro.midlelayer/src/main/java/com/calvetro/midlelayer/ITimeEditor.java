/*
 * An editor that exposes its input, main composite and annotation manager and accepts new
 * annotation sets. It also defines sort-option enums and ID, its identifier string.
 */
package com.calvetro.midlelayer;

import org.eclipse.ui.IEditorInput;

public interface ITimeEditor {

	public static final String ID = "com.calvetro.gydbpro.editors.TimeEditor";

	public static enum SortDirection {
		Descending, Ascending
	};

	public static enum SortBy {
		SequenceName, SequenceLength
	};

	public static enum SortType {
		Aplha, AlphaNumeric, Natural
	}

	IEditorInput getEditorInput();

	ITimeMainComposite getTimeComposite();

	void addAnnotationSet(IAnnotationSet newAnnotation);

	IAnnotationManager getAnnotationManager();
}
