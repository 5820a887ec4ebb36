/*
 * Data-binding converter from text to Integer that returns a fixed default for one chosen unset
 * string, parses any other text, and, when built with bounds, rejects values outside an inclusive
 * minimum and maximum. Parse and range failures are both thrown as IllegalArgumentException with a
 * readable message.
 */
package com.calvetro.primers.dialogs.binding;

import org.eclipse.core.databinding.conversion.Converter;

public class StringToDefaultIntegerConverter extends Converter<String, Integer> {

    Integer defaultValue;
    String defaultStrUnsetValue;
    Integer minValue;
    Integer maxValue;
    /**
     * Set only by the constructors that take bounds; otherwise minValue and maxValue stay null and
     * the range check never reads them.
     */
    boolean checkRange = false;

    public StringToDefaultIntegerConverter(Integer defaultValue, String defaultStrUnsetValue) {
        super(String.class, Integer.class);
        this.defaultValue = defaultValue;
        this.defaultStrUnsetValue = defaultStrUnsetValue;
    }

    public StringToDefaultIntegerConverter(Integer defaultValue, String defaultStrUnsetValue, Integer minValue,
            Integer maxValue) {
        this(defaultValue, defaultStrUnsetValue);
        checkRange = true;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public StringToDefaultIntegerConverter(Integer defaultValue) {
        this(defaultValue, "");
    }

    public StringToDefaultIntegerConverter(Integer defaultValue, Integer minValue, Integer maxValue) {
        this(defaultValue, "", minValue, maxValue);
    }

    public Integer convert(String fromObject) {
        // The default is returned before parsing and range checks, so it is never tested against
        // the bounds.
        if (fromObject.equals(this.defaultStrUnsetValue))
            return defaultValue;
        Integer value;
        try {
            value = Integer.parseInt(fromObject);
        } catch (Exception ex) {
            throw new IllegalArgumentException("'" + fromObject + "' is an illegal value for a integer number");
        }
        // Bounds are inclusive: with 1 and 10, "10" passes while "11" throws the greater-than
        // message.
        if (checkRange) {
            if (value < minValue)
                throw new IllegalArgumentException("Value can not be less than " + minValue);
            if (value > maxValue)
                throw new IllegalArgumentException("Value can not be greater than " + maxValue);
        }
        return value;
    }
}
