/*
 * Declares a conversion of attribute values, with getFrom naming the source type; ATT_FORMAT_GFF3
 * places key {0} and quoted value {1}.
 */
package com.calvetro.midlelayer;

public interface AttributeConverter<F,T> {
	
	public static final String ATT_FORMAT_GFF3 =  "{0}=\"{1}\"";

	public Object getValue(Object value);

	public Class<?> getFrom();
}
