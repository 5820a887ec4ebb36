/*
 * Pairs an attribute descriptor with either a string or an object; the constructors fill different
 * fields, so getValue and toString show only text set through the String constructor or setValue.
 */
package com.calvetro.annotations.attributes;

import com.calvetro.midlelayer.IAttributeInfo;

import java.text.MessageFormat;

public class AttributeValue {
	String value = null;
	Object attribute;
	IAttributeInfo attInfo;
	public AttributeValue(IAttributeInfo attInfo, String value) {
		this.attInfo = attInfo;
		setValue(value);
	}
	public AttributeValue(IAttributeInfo attInfo, Object value) {
		this.attInfo = attInfo;
		setAttribute(value);
	}
	
	/**
	 * Renders as name="value", e.g. score="12".
	 */
	public String toString(){
		return MessageFormat.format("{0}=\"{1}\"", attInfo.getName(), getValue());
	}
	
	public String getValue() {
		return value;
	}
	public static void main(String[] args) {
		String a="this is {0} of {1} another String";
		System.out.println(MessageFormat.format("{0}=\"{1}\"", "replacement1" ,"replacement2"));
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	public void setAttribute(Object value) {
		this.attribute = value;
	}
}
