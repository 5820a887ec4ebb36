/*
 * Combines child conditions into one test evaluated in the order they were added with addCond:
 * with trueIfAny it stops at the first true result (OR), otherwise at the first false one (AND).
 */
package com.calvetro.annotations.selection;

import com.calvetro.midlelayer.IAnnotatedFeature;

import java.util.ArrayList;
import java.util.List;

public class CompositeEvalCondition implements IEvalCondition {
	
	boolean trueIfAny=false;

	public CompositeEvalCondition(boolean trueIfAny) {
		super();
		this.trueIfAny = trueIfAny;
	}
	
	List<IEvalCondition> conditions=new ArrayList<IEvalCondition>();
	
	@Override
	public boolean eval(IAnnotatedFeature feature) {
		// With no conditions this true is returned in both modes; otherwise the result is the last
		// condition evaluated, so in OR mode with no true child it is false.
		boolean evalValue=true;
		for(IEvalCondition iEvalCond:conditions) {
			evalValue=iEvalCond.eval(feature);
			if((trueIfAny&&evalValue)||(!trueIfAny&&!evalValue))
				break;
		}
		return evalValue;
	}
	
	
	public void addCond(IEvalCondition iEvalCond)
	{
		conditions.add(iEvalCond);
	}
	
	

}
