/*
 * Holds one feature's attributes in an insertion-ordered map. When an annotation model is
 * attached, every attribute key is also registered with that model: setAttribute registers each
 * new key as it arrives, and setAnnotationModel registers the keys already stored. toAnnotation
 * turns the stored GFF columns into a Feature.
 */
package com.calvetro.midlelayer;

import com.calvetro.javabiotoolkit.Annotation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnnotatedFeature implements IAnnotatedFeature {

	protected IAnnotationModel annotationModel;
	/**
	 * LinkedHashMap keeps keys in the order they were first set, which is the order
	 * getAttributeKeys returns.
	 */
	private Map<String, Object> attributeHashMap = new LinkedHashMap<String, Object>();
	
	public AnnotatedFeature() {
		
	}

	@Override
	public Object getAttribute(String key) {
		return attributeHashMap.get(key);
	}

	@Override
	public boolean hasAttribute(String key) {
		// Lookup by value, so a key counts only while it maps to a non-null value.
		if( attributeHashMap.get(key) != null ){ 
			return true; 
		}
		return false;
	}

	@Override
	public Object setAttribute(String key, Object value) {
		if( annotationModel == null ){
			// A null value is never stored and leaves any earlier value in place; the method then
			// returns null.
			if( value != null ) return attributeHashMap.put(key, value);
		}else {
			// Checking AttributeInfo of the model and creating a new one if needed for the attribute.
			annotationModel.getOrCreateAttributeInfo(key);
			if( value != null ) return attributeHashMap.put(key, value);			
		}
		return value;
	}

	@Override
	public void setAnnotationModel(IAnnotationModel annotationModel) {
		this.annotationModel = annotationModel;
		if( attributeHashMap.size()  > 0 ){
			for( String key : attributeHashMap.keySet() ){
				annotationModel.getOrCreateAttributeInfo(key);
			}
		}
	}

	@Override
	public List<String> getAttributeKeys() {
		return new ArrayList<String>(attributeHashMap.keySet());
	}
	
	@Override
	public Annotation toAnnotation(){
		// Start and End must be stored as Integer objects, and Strand and SeqName must be present;
		// otherwise the cast or toString fails.
		int start = (Integer) getAttribute("Start");
		int end = (Integer) getAttribute("End");
		
		String strand = getAttribute("Strand").toString();
		boolean isReverse = "-".equals(strand);
		// Start is one-based and is lowered by one: Start=100, End=200 gives Feature(seq, 99, 200,
		// ...). Only "-" counts as reverse.
		return new Feature(getAttribute("SeqName").toString(), start-1, end, isReverse, false);
	}

}
