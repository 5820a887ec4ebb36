/*
 * Colour filter that matches features by membership in an explicitly filled set rather than by
 * reading attribute values. Callers fill the set with addFeature or addFeatures, applyFilter tests
 * containment, and clearFilter empties it. Column name, value and colour are stored, and the
 * filter name is derived from them; byColumn is only stored and returned here.
 */
package com.calvetro.annotations.selection;

import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IColorFilter;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;

public class StaticColorFilter implements IColorFilter {
	
	String filterApplyNameCol;
	String filterValue;
	String filterName;
	Color filterColor;
	
	/**
	 * Membership relies on the features' equals and hashCode, so adding the same feature twice has
	 * no effect.
	 */
	Set<IAnnotatedFeature> features=new HashSet();
	
	public StaticColorFilter(String filterApplyNameCol, String filterValue,
			Color filterColor) {
		super();
		// The name joins column and value with an underscore, then appends the colour's RGB string
		// with no separator.
		this.filterName = filterApplyNameCol+"_"+filterValue+filterColor.getRGB().toString();
		this.filterColor = filterColor;
		this.filterApplyNameCol = filterApplyNameCol;
		this.filterValue = filterValue;
	}

	
	boolean byColumn=false;
	public void setFilterByColumn(boolean byColumn) {
		this.byColumn=byColumn;
	}
	
	public boolean getFilterByColumn()
	{
		return byColumn;
	}

	public void addFeature(IAnnotatedFeature feature)
	{
		features.add(feature);
	}
	
	public void getCount(){
		int count=features.size();
	}

	public void clearFilter() {
		features.clear();
	}


	@Override
	public boolean applyFilter(IAnnotatedFeature feature) {
		return features.contains(feature);
	}


	@Override
	public String getFilterName() {
		return filterName;
	}

	public String getColumnName() {
		return filterApplyNameCol;
	}

	@Override
	public Color getColor() {
		return filterColor;
	}


	public void addFeatures(HashSet<IAnnotatedFeature> newSet) {
		this.features.addAll(newSet);
		
	}

}
