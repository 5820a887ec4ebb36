/*
 * Base for sequence-annotation models. It preregisters eight standard attributes, accepts only
 * SequenceFeature, and stores each feature both in the full list and in a bucket keyed by its
 * sequence object. It also keeps lists of sequence names and sources, so an Integer index can
 * stand for either. Subclasses supply the id, parent and child lookups.
 */
package com.calvetro.annotations.model;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.attributes.AttributeInfo;
import com.calvetro.annotations.attributes.DoubleToStringAttributeConverter;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.ISequenceFeaturesModel;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SequenceFeaturesModel extends AnnotationModel implements ISequenceFeaturesModel{

	protected static final String LATT_PARENT = "lparent_key";
	protected static final String LATT_ID = "lid_key";
	protected static final String LATT_NAME = "lname_key";
	
	private static final Object ALL_SEQS_KEY = new Object(); 
	protected HashMap<String, String> general_attsKeyMapping = new HashMap<String, String>();
	
	public SequenceFeaturesModel() {
		// collectionSet is already built here, because field initializers run before the
		// constructor body. The ALL_SEQS_KEY bucket is the same list as collection, so every added
		// feature also shows up in it.
		collectionSet.put(ALL_SEQS_KEY, this.collection);
		
		AttributeInfo newAtt;
		// These are registered ahead of any other attribute, so the insertion-ordered map lists
		// these eight first.
		newAtt = new AttributeInfo("SeqName");
		attsInfos.put(newAtt.getName(), newAtt);
		newAtt = new AttributeInfo("Source");
		attsInfos.put(newAtt.getName(), newAtt);
		newAtt = new AttributeInfo("Feature");
		attsInfos.put(newAtt.getName(), newAtt);
		newAtt = new AttributeInfo("Start");
		attsInfos.put(newAtt.getName(), newAtt);
		newAtt = new AttributeInfo("End");
		attsInfos.put(newAtt.getName(), newAtt);
		newAtt = new AttributeInfo("Score");
		// Of the eight, only Score and Phase get a default handler, a Double-to-String converter
		// built with ".".
		newAtt.setDefaultAttributeHandler(new DoubleToStringAttributeConverter("."));
		attsInfos.put(newAtt.getName(), newAtt);
		newAtt = new AttributeInfo("Strand");
		attsInfos.put(newAtt.getName(), newAtt);
		newAtt = new AttributeInfo("Phase");
		newAtt.setDefaultAttributeHandler(new DoubleToStringAttributeConverter("."));
		attsInfos.put(newAtt.getName(), newAtt);
	}
	
	List<Object> sequences = new ArrayList<Object>(); 
	HashMap<Object, Integer> seqsToIndex = new HashMap<Object, Integer>();
	
	List<String> sources = new ArrayList<String>(); 
	HashMap<String, Integer> sourcesToIndex = new HashMap<String, Integer>();
	
	
	HashMap<Object, FeaturesCollection> collectionSet = new HashMap<Object, FeaturesCollection>();


	@Override
	public void add(IAnnotatedFeature f) {
		if(f instanceof SequenceFeature) {
			Object seqObject = ((SequenceFeature) f).getSequence();
			// Buckets are created when first needed, one for each distinct sequence object as
			// judged by equals and hashCode.
			if(!collectionSet.containsKey(seqObject))
				collectionSet.put(seqObject , new FeaturesCollection(this));
				
			collectionSet.get(seqObject).add(f);
			super.add(f);
		}else {
			// The rejection happens before anything is stored, so a wrong type leaves both the
			// buckets and the main list unchanged.
			throw new InvalidParameterException("Only SequenceFeature can be add to this Model");
		}
	}
	
	public Object getSequence(Object seqIndex) {
		// An Integer is read as an index returned by addSequence. Any other value is taken as the
		// sequence itself and returned unchanged.
		if(seqIndex instanceof Integer) {
			return sequences.get((Integer) seqIndex);
		}else {
			return seqIndex;
		}
	}

	public Object getType(Object type) {
		return type;
	}

	public int addSequence(Object seqname) {
		// Adding "chr1", then "chr2", then "chr1" again returns 0, 1, 0, and the list holds one
		// entry for each distinct name.
		if(seqsToIndex.containsKey(seqname)) {
			return  seqsToIndex.get(seqname);
		}
		
		int newIndex = sequences.size();
		sequences.add(seqname);
		seqsToIndex.put(seqname, newIndex);
		return newIndex;
	}

	public int addSource(String source) {
		if(sourcesToIndex.containsKey(source)) {
			return  sourcesToIndex.get(source);
		}
		
		int newIndex = sources.size();
		sources.add(source);
		sourcesToIndex.put(source, newIndex);
		return newIndex;
	}

	public Object getSource(Object source) {
		// Uses the same rule as getSequence, applied to the source list: an Integer is an index,
		// anything else is returned as is.
		if(source instanceof Integer) {
			return sources.get((Integer) source);
		}else {
			return source;
		}
	}

	public boolean hasAnnotations(String seqName) {
		Integer seqIndex = seqsToIndex.get(seqName);
		if(seqIndex == null) {
			// fall back to matching the sequence keys by their string form
			for (Object seqKey : seqsToIndex.keySet()) {
				if(seqName.equals(seqKey.toString())) {
					seqIndex = seqsToIndex.get(seqKey);
					break;
				}
			}
		}
		return collectionSet.containsKey(seqIndex);
	}

	@Override
	public List<IAnnotatedFeature> getFeatureCollection(String seqName) {
		Object seqObject = getSequenceByName(seqName);
		Object seqIndex = seqsToIndex.get(seqObject);
		
		return collectionSet.get(seqIndex);
	}
	
	private Object getSequenceByName(String seqName) {
		// Scans the list in order of addition and compares string forms. The first match wins, and
		// null is returned when none matches.
		for (Object seq : sequences) {
			if(seq.toString().equals(seqName)) {
				return seq;
			}
		}
		return null;
	}
	
	/**
	 * The shown subclasses return null for unknown ids, and return null from getChilds when no
	 * children were recorded.
	 */
	public abstract SequenceFeature getFeatureById(String id);
	
	public abstract SequenceFeature getParent(IAnnotatedFeature feature);
	
	public abstract List<SequenceFeature> getChilds(IAnnotatedFeature feature);
}
