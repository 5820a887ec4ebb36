/*
 * Describes one attribute column: its name, whether every value seen so far looks numeric, and
 * converters keyed by the name of the class they convert from. Values are fed through updateInfo,
 * and getHandler picks a converter for each value.
 */
package com.calvetro.annotations.attributes;

import com.calvetro.midlelayer.AttributeConverter;
import com.calvetro.midlelayer.IAttributeInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.math.NumberUtils;

public class AttributeInfo implements IAttributeInfo {

	boolean isNumeric = true;
	private String name;
	private Class<?> clazzType = null;
	private AttributeHandler<?> handler = null;
	private HashMap<String, AttributeConverter<?, ?>> handlers = new LinkedHashMap<String, AttributeConverter<?, ?>>();

	public AttributeInfo(String name) {
		this.name = name;
		this.handler = new StringAttributeHandler();
	}

	@Override
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.midlelayer.IAttributeInfo#toString()
	 */
	@Override
	public String toString() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.midlelayer.IAttributeInfo#updateInfo(java.lang.Object)
	 */
	@Override
	public void updateInfo(Object newValue) {
		// The flag starts true and can only turn false; after that, later values are not examined.
		// Nulls are skipped. E.g. "3.5" keeps it true, then "abc" sets it false for good.
		if (newValue != null && isNumeric) {
			if (newValue instanceof String) {
				isNumeric = NumberUtils.isNumber((String) newValue);
			} else if (newValue instanceof Number) {
				isNumeric = true;
			} else
				isNumeric = false;
		}

	}

	/* (non-Javadoc)
	 * @see com.calvetro.midlelayer.IAttributeInfo#getHandler(java.lang.Object)
	 */
	@Override
	public AttributeConverter<?, ?> getHandler(Object o) {
		// Lookup uses the value's exact class name, so a subclass does not match; a null value
		// gets the converter under the null key, or null if none was set.
		return (o != null) ? handlers.get(o.getClass().getName()) : handlers.get(null);
	}

	public void setAttributeHandler(AttributeConverter<?, ?> handler) {
		this.handlers.put(handler.getFrom().getName(), handler);
	}

	public void setDefaultAttributeHandler(AttributeConverter<?, ?> handler) {
		this.handlers.put(handler.getFrom().getName(), handler);
		this.handlers.put(null, handler);
	}

	/* (non-Javadoc)
	 * @see com.calvetro.midlelayer.IAttributeInfo#isNumeric()
	 */
	@Override
	public boolean isNumeric() {
		return isNumeric;
	}

}
