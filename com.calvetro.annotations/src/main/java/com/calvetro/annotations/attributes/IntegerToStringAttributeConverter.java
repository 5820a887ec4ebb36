/*
 * Turns Integer values into text, e.g. 42 into "42"; a null value gives the default string passed
 * at construction, or null without one. Non-Integer values make the cast throw.
 */
package com.calvetro.annotations.attributes;

import com.calvetro.midlelayer.AttributeConverter;

public class IntegerToStringAttributeConverter implements AttributeConverter<Integer, String> {

	public IntegerToStringAttributeConverter() {
		super();
	}

	String defaultBlank = null;

	public IntegerToStringAttributeConverter(String defaultValue) {
		defaultBlank = defaultValue;
	}

	@Override
	public Class<?> getFrom() {
		return Integer.class;
	}

	@Override
	public String getValue(Object value) {
		if (defaultBlank == null && value == null)
			return null;
		else if (value == null) {
			return defaultBlank;
		} else
			return Integer.toString((Integer) value);

	}

}
