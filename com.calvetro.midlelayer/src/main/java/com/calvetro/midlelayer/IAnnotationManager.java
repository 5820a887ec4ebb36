/*
 * Gives access to the current annotation set or one found by name, the active sequence, features
 * awaiting revision, and observer registration.
 */
package com.calvetro.midlelayer;

import java.util.HashSet;
import java.util.Observer;

public interface IAnnotationManager {

	IAnnotationSet getAnnotationSet();

	IAnnotationSet getAnnotationSet(String annotationName);

	ITimeSequence getActiveSeq();

	void deleteObserver(Observer observer);

	void addObserver(Observer observer);

	HashSet<IAnnotatedFeature> getNeedRevised();

	void removeAnnotationSet(IAnnotationSet annoSet);

	
	void setAnnotationSource(String selectionName);

}
