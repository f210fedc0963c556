/*
 * String script input whose InputType is chosen by the caller, TEXT by default, and whose text
 * form is the raw string.
 */
package com.fenvetro.tos.thinkscript.parameter;

import com.fenvetro.tos.thinkscript.runtime.InputType;

public class StringScriptParameterValue extends ScriptParameterValue<String> {

    StringScriptParameterValue(String value) {
        this(InputType.TEXT, value);
    }

    public StringScriptParameterValue(InputType type, String value) {
        super(type, value);
    }

    @Override
    public String getStringRepresentation() {
        return getValue();
    }
}
