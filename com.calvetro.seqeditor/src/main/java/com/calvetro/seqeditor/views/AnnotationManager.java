/*
 * Keeps the named annotation sets and tracks which set (the active source) and which sequence are
 * currently shown, telling Observable listeners when either one changes. Callers register sets
 * with addAnnotationSet, choose what to show with setAnnotationSource and setActiveSequence, and
 * then read the active set through getAnnotationSet, which binds that set to the current sequence
 * each time it is read. After a sequence edit, adjustAnnotationOffset shifts features in every set
 * and collects the exon, internal and CDS features that overlap the edit into needRevising, which
 * getNeedRevised hands out.
 */
package com.calvetro.seqeditor.views;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotationManager;
import com.calvetro.midlelayer.IAnnotationSet;
import com.calvetro.midlelayer.ITimeSequence;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.biojava.nbio.genome.parsers.gff.Location;

public class AnnotationManager extends Observable implements IAnnotationManager {

	/**
	 * Public constants that other code may use to tell which kind of change an update refers to;
	 * update itself passes no argument to observers.
	 */
	public final static int ANNOTATIONS_SEQ = 1;
	public final static int ANNOTATIONS_SOURCE = 2;
	
	
	private ITimeSequence activeSeq = null;

	public void setActiveSequence(ITimeSequence currentSelectedSequence) {
		ITimeSequence _currentActiveSeq = null;

		if (currentSelectedSequence != null)
			_currentActiveSeq = currentSelectedSequence;

		// Observers are notified only on a real change. Null to null and a sequence equal (by
		// equals) to the current one are both ignored.
		boolean toBeUpdated = true;
		if (_currentActiveSeq == null && getActiveSeq() == null)
			toBeUpdated = false;
		if (_currentActiveSeq != null && _currentActiveSeq.equals(getActiveSeq()))
			toBeUpdated = false;
		if (toBeUpdated) {
			
			setActiveSeq(_currentActiveSeq);
			update();
		}
	}

	private void update() {
		setChanged();
		notifyObservers();
	}

	/**
	 * Set the new source of annotations to be shown
	 * @param currentActiveSource
	 */
	public void setAnnotationSource(String currentActiveSource) {
		// Same change test as setActiveSequence, so selecting the source that is already active
		// notifies no one.
		boolean toBeUpdated = true;
		if (currentActiveSource == null && activeSource == null)
			toBeUpdated = false;
		if (currentActiveSource != null && currentActiveSource.equals(activeSource))
			toBeUpdated = false;
		if(toBeUpdated){
		
			this.activeSource = currentActiveSource;
			update();
		}
	}

	/**
	 * Keyed by each set's own name, so a later set with an equal name replaces the earlier one.
	 */
	private HashMap<String, IAnnotationSet> annotationSets = new HashMap<String, IAnnotationSet>();

	public void addAnnotationSet(IAnnotationSet annotationSet) {
		annotationSets.put(annotationSet.getAnnotationSetName(), annotationSet);
		// The first set added becomes the active source. This does not call update, so observers
		// are not told.
		if(activeSource==null)
			activeSource = annotationSet.getAnnotationSetName();
	}

	public Set<String> getAnnotationSetsNames() {
		// Returns the map's live key view: a set removed later disappears from it, and removing a
		// name from it removes that set from the manager.
		return annotationSets.keySet();
	}

	public boolean isSeqHasAnnotation(String seqName, String keySet) {
		if(annotationSets.containsKey(keySet) && annotationSets.get(keySet).hasAnnotations(seqName))
			return true;
		else
			return false;
	}

	IAnnotationSet activeSet = null;

	String activeSource = null;

	@Override
	public IAnnotationSet getAnnotationSet() {
		if (activeSource != null) {
			// Looked up again on every call, and the current active sequence is pushed into the
			// set, so the returned set always reflects the latest setActiveSequence.
			activeSet = annotationSets.get(activeSource);
			activeSet.setActiveSequence(this.getActiveSeq());
			return activeSet;
		}
		return null;
	}

	@Override
	public IAnnotationSet getAnnotationSet(String annotationSetName) {
		return annotationSets.get(annotationSetName);
	}

	/**
	 * Removes whichever set is active. With no active source getAnnotationSet returns null and
	 * nothing is removed.
	 */
	public void removeAnnotationSet() {
		removeAnnotationSet(getAnnotationSet());
	}

	@Override
	public void removeAnnotationSet(IAnnotationSet annotationSet) {
		if (annotationSet != null) {
			annotationSets.remove(annotationSet.getAnnotationSetName());
			
			// Only when the removed set is the active source are source and sequence cleared.
			if (annotationSet.getAnnotationSetName().equals(activeSource)) {
				activeSet = null;
				activeSource = null;
				activeSeq = null;
			}
		}

	}

	/**
	 * Filled by adjustAnnotationOffset and returned as the same live set by getNeedRevised.
	 */
	HashSet<IAnnotatedFeature> needRevising = new HashSet<IAnnotatedFeature>();
	/**
	 * position is 0-based and becomes 1-based here. For example, position 9 and length 3 give the
	 * edit region 10..13. Overlapping exon, internal or CDS features are added to needRevising,
	 * which keeps growing across calls. Every SequenceFeature is shifted, overlapping or not, even
	 * after an attribute read fails. A deletion (length -3) gives the deleted bases 10..12.
	 */
	public void adjustAnnotationOffset(ITimeSequence timeSequence, int position, int length) {
		for(IAnnotationSet annotationSet: annotationSets.values()){
			// Looks up features by the edited sequence's name in each registered set, so every set
			// showing that sequence is shifted, not only the active one.
			List<IAnnotatedFeature> featuresColl = annotationSet.getModel().getFeatureCollection(timeSequence.getSequenceName());
			for(IAnnotatedFeature feature: featuresColl ){
				if(feature instanceof SequenceFeature){
					try{
						int start = (Integer)feature.getAttribute("Start");
						int end = (Integer)feature.getAttribute("End");
						Location featureLoc = Location.fromBio(start, end, '.');
						boolean overlap = featureLoc.overlaps(Location.fromBio(position+1, length < 0 ? position-length : position+length+1, '.'));
						if(overlap){
							String featureType = feature.getAttribute("Feature").toString();
							if(featureType != null && ( featureType.equalsIgnoreCase("exon") || featureType.equalsIgnoreCase("internal") || featureType.equalsIgnoreCase("CDS") )){
								needRevising.add(feature);
							
							}
						}							
					} catch(Exception e){
						// A failure while reading attributes is printed, and the loop moves on to
						// the shift and then to the next feature.
						e.printStackTrace();
					}
					
					((SequenceFeature)feature).shiftLocation(position+1, length);
					
				}
			}
			
		}
		
		
	}

	public ITimeSequence getActiveSeq() {
		return activeSeq;
	}

	public void setActiveSeq(ITimeSequence activeSeq) {
		this.activeSeq = activeSeq;
	}

	/**
	 * Returns the internal set itself, so any changes the caller makes to it are seen by this
	 * manager.
	 */
	public HashSet<IAnnotatedFeature> getNeedRevised() {
	
		return needRevising;
	}

	@Override
	public void deleteObserver(Observer annotationView) {
		super.deleteObserver(annotationView);
		
	}

	
	
}
