/*
 * Lets an input be registered by name with a default value, and that default also fixes the
 * input's type.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;

public class InputsMetaInfo extends InputsMetaInfoModelImpl {

    public void rememberInput(String inputName, ScriptParameterValue<?> defaultValue) {
        inputTypes.put(inputName, defaultValue);
    }
}
