/*
 * Integer script input of type INTEGER; getStringRepresentation unboxes the value, so a null value
 * throws NullPointerException.
 */
package com.fenvetro.tos.thinkscript.parameter;

import com.fenvetro.tos.thinkscript.runtime.InputType;

public class IntegerScriptParameterValue extends ScriptParameterValue<Integer> {

    IntegerScriptParameterValue(Integer value) {
        super(InputType.INTEGER, value);
    }

    @Override
    public String getStringRepresentation() {
        return Integer.toString(getValue());
    }
}
