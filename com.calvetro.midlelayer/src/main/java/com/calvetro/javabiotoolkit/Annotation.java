package com.calvetro.javabiotoolkit;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;

/**
 * A described range of a sequence with free-form attributes. The range (x, y) is 0-based: x is
 * the first position and y the exclusive end. A range with x greater than y runs backwards on the
 * complement strand, from x down to y exclusive (GeneticCode.findORFs stores complement ORFs that
 * way), so it covers positions y+1 to x.
 */
public class Annotation implements Serializable {

	private static final long serialVersionUID = -2709745116305474305L;

	/** Subclasses may replace or append to it; getDescription returns its text. */
	protected StringBuilder descriptionSB = new StringBuilder();
	/** Attribute values are kept as text, in insertion order. */
	protected Map<String, String> attributes = new LinkedHashMap<String, String>();

	private int start;
	private int end;
	private boolean complement;
	private boolean proteinProduct;
	private boolean checked;

	public Annotation() {
	}

	/**
	 * The fields are set directly, without calling overridable setters, because subclasses such
	 * as Feature override setComplement to use their own fields, which are not yet initialised.
	 */
	public Annotation(String description, int start, int end, boolean complement, boolean proteinProduct) {
		this.descriptionSB = new StringBuilder(description == null ? "" : description);
		this.start = start;
		this.end = end;
		this.complement = complement;
		this.proteinProduct = proteinProduct;
	}

	public String getDescription() {
		return descriptionSB.toString();
	}

	/** A copy of the range: x is the start, y the end. */
	public Point getRange() {
		return new Point(start, end);
	}

	public void setRange(Point range) {
		start = range.x;
		end = range.y;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	/** The number of positions covered, |end - start|. */
	public int getLength() {
		return Math.abs(end - start);
	}

	/** The 1-based first position, start + 1. */
	public int humanReadableStart() {
		return start + 1;
	}

	/** The 1-based last position: end, or end + 2 for a backward range. */
	public int humanReadableEnd() {
		return start <= end ? end : end + 2;
	}

	/** The lowest position covered. */
	public int normalizedStart() {
		return start <= end ? start : end + 1;
	}

	/** The exclusive end of the positions covered, seen on the forward strand. */
	public int normalizedEnd() {
		return start <= end ? end : start + 1;
	}

	public boolean getComplement() {
		return complement;
	}

	public void setComplement(boolean complement) {
		this.complement = complement;
	}

	public boolean getProteinProduct() {
		return proteinProduct;
	}

	public void setProteinProduct(boolean proteinProduct) {
		this.proteinProduct = proteinProduct;
	}

	/** A text for the table's location column; the plain annotation has none. */
	public String getLocation() {
		return "";
	}

	/** Whether the row is checked for export. New annotations are not. */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/** The attribute's value, or null when the key is absent. */
	public String getAttribute(String key) {
		return attributes.get(key);
	}

	/** A new, modifiable copy of the attribute keys in insertion order. */
	public Set<String> getAttributesKeys() {
		return new LinkedHashSet<String>(attributes.keySet());
	}

	/** Stores the value as text (its toString), or null. */
	public void addAttribute(String key, Object value) {
		attributes.put(key, value == null ? null : value.toString());
	}
}
