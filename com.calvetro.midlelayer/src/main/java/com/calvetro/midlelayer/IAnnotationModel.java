/*
 * Holds annotated features, for all sequences or for one sequence name, along with per-attribute
 * info that is fetched or created by name.
 */
package com.calvetro.midlelayer;

import java.util.Collection;
import java.util.List;

public interface IAnnotationModel {

	IAttributeInfo getOrCreateAttributeInfo(String attName);

	Collection<IAttributeInfo> getAttributesInfo();

	Object getValue(String name, Object row);

	List<IAnnotatedFeature> getFeatureCollection();

	List<IAnnotatedFeature> getFeatureCollection(String sequenceName);
	
	void add(IAnnotatedFeature feature);
}
