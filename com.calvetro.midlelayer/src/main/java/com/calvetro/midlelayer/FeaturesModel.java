/*
 * Groups Features by sequence name and keeps the union of every attribute key seen. createFeature
 * builds a Feature from a parsed GFF record by column position. addFeature files the feature under
 * its sequence and links it back to this model. getHeader turns the collected keys into column
 * titles: ID and Name first, then the fixed GFF columns, then the rest.
 */
package com.calvetro.midlelayer;

import com.calvetro.javabiotoolkit.Annotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeaturesModel {
	String modelName;
	HashMap<String, List<Annotation>> annotations = new HashMap<String, List<Annotation>>();
	Set<String> additionalAttributes = new HashSet<String>();
	
	
	public FeaturesModel(String modelName) {
		this.modelName = modelName;
		
	}
	
	
	/**
	 * The record is positional: 0 is the sequence name, 3 is Start, 4 is End and 6 is Strand. It
	 * needs at least seven entries and at least as many as modelHeader. Start "100" becomes the
	 * zero-based 99.
	 */
	public static Feature createFeature(List<String> record, List<String> modelHeader) {
		String seqName = record.get(0);
			int start = Integer.parseInt(record.get(3));
			int end = Integer.parseInt(record.get(4));
			boolean isComplement = record.get(6).equals("-");
			
			
			Feature ann = new Feature(seqName, start-1, end, isComplement, false);
			
			// SeqName, Start and End are already set by the constructor
			for( int i=0; i<modelHeader.size(); i++){
				// Columns 0, 3 and 4 are skipped because the constructor already set them. Every
				// other header column, including 2 and 6, is stored under its header name.
				if( i==0 ) continue;
				if( i==4 ) continue;
				if( i==3 ) {
					continue;
				}
				ann.addAttribute(modelHeader.get(i), record.get(i));
			}
			
			// A type of "CDS", matched case-insensitively, marks the feature as a protein product.
			// The type is read from column 2 but only when the header contains "Feature".
			if( modelHeader.contains("Feature") ){
				String featureType = record.get(2);
				if( featureType.equalsIgnoreCase("CDS"))
					ann.setProteinProduct(true);
			}
			
			return ann;
	}
	
	public void addFeature(Feature feature){
		String seqName = feature.getSeqName();
		// The first feature seen for a sequence creates its list; features keep their arrival
		// order within it.
		if( !annotations.containsKey(seqName))
			annotations.put(seqName, new ArrayList<Annotation>());
		annotations.get(seqName).add(feature);
		
		// A HashSet, so the extra columns getHeader appends have no fixed order.
		additionalAttributes.addAll( feature.getAttributesKeys() );
		
		feature.setFeatureModel(this);
	}
	public String hasAttribute(String name) {
		// Case-insensitive search that returns the stored spelling. If several stored keys differ
		// only in case, the first one found in set order wins; "" means no match.
		for( String att : additionalAttributes){
			if( name.equalsIgnoreCase(att) ) return att;
		}
		return "";
	}

	public IAnnotationSet getAnnotationSet() {
		return null;
	}

	public String[] getHeader() {
		ArrayList<String> titles;
		titles = new ArrayList<String>();
		
		// Holds every title already placed, so no key becomes a column twice.
		HashSet<String> reservedAttributes = new HashSet<String>();
		
		String attName = hasAttribute("id");
		if( !attName.isEmpty()){
			titles.add(attName);
			reservedAttributes.add(attName);
		}
		attName = hasAttribute("name");
		if( !attName.isEmpty()){
			titles.add(attName);
			reservedAttributes.add(attName);
		}
		// Phase is not among these fixed titles, so a "Phase" key appears with the extra columns.
		titles.add("SeqName");
		titles.add("Source");
		titles.add("Feature");
		titles.add("Start");
		titles.add("End");
		titles.add("Strand");
		titles.add("Score");
		
		reservedAttributes.add("SeqName");
		reservedAttributes.add("Source");
		reservedAttributes.add("Feature");
		reservedAttributes.add("Start");
		reservedAttributes.add("End");
		reservedAttributes.add("Strand");
		reservedAttributes.add("Score");
		
		
		// Example: keys {id, SeqName, Strand, Phase, Note} give id, SeqName, Source, Feature,
		// Start, End, Strand, Score, then Phase and Note in hash order.
		for( String attName1 : additionalAttributes){
			if( !reservedAttributes.contains(attName1))
				titles.add( attName1 );
		}
		
		return titles.toArray(new String[titles.size()]);
	}
}
