/*
 * Builds a gene → transcript → child hierarchy over AUGUSTUS features, on top of the per-sequence
 * store. The hierarchy is built only between startIncrementalAdd and endIncrementalAdd, while
 * features arrive in file order. A gene becomes the current gene, and a transcript is indexed by
 * its transcript id and placed under the current gene. Any other line goes under its transcript id
 * or gene id. getParent and getChilds then answer from the id index and the parent-to-children
 * map.
 */
package com.calvetro.annotations.model;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAttributeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AugustusModel extends SequenceFeaturesModel{

	
	/** Specific Augustus Attributes keys. */
	static final String TRANSCRIPT_ID = "transcript_id";
	static final String GENE_ID = "gene_id";
	
	HashMap<String, SequenceFeature> featuresIdIndex = new HashMap<String, SequenceFeature>();
	HashMap<String, List<SequenceFeature>> parentToChilds = new HashMap<String, List<SequenceFeature>>();

	public AugustusModel() {
	}

	@Override
	public IAttributeInfo getOrCreateAttributeInfo(String key) {
		return super.getOrCreateAttributeInfo(key);
	}
	
	@Override
	public void add(IAnnotatedFeature feature) {
		// Storing first lets the superclass reject input that is not a SequenceFeature before the
		// casts below run.
		super.add(feature);
		Object featureId = null; Object parentId = null; 
		
		String source, featureType;
		// Outside incremental mode, and for any source other than AUGUSTUS (compared ignoring
		// case), the feature is stored but is neither indexed nor given a parent.
		if(incrementalAdd) {
			source= feature.getAttribute("Source").toString();
			if("AUGUSTUS".equalsIgnoreCase(source)) {
				featureType = feature.getAttribute("Feature").toString();
				if("gene".equalsIgnoreCase(featureType)) {
					currentGene = (SequenceFeature) feature;
					featureId = feature.getAttribute(GENE_ID);
				}else if("transcript".equalsIgnoreCase(featureType)){
					currentTranscript = (SequenceFeature) feature;
					featureId = feature.getAttribute(TRANSCRIPT_ID);
					Object currentGeneID;
					if(currentGene != null) {
						currentGeneID = currentGene.getAttribute(GENE_ID);
						if(currentGeneID != null) {
							// A transcript takes the gene_id of the latest gene. With gene g1
							// followed by transcript g1.t1, the transcript gets gene_id g1 and is
							// listed under key "g1".
							feature.setAttribute(GENE_ID, currentGeneID);
						}
						parentId = currentGeneID;
					}
					
				}else { // any other feature is a child of its transcript (or gene)
					featureId = null;
					// Any other feature type goes under its transcript_id if it has one, else
					// under its gene_id. It stays out of the id index because featureId is null.
					parentId = feature.getAttribute(TRANSCRIPT_ID);
					if(parentId == null) {
						parentId = feature.getAttribute(GENE_ID);
					}
				}
			}
		}
		
		if(featureId != null) {
			featuresIdIndex.put(featureId.toString(), (SequenceFeature) feature);
		}
		
		if(parentId != null) {
			if(!parentToChilds.containsKey(parentId)) {
				parentToChilds.put(parentId.toString(), new ArrayList<SequenceFeature>());
			}
			
			parentToChilds.get(parentId).add((SequenceFeature) feature);
		}
	}

	@Override
	public SequenceFeature getFeatureById(String id) {
		return featuresIdIndex.get(id);
	}

	@Override
	public SequenceFeature getParent(IAnnotatedFeature feature) {
		
		// Follows the same rules as add: genes have no parent, transcripts resolve by gene_id, and
		// other types by transcript_id, falling back to gene_id. The result is null when that id
		// was never indexed.
		String featureType = feature.getAttribute("Feature").toString();
		
		if("gene".equalsIgnoreCase(featureType)) {
			return null;
		}
		
		Object parentId = null; 
		
		if(!"transcript".equalsIgnoreCase(featureType)) {
			 parentId = feature.getAttribute(TRANSCRIPT_ID);
		}
		
		if(parentId == null) {
			parentId = feature.getAttribute(GENE_ID);
		}
		
		if(parentId != null) {
			return featuresIdIndex.get(parentId);
		}
		
		return null;
	}

	@Override
	public List<SequenceFeature> getChilds(IAnnotatedFeature feature) {
		Object featureId = null; 

		String featureType = feature.getAttribute("Feature").toString();
		
		if("gene".equalsIgnoreCase(featureType)) {
			featureId = feature.getAttribute(GENE_ID);
		}
		
		if("transcript".equalsIgnoreCase(featureType)) {
			featureId = feature.getAttribute(TRANSCRIPT_ID);
		}
		
		if(featureId != null) {
			// Returns null, not an empty list, when nothing was placed under this gene or
			// transcript, and also for any other feature type.
			return parentToChilds.get(featureId);
		}
		
		return null;
	}
	
	boolean incrementalAdd = false;
	SequenceFeature currentGene;
	SequenceFeature currentTranscript;
	
	public void startIncrementalAdd() {
		incrementalAdd = true;
	}
	
	public void endIncrementalAdd() {
		incrementalAdd = false;
		// Clearing the current gene stops a later batch from placing its transcripts under a gene
		// from an earlier batch.
		currentGene = null;
		currentTranscript = null;
	}
	
}
