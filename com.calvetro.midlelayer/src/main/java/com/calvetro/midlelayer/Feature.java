/*
 * An Annotation that mirrors GFF columns into its inherited attribute map. The sequence name is
 * kept in descriptionSB and also stored under "SeqName". Strand is derived from the complement
 * flag at construction and whenever setComplement runs. Getters for the optional columns return
 * "." when the key is absent. getAttribute serves SeqName, Start and End from the annotation
 * itself rather than the map. FeaturesModel sets the back-reference to itself when the feature is
 * added.
 */
package com.calvetro.midlelayer;

import com.calvetro.javabiotoolkit.Annotation;

import java.util.Collection;
import java.util.Set;

public class Feature extends Annotation implements IFeature {

	private static final long serialVersionUID = 8568988445026858317L;

	public static final String ATTRIBUTE_ID = "ID";
	public static final String ATTRIBUTE_NAME = "Name";
	
	/**
	 * The same eight column keys as AnnotationModelWriter.gffBasics; getGFFAttributes excludes
	 * them.
	 */
	String[] basicsAttKeys = new String[]{"SeqName", "Source", "Feature", "Start", "End", "Score", "Strand", "Phase" };
	
	FeaturesModel model = null;
	public void setFeatureModel(FeaturesModel model) {
		this.model = model;
	}
	
	public FeaturesModel getFeatureModel() {
		return model;
	}
	
	public Feature(String seqName, int start, int end, boolean isComplement, boolean proteinProduct) {
		super(seqName, start, end, isComplement, proteinProduct);
		// Stored in the map so the key appears in getAttributesKeys. setSeqName later changes only
		// descriptionSB, which is what getAttribute("SeqName") reads.
		attributes.put("SeqName", seqName);
		
		// "-" for a complement feature and "+" otherwise.
		if( isComplement ) setStrand("-");
		else setStrand("+");
	}
	
	@Override
	public void setComplement(boolean isComplement) {
		super.setComplement(isComplement);
		// The override keeps Strand consistent with the complement flag after construction.
		if( isComplement ) setStrand("-");
		else setStrand("+");
	}
	
	public String getSeqName() {
		return descriptionSB.toString();
	}
	
	public void setSeqName(String seqName) {
		// Replaces the builder instead of editing it.
		descriptionSB = new StringBuilder(seqName);
	}
	
	public String getSource() {
		if (attributes.containsKey("Source")) {
			return attributes.get("Source");
		}
		return ".";
	}

	public void setSource(String sourceValue) {
		attributes.put("Source", sourceValue);
	}
	
	public String getPhase() {
		if (attributes.containsKey("Phase")) {
			return attributes.get("Phase");
		}
		return ".";
	}

	public void setPhase(String phaseValue) {
		attributes.put("Phase", phaseValue);
	}
	
	public String getScore() {
		if (attributes.containsKey("Score")) {
			return attributes.get("Score");
		}
		return ".";
	}

	public void setScore(String scoreValue) {
		attributes.put("Score", scoreValue);
	}
	
	public String getStrand() {
		if (attributes.containsKey("Strand")) {
			return attributes.get("Strand");
		}
		return ".";
	}

	public void setStrand(String strandValue) {
		attributes.put("Strand", strandValue);
	}
	
	public String getFeatureType() {
		if (attributes.containsKey("Feature")) {
			return attributes.get("Feature");
		}
		return ".";
	}

	public void setFeatureType(String typeValue) {
		attributes.put("Feature", typeValue);
	}
	
	/**
	 * This method will return attribute value
	 * 
	 * @param key attribute name
	 * @return Value of the given attribute
	 */
	@Override
	public String getAttribute(String key) {
		// SeqName, Start and End bypass the map. Start and End come from humanReadableStart and
		// humanReadableEnd as decimal strings; every other key is looked up by the superclass.
		if("SeqName".equals(key)){
			return this.getSeqName();
		}if("Start".equals(key)){
			return "" + this.humanReadableStart();
		}if("End".equals(key)){
			return "" + this.humanReadableEnd();
		}else {
			return super.getAttribute(key);
		}
	}

	public Collection<String> getGFFAttributes() {
		// Removes the eight basic column keys so only the extra attributes remain; e.g. {SeqName,
		// Strand, ID, Note} becomes {ID, Note}.
		Set<String> listOfGFFKey = getAttributesKeys();
		for( String basicKey : basicsAttKeys ){
			listOfGFFKey.remove(basicKey);
		}
		return listOfGFFKey;
	}
}
