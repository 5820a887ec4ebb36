/*
 * Data-binding converter from text to Double that maps one chosen unset string to a fixed default
 * and parses any other text, turning parse failures into a NumberFormatException that quotes the
 * offending text.
 */
package com.calvetro.primers.dialogs.binding;

import org.eclipse.core.databinding.conversion.Converter;

public class StringToDefaultDoubleConverter extends Converter {

    double defaultValue;
    String defaultStrUnsetValue;

    public StringToDefaultDoubleConverter(double defaultValue, String defaultStrUnsetValue) {
        super(String.class, Double.class);
        this.defaultValue = defaultValue;
        this.defaultStrUnsetValue = defaultStrUnsetValue;
    }

    public StringToDefaultDoubleConverter(double defaultValue) {
        this(defaultValue, "");
    }

    public Object convert(Object fromObject) {
        // Checked before parsing, so the unset string wins even if it would parse, e.g. unset "0"
        // with default 5.0 returns 5.0, not 0.0.
        if (((String) fromObject).equals(this.defaultStrUnsetValue))
            return defaultValue;
        try {
            return Double.parseDouble((String) fromObject);
        } catch (Exception ex) {
            throw new NumberFormatException("'" + fromObject + "' is an illegal value for a number");
        }
    }
}
