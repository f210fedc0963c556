/*
 * Double script input of type DOUBLE; its text is Double.toString of the unboxed value, for
 * example 2.0.
 */
package com.fenvetro.tos.thinkscript.parameter;

import com.fenvetro.tos.thinkscript.runtime.InputType;

public class DoubleScriptParameterValue extends ScriptParameterValue<Double> {

    DoubleScriptParameterValue(Double value) {
        super(InputType.DOUBLE, value);
    }

    @Override
    public String getStringRepresentation() {
        return Double.toString(getValue());
    }
}
