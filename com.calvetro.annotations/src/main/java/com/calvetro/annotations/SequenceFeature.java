/*
 * Represents one sequence feature as named attributes on top of AnnotatedFeature. The "Feature",
 * "SeqName" and "Source" attributes hold raw values; when the feature belongs to a
 * SequenceFeaturesModel, reads resolve them through that model and fall back to the raw value if
 * the model call throws. Start and End are integer attributes that setLocation fills and
 * shiftLocation moves after an edit.
 */
package com.calvetro.annotations;

import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.midlelayer.AnnotatedFeature;

import java.util.List;

import org.biojava.nbio.genome.parsers.gff.Location;

public class SequenceFeature extends AnnotatedFeature {

	public SequenceFeature() {
		super();
	}

	public SequenceFeature(Object mType) {
		super();
		setAttribute("Feature", mType);
	}

	public void setSequence(Object mSequence) {
		setAttribute("SeqName", mSequence);
	}

	private Location mLocation;
	private Object mType;

	/**
	 * shiftLocation later changes only the Start and End attributes, not this stored Location.
	 */
	public void setLocation(Location mLocation) {
		this.mLocation = mLocation;
		setAttribute("Start", mLocation.bioStart());
		setAttribute("End", mLocation.bioEnd());
	}

	public Location getLocation() {
		return mLocation;
	}

	public Object getType() {
		if (annotationModel instanceof SequenceFeaturesModel) {
			try {
				return ((SequenceFeaturesModel) annotationModel).getType(super.getAttribute("Feature"));
			} catch (Exception e) {

			}
		}
		return super.getAttribute("Feature");
	}

	public Object getSequence() {
		if (annotationModel instanceof SequenceFeaturesModel) {
			try {
				return ((SequenceFeaturesModel) annotationModel).getSequence(super.getAttribute("SeqName"));
			} catch (Exception e) {
			}
		}
		return super.getAttribute("SeqName") ;
	}

	public Object getSource() {
		if (annotationModel instanceof SequenceFeaturesModel) {
			try {
				return ((SequenceFeaturesModel) annotationModel).getSource(super.getAttribute("Source"));
			} catch (Exception e) {
			}
		}
		return super.getAttribute("Source") ;
	}

	/**
	 * Sends these three keys through the model-aware getters, so generic readers see resolved
	 * values; those getters call super.getAttribute so they do not loop back here.
	 */
	@Override
	public Object getAttribute(String attName) {
		switch (attName) {
		case "Feature":
			return getType();

		case "Source":
			return getSource();

		case "SeqName":
			return getSequence();

		}
		return super.getAttribute(attName);
	}

	String mAttributeString;

	public void setmAttributes(String attributes) {
		this.mAttributeString = attributes;
	}

	/**
	 * Positive shift inserts and negative shift deletes that many bases at position; features
	 * ending before position keep their coordinates. Start, End and Strand must be set, or the
	 * casts and toString throw.
	 */
	public void shiftLocation(int position, int shift) {
		int start = (int) getAttribute("Start");
		int end = (int) getAttribute("End");
		String strand = getAttribute("Strand").toString();
		if (start > end) {
			if (shift > 0) {
				if (position > start)
					return;

				if (end > 0)
					end += shift;
				else
					end += (end + 1) - 0;
			}

		} else {
			// E.g. start 10, end 20, position 5, shift 3: modifiedpos is 2, so start becomes 13
			// and end 23.
			if (shift > 0) {
				// right shift
				int modifiedpos = position - shift;
				if (position > end + 1)
					return;
				if (start > position)
					if (start >= modifiedpos)
						start += shift;
					else
						start += (start + 1) - position;

				if (end > modifiedpos)
					end += shift;
				else
					end += (end + 1) - modifiedpos;

			} else if (shift < 0) {
				// left shift
				int modifiedpos = position + shift;
				// E.g. start 10, end 20, position 5, shift -2: modifiedpos is 3, so start becomes
				// 8 and end 18.
				if (position > end)
					return;
				if (start > position)
					if (start >= modifiedpos)
						start += shift;
					else
						start += (start + 1) - position;

				if (end > modifiedpos)
					end += shift;
				else
					end += (end + 1) - modifiedpos;

			}

		}
		setAttribute("Start", start);
		setAttribute("End", end);
	}

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Returns null when the feature is not attached to a SequenceFeaturesModel; getChilds does the
	 * same.
	 */
	public SequenceFeature getParent() {
		if (annotationModel instanceof SequenceFeaturesModel) {
			return ((SequenceFeaturesModel) annotationModel).getParent(this);
		}
		return null;
	}

	public List<SequenceFeature> getChilds() {
		if (annotationModel instanceof SequenceFeaturesModel) {
			return ((SequenceFeaturesModel) annotationModel).getChilds(this);
		}
		return null;
	}

	public int getStart() {
		return (int) getAttribute("Start");
	}

	public int getEnd() {
		return (int) getAttribute("End");

	}

	public void setStart(int start) {
		setAttribute("Start", start);
	}

	public void setEnd(int end) {
		setAttribute("End", end);
	}

}
