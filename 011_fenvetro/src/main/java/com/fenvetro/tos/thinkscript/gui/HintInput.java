/*
 * Holds what one script input contributes to a hint: its name, type, enum or default value and
 * description, and renders it as a bulleted HTML line. Equality ignores letter case in the three
 * text fields but compares the default value and the type exactly. hashCode lowercases those same
 * text fields, so objects that are equal also hash alike. toFormattedString uses
 * formatDefaultValue from the parent class, and the tags it emits are ones that processFormatting
 * lets through without escaping.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.runtime.InputType;

/**
 * The class consists of information extracted from "input" parameter declaration in ThinkScript Script and
 * can be used for generating hints.
 */
public class HintInput extends HintsStyleFormattable {
    private static final String INPUT_PARAMETER_TAG1 = "<li>";

    private static final String INPUT_PARAMETER_TAG2 = "<b>";

    private static final String INPUT_PARAMETER_END_TAG = "</b>";

    public static final String HINT_WORD = "hint";

    private final String name;
    private String enumValue;
    private final Object defaultValue;
    private String description;
    private InputType inputType;

    /**
     * Delegates first because name and defaultValue are final and can only be set in the
     * three-argument constructor; description starts out null.
     */
    public HintInput(InputType inputType, String name, String enumValue, Object defaultValue) {
        this(name, null, defaultValue);
        this.enumValue = enumValue;
        this.inputType = inputType;
    }

    /**
     * Leaves defaultValue, enumValue and inputType null.
     */
    public HintInput(String name, String description) {
        this(name, description, null);
    }

    public HintInput(String name, String description, Object defaultValue) {
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
    }

    public InputType getInputType() {
        return inputType;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public String getEnumValue() {
        return enumValue;
    }

    public void setDescription(String descr) {
        this.description = descr;
    }

    @Override
    public String toString() {
        // An enum value, when present, is shown in place of the default; with a null enumValue,
        // name len and default 14, the middle of the text reads len = 14.
        return inputType + " " + name + " = " + (enumValue != null ? enumValue : defaultValue) + "; \"" + description + "\" ";
    }
    
    @Override
    public boolean equals(Object o) {
    	if (this == o) return true;
    	if (o == null || getClass() != o.getClass()) return false;

    	HintInput that = (HintInput) o;

    	// The text fields compare without case, so the names Length and LENGTH match; the default
    	// value uses its own equals, and the type is compared by reference.
    	return equalsIgnoreCase(that.name, name)
    		    && equalsIgnoreCase(that.enumValue, enumValue)
    		    && equalsIgnoreCase(that.description, description)
    		    && (that.defaultValue != null ? that.defaultValue.equals(defaultValue) : defaultValue == null)
    		    && that.inputType == inputType;
    }

    private static boolean equalsIgnoreCase(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
	}
    
    @Override
    public int hashCode() {
    	// Lowercasing before hashing keeps this consistent with the case-insensitive equals; null
    	// fields add 0.
    	int result = getHash(name);
        result = 31 * result + getHash(enumValue);
        result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
        result = 31 * result + getHash(description);
        result = 31 * result + (inputType != null ? inputType.hashCode() : 0);
        return result;
    }

	private static int getHash(String s) {
		return s != null ? s.toLowerCase().hashCode() : 0;
	}
    
    @Override
    public String toFormattedString() {
        StringBuilder retVal = new StringBuilder(INPUT_PARAMETER_TAG1);
        retVal.append(INPUT_PARAMETER_TAG2).append(getFormattedName()).append(INPUT_PARAMETER_END_TAG);
        // The output is the opening list tag and the bolded readable name, then the description
        // directly after the closing bold tag with no space, then a space and the bolded default
        // text when a value exists.
        if (getDescription() != null) {
            retVal.append(getDescription());
        }
        if (getValue() != null) {
           retVal.append(" ").append(formatDefaultValue(getValue()));
        }
        return retVal.toString();
    }

    public String getFormattedName() {
        return inputNameToHintInputName(getName());
    }

    private static String inputNameToHintInputName(String inputName) {
        // A null name gives an empty string and is never passed to the converter.
        return inputName == null ? "" : IdentifierUtils.convertInputNameToReadableName(inputName);
    }
}
