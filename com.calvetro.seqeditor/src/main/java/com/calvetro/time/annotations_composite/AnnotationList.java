/*
 * Wraps one or more annotations as a single composite annotation so that a group, such as the
 * pieces of a split feature, can appear as one row and be exported as one record. The constructor
 * fixes the combined description, a location label, the spanning range and the strand and protein
 * flags. Start, end, length, attributes and the location label are all read from the first and
 * last members. The two static helpers wrap caller-supplied groups or single annotations as
 * AnnotationList instances for display or export.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.ProteinSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Point;

public class AnnotationList extends Annotation {
	
	private static final long serialVersionUID = 3689168708748520651L;
	private String location;
	/**
	 * The members in the order the caller gave; the first element supplies strand, frame and
	 * attributes, and the first and last together give the span.
	 */
	private List<Annotation> annotationList;

	/**
	 * The list must be non-empty, since every branch calls get(0) and an empty list throws
	 * IndexOutOfBoundsException.
	 */
	public AnnotationList(List<Annotation> annotationList, BioSequence bs) {
		descriptionSB = new StringBuilder();
		if (annotationList.size() > 1) {
			for (Annotation annotation : annotationList) {
				descriptionSB.append(
						annotation.getDescription() + " (" + annotation.humanReadableStart() + ".." + annotation.humanReadableEnd() + ") ; ");
			}
			// Drops the trailing " ; " separator, so two members that describe themselves as A at
			// 1..3 and B at 7..9 give "A (1..3) ; B (7..9)".
			descriptionSB.delete(descriptionSB.length() - 3, descriptionSB.length());
		} else {
			// A single member keeps its bare description with no coordinates appended.
			descriptionSB.append(annotationList.get(0).getDescription());
		}
		StringBuilder locationSB = new StringBuilder();
		if (bs instanceof DNASequence) {
			if (annotationList.get(0).getProteinProduct() == false) {
				locationSB.append("Nucleotides");
				if (annotationList.get(0).getComplement() == false) {
					locationSB.append("+");
				} else {
					locationSB.append("-");
				}
			} else {
				locationSB.append("Frame ");
				if (annotationList.get(0).getComplement() == false) {
					locationSB.append("+");
					// Forward frame is the 0-based start modulo 3 plus one; a start of 4 gives 4 %
					// 3 = 1, so the label is "Frame +2".
					switch (annotationList.get(0).getRange().x % 3) {
					case 0:
						locationSB.append("1");
						break;
					case 1:
						locationSB.append("2");
						break;
					case 2:
						locationSB.append("3");
						break;
					}
				} else {
					locationSB.append("-");
					// Reverse frame counts from the sequence end; with length 10 and start 2, (10
					// - 1 - 2) % 3 = 1, giving "Frame -2".
					switch ((bs.getLength() - 1 - annotationList.get(0).getRange().x) % 3) {
					case 0:
						locationSB.append("1");
						break;
					case 1:
						locationSB.append("2");
						break;
					case 2:
						locationSB.append("3");
						break;
					}
				}
			}
		} else if (bs instanceof ProteinSequence) {
			locationSB.append("Amino acids");
		}
		location = locationSB.toString();
		this.annotationList = annotationList;
		// The span runs from the first member's start to the last member's end, so the list order
		// decides the combined range.
		setRange(new Point(annotationList.get(0).getRange().x, annotationList.get(annotationList.size() - 1).getRange().y));
		setComplement(annotationList.get(0).getComplement());
		setProteinProduct(annotationList.get(0).getProteinProduct());
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public int getStart() {
		return annotationList.get(0).getRange().x;
	}
	
	@Override	
	public int getEnd() {
		return annotationList.get(annotationList.size() - 1).getRange().y;
	}

	@Override
	public int getLength() {
		// The absolute value keeps the length positive even when the last member ends before the
		// first one starts.
		return Math.abs(annotationList.get(annotationList.size() - 1).getRange().y - annotationList.get(0).getRange().x);
	}

	public Annotation getFirstAnnotation() {
		return annotationList.get(0);
	}
	
	public Annotation getLastAnnotation() {
		return annotationList.get(annotationList.size() - 1);
	}
	
	public List<Annotation> getAnnotations() {
		return annotationList;
	}
	
	@Override
	public String getAttribute(String key) {
		// Attribute lookups only reach the first member; keys held only by later members are not
		// visible here.
		return getFirstAnnotation().getAttribute(key);
	}
	
	@Override
	public Set<String> getAttributesKeys() {
		return getFirstAnnotation().getAttributesKeys();
	}

	public static List<Annotation> packAnnotationList(List<List<Annotation>> annotations, BioSequence bs) {
		List<Annotation> exportAnnotations = new ArrayList<Annotation>(annotations.size());
		for (List<Annotation> la : annotations) {
			exportAnnotations.add(new AnnotationList(la, bs));
		}
		return exportAnnotations;
	}

	/**
	 * Each annotation becomes a one-member group, so its description stays unchanged and only the
	 * location label is added.
	 */
	public static List<Annotation> packAnnotations(List<Annotation> annotations, BioSequence bs) {
		List<Annotation> exportAnnotations = new ArrayList<Annotation>(annotations.size());
		for (Annotation ann : annotations) {
			List<Annotation> la = new ArrayList<Annotation>(1);
			la.add(ann);			
			exportAnnotations.add(new AnnotationList(la, bs));
		}
		return exportAnnotations;
	}

}
