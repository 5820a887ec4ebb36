/*
 * Declares the contract for one attribute column: its name, whether it is numeric, updating from a
 * value, and choosing or setting converters, including a default one.
 */
package com.calvetro.midlelayer;

/**
 * One attribute column, obtained via IAnnotationModel.getOrCreateAttributeInfo by name.
 */
public interface IAttributeInfo {

	String getName();

	@Override
	String toString();

	void updateInfo(Object attObject);

	AttributeConverter<?, ?> getHandler(Object value);

	void setAttributeHandler(AttributeConverter<?, ?> handler);

	public void setDefaultAttributeHandler(AttributeConverter<?, ?> defaultHandler);

	boolean isNumeric();
}
