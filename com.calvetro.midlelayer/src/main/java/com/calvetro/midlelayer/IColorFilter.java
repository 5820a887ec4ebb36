/*
 * A named predicate over features, paired with a colour.
 */
package com.calvetro.midlelayer;

import org.eclipse.swt.graphics.Color;

public interface IColorFilter {

	boolean applyFilter(IAnnotatedFeature annFeature);

	String getFilterName();

	Color getColor();

}
