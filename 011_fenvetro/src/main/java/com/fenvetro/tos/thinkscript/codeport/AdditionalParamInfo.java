/*
 * Immutable record of one parameter: its name, its display text and its raw value object.
 */
package com.fenvetro.tos.thinkscript.codeport;

/**
 * Additional parameter information
 */
public class AdditionalParamInfo {

	private final String paramName;
	private final String valueStringRepresentation;
    private final Object value;

    /**
     * The string form and the value are stored as given; nothing here derives one from the other
     * or checks that they agree.
     */
    public AdditionalParamInfo(String paramName, String valueStringRepresentation, Object value) {
        this.paramName = paramName;
        this.valueStringRepresentation = valueStringRepresentation;
        this.value = value;
    }

    public String getParamName() {
        return paramName;
    }

    public String getStringValue() {
        return valueStringRepresentation;
    }

    public Object getValue() {
        return value;
    }

}
