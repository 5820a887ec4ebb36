/*
 * Model that hands out features per sequence name; SaveAnnotationSetJob writes only such models.
 */
package com.calvetro.midlelayer;

import java.util.List;

public interface ISequenceFeaturesModel {
	
	public List<IAnnotatedFeature> getFeatureCollection(String seqName);
}
