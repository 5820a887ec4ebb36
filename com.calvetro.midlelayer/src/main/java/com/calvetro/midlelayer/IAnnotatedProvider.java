/*
 * Editor-side actions on features: viewing, masking, coordinate editing, sequence extraction and
 * colouring. SaveAnnotationSetJob casts its provider to ITimeEditor, so a provider passed there
 * must implement both.
 */
package com.calvetro.midlelayer;

import java.util.Collection;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

public interface IAnnotatedProvider {
	IAnnotationManager getAnnotationManager();

	void viewAnnotation(IAnnotatedFeature feature);

	void viewAnnotation(IAnnotatedFeature feature, boolean reselect);

	void maskAnnotation(IAnnotatedFeature feature);

	void editAnnotationCoordinate(IAnnotatedFeature feature);

	boolean canSaveAnnotation();

	void extractSequences(IAnnotationViewer annotationView, Collection<IAnnotatedFeature> selectedFeatures);

	/**
	 * Colours the features in the editor, in the order given.
	 */
	void applyColoring(Map<IAnnotatedFeature, RGB> coloring);

}
