/*
 * Indexes GFF3 features by their ID attribute and groups them under the value of their Parent
 * attribute. getFeatureById, getParent and getChilds all answer from these two hash maps, which
 * are filled as features are added.
 */
package com.calvetro.annotations.model;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAttributeInfo;
import com.calvetro.midlelayer.IGFF3Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GFF3Model extends SequenceFeaturesModel implements IGFF3Model {

	
	/** Specific GFF3 Attributes keys. */
	static final String PARENT_ATT = "Parent";
	static final String ID_ATT = "ID";
	
	HashMap<String, SequenceFeature> featuresIdIndex = new HashMap<String, SequenceFeature>();
	HashMap<String, List<SequenceFeature>> parentToChilds = new HashMap<String, List<SequenceFeature>>();

	public GFF3Model() {
	}

	@Override
	public IAttributeInfo getOrCreateAttributeInfo(String key) {
		return super.getOrCreateAttributeInfo(key);
	}
	
	@Override
	public void add(IAnnotatedFeature feature) {
		super.add(feature);
		Object featureId; Object parentId; 
		featureId = feature.getAttribute(ID_ATT);
		if(featureId != null) {
			// A later feature with the same ID replaces the earlier one in the index.
			featuresIdIndex.put(featureId.toString(), (SequenceFeature) feature);
		}
		
		parentId = feature.getAttribute(PARENT_ATT);
		if(parentId != null) {
			if(!parentToChilds.containsKey(parentId)) {
				parentToChilds.put(parentId.toString(), new ArrayList<SequenceFeature>());
			}
			
			// Example: an mRNA with ID m1 and an exon with Parent m1 leave the exon in the list
			// under "m1". getParent of that exon then returns the mRNA.
			parentToChilds.get(parentId).add((SequenceFeature) feature);
		}
	}

	@Override
	public SequenceFeature getFeatureById(String id) {
		return featuresIdIndex.get(id);
	}

	@Override
	public SequenceFeature getParent(IAnnotatedFeature feature) {
		Object parentId = feature.getAttribute(PARENT_ATT);
		if(parentId != null) {
			return featuresIdIndex.get(parentId);
		}
		
		return null;
	}

	@Override
	public List<SequenceFeature> getChilds(IAnnotatedFeature feature) {
		Object featureId = null; 

		featureId = feature.getAttribute(ID_ATT);
		
		if(featureId != null) {
			// Returns null when the feature has no ID or when no children were recorded under it.
			return parentToChilds.get(featureId);
		}
		
		return null;
	}
	
	
}
