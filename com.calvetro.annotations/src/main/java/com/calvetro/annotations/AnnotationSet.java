/*
 * Holds one named annotation set: the path it came from, its name and the feature model behind it.
 * hasAnnotations and getModel both use that model, so setFeatureModel must be called before
 * either.
 */
package com.calvetro.annotations;

import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.midlelayer.IAnnotationModel;
import com.calvetro.midlelayer.IAnnotationSet;

public class AnnotationSet implements IAnnotationSet {
	String sourceFile = null;
	String annotationSetName;
	SequenceFeaturesModel featureModel;

	public AnnotationSet() {
		super();
	}

	@Override
	public String getAnnotationSetName() {
		return annotationSetName;
	}

	@Override
	public String getSourceFile() {
		return sourceFile;
	}

	public void setAnnotationSetName(String annotationSetName) {
		this.annotationSetName = annotationSetName;
	}

	public void setSourceFile(String path) {
		this.sourceFile = path;
	}

	public void setFeatureModel(SequenceFeaturesModel currentModel) {
		this.featureModel = currentModel;
	}

	/**
	 * Delegates to the feature model and throws NullPointerException if none was set.
	 */
	public boolean hasAnnotations(String seqName) {
		return featureModel.hasAnnotations(seqName);
	}

	@Override
	public IAnnotationModel getModel() {
		return featureModel;
	}

	public void setActiveSequence(Object seq) {
		
	}

	public boolean canSave() {
		return true;
	}

}
