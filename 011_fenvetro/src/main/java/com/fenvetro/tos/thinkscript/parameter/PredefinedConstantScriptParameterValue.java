/*
 * Script input of type PREDEFINED_CONST holding a ConstantRecord; its text form is the record's
 * constant name, so the value must be non-null when rendered.
 */
package com.fenvetro.tos.thinkscript.parameter;

import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.runtime.InputType;

public class PredefinedConstantScriptParameterValue extends ScriptParameterValue<ConstantRecord> {

    PredefinedConstantScriptParameterValue(ConstantRecord value) {
        super(InputType.PREDEFINED_CONST, value);
    }

    @Override
    public String getStringRepresentation() {
        return getValue().getConstantName();
    }
}
