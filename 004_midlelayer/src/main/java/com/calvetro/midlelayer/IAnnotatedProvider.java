package com.calvetro.midlelayer;

import java.util.Collection;

/**
 * SaveAnnotationSetJob casts providers to ITimeEditor, so a saved provider must implement both.
 */
public interface IAnnotatedProvider {
	IAnnotationManager getAnnotationManager();

	void viewAnnotation(IAnnotatedFeature feature);

	void viewAnnotation(IAnnotatedFeature feature, boolean reselect);

	void maskAnnotation(IAnnotatedFeature feature);

	void editAnnotationCoordinatee(IAnnotatedFeature feature);

	boolean canSaveAnnotation();

	void extractSequences(IAnnotationViewer annotationView, Collection<IAnnotatedFeature> selectedFeatures);

}
