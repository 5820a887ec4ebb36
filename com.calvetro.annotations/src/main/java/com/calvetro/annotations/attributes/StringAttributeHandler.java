package com.calvetro.annotations.attributes;

/**
 * Default handler: a value is shown as its toString(), null stays null.
 */
public class StringAttributeHandler extends AttributeHandler<String> {

	@Override
	public Class<?> getFrom() {
		return String.class;
	}

	@Override
	public Object getValue(Object value) {
		return value == null ? null : value.toString();
	}
}
