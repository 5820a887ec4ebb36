/*
 * Collects arbitrary source objects in the order added and hands back the ones that implement
 * IInputSequenceSource as sequence sources; setData stores nothing and getData always returns
 * null.
 */
package com.calvetro.primers;

import java.util.ArrayList;
import java.util.List;

public class TimeEditorsSource implements SeqLibSource {
	
	List<Object> sources=new ArrayList<Object>();
	List<IInputSequenceSource> seqSources=new ArrayList<IInputSequenceSource>();
	
	
	public TimeEditorsSource() {
		super();
	}
	
	@Override
	public Object getData(String Key) {
		return null;
	}

	@Override
	public void setData(String Key, Object data) {
	}

	@Override
	public List<Object> getSources() {
		return sources;
	}
	@Override
	public void addSource(Object source) {
		sources.add(source);
	}

	@Override
	public List<IInputSequenceSource> getSequencesSource() {
		// The same list is cleared and refilled on every call, so a list returned earlier changes
		// with it.
		seqSources.clear();
		for (Object o:sources) {
			if (o instanceof IInputSequenceSource)
				seqSources.add((IInputSequenceSource)o);
		}
		return seqSources;
	}

	
}
