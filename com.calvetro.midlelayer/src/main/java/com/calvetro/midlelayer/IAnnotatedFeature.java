/*
 * A feature stores its data as string-keyed attributes. The writers read both the fixed columns
 * and the extra attributes through getAttribute, treat null as absent, and follow the order of
 * getAttributeKeys.
 */
package com.calvetro.midlelayer;

import com.calvetro.javabiotoolkit.Annotation;

import java.util.List;

public interface IAnnotatedFeature {
	Object getAttribute(String key);

	Object setAttribute(String key, Object value);

	boolean hasAttribute(String attKey);

	void setAnnotationModel(IAnnotationModel annotationModel);

	Annotation toAnnotation();

	public List<String> getAttributeKeys();

	static Annotation toAnnotation(IAnnotatedFeature feature) {
		return null;
	}
}
