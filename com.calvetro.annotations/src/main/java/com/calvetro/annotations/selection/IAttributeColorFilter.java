/*
 * Colour filter contract extended with a getter for a filter attribute name.
 */
package com.calvetro.annotations.selection;

import com.calvetro.midlelayer.IColorFilter;

public interface IAttributeColorFilter extends IColorFilter {
	public String getFilterAttribute();

}
