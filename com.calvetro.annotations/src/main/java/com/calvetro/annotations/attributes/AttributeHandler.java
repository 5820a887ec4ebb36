package com.calvetro.annotations.attributes;

import com.calvetro.midlelayer.AttributeConverter;

/**
 * Converts an attribute value of type T to the text written to a file or shown in a cell.
 */
public abstract class AttributeHandler<T> implements AttributeConverter<T, String> {

}
