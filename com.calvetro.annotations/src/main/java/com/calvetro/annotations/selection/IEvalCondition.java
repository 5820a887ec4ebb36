/*
 * Single-method predicate over an annotated feature, combinable through CompositeEvalCondition.
 */
package com.calvetro.annotations.selection;

import com.calvetro.midlelayer.IAnnotatedFeature;

public interface IEvalCondition {
	
	public boolean eval(IAnnotatedFeature feature);

}
