/*
 * A named annotation set with its model and source file, which is the file a plain save writes
 * back to.
 */
package com.calvetro.midlelayer;

public interface IAnnotationSet {
	String getAnnotationSetName();

	String getSourceFile();

	boolean hasAnnotations(String objectName);

	IAnnotationModel getModel();

	void setActiveSequence(Object selectedSequence);

	boolean canSave();
}
