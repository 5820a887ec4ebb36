/*
 * Holds a flat list of annotated features and a registry of attribute descriptors keyed by name.
 * Adding a feature links it back to the model and appends it. Each registered descriptor then
 * updates itself from that feature's value. Descriptors also give the handlers that getValue uses
 * to convert raw attribute values.
 */
package com.calvetro.annotations.model;

import com.calvetro.annotations.attributes.AttributeHandler;
import com.calvetro.annotations.attributes.AttributeInfo;
import com.calvetro.annotations.attributes.StringAttributeHandler;
import com.calvetro.midlelayer.AttributeConverter;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotationModel;
import com.calvetro.midlelayer.IAttributeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnnotationModel implements IAnnotationModel{

	/** A customized version of ArrayList to store Annotated Features object. 
	 * All Annotated Features features add to the list must extend IAnnotatedFeature class. 
	 * */
	protected class FeaturesCollection extends ArrayList<IAnnotatedFeature>{
		
		private static final long serialVersionUID = -4976435625912994928L;
		private IAnnotationModel model;

		public FeaturesCollection(IAnnotationModel featureModel){
			this.model = featureModel;
		}
		
		@Override
		public boolean add(IAnnotatedFeature e) {
			return super.add(e);
		}
	}
	
	/**
	 * Insertion order is kept, so getAttributesInfo lists attributes in the order they were first
	 * registered.
	 */
	protected Map<String, IAttributeInfo> attsInfos = new LinkedHashMap<String, IAttributeInfo>();
	
	protected FeaturesCollection collection;

	protected AttributeHandler<?> defaultHandler = new StringAttributeHandler();
	
	
	public AnnotationModel() {
		collection = new FeaturesCollection(this);
	}
	
	/**
	 * Calling this again with the same key returns the instance that the first call created.
	 */
	public IAttributeInfo getOrCreateAttributeInfo(String key) {
		if(attsInfos.containsKey(key)) {
			return attsInfos.get(key);
		}
		
		AttributeInfo newAttInfo = new AttributeInfo(key);
		attsInfos.put(key, newAttInfo);
		return newAttInfo;
	}
	
	/** Get the infos of all known attributes. */
	@Override
	public Collection<IAttributeInfo> getAttributesInfo() {
		return attsInfos.values();
	}
	
	public Object getValue(String key, Object value) {
		//TODO use cache keys to reduce query time. 
		if(attsInfos.containsKey(key)) {
			try {
				// The value itself is passed when the handler is picked. Any exception is printed
				// and the unconverted value is returned.
				AttributeConverter<?, ?> attcov = attsInfos.get(key).getHandler(value);
				if(attcov != null) {
					value = attcov.getValue(value);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public int detectDataType(String columnName) {
		IAttributeInfo info = attsInfos.get(columnName);
		if(info != null && info.isNumeric()) {
			// Both unknown columns and non-numeric ones give 0.
			return 1; // numeric column
		}
		return 0;
	}

	@Override
	public List<IAnnotatedFeature> getFeatureCollection() {
		// The live list is returned, not a copy, so callers see later additions.
		return collection;
	}

	public List<IAnnotatedFeature> getFeatureCollection(String seqName) {
		// The sequence name is ignored here, and every feature is returned.
		return collection;
	}
	
	public void add(IAnnotatedFeature f) {
		f.setAnnotationModel(this);
		collection.add(f);
		updateAttributesInfo(f);
	}

	private void updateAttributesInfo(IAnnotatedFeature f) {
		// Only attributes registered before this call are updated. An attribute registered later
		// does not see earlier features through this path.
		for (IAttributeInfo info : attsInfos.values()) {
			info.updateInfo(f.getAttribute(info.getName()));
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		if(collection != null)
			collection.clear();
		super.finalize();
	}
}
