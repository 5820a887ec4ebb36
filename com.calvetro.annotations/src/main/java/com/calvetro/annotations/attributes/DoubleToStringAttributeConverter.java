/*
 * Turns Double values into text with Double.toString; a null value gives the default string passed
 * at construction, or null without one. Non-Double values make the cast throw.
 */
package com.calvetro.annotations.attributes;

import com.calvetro.midlelayer.AttributeConverter;

public class DoubleToStringAttributeConverter implements AttributeConverter<Double, String> {

	public DoubleToStringAttributeConverter() {
		super();
	}

	String defaultBlank = null;

	public DoubleToStringAttributeConverter(String defaultValue) {
		defaultBlank = defaultValue;
	}

	@Override
	public Class<?> getFrom() {
		return Double.class;
	}

	@Override
	public String getValue(Object value) {
		if (defaultBlank == null && value == null)
			return null;
		else if (value == null) {
			return defaultBlank;
		} else
			return Double.toString((Double) value);

	}

}
