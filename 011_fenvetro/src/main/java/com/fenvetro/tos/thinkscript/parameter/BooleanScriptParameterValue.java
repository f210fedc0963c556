/*
 * Boolean script input of type BOOLEAN, shown as Yes or No.
 */
package com.fenvetro.tos.thinkscript.parameter;

import com.fenvetro.tos.thinkscript.runtime.InputType;

public class BooleanScriptParameterValue extends ScriptParameterValue<Boolean> {

    public static final String YES = "Yes";
    public static final String NO = "No";

    BooleanScriptParameterValue(Boolean value) {
        super(InputType.BOOLEAN, value);
    }

    /**
     * parseBoolean ignores case, so "TRUE" gives Yes and any other text gives No; a null value
     * throws on toString.
     */
    public static String getInputBooleanValue(Object value) {
        return Boolean.parseBoolean(value.toString()) ? YES : NO;
    }

    @Override
    public String getStringRepresentation() {
        return getValue() ? "Yes" : "No";
    }
}
