package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;

/**
 * Adds current input values on top of declared input metadata and defaults.
 */
public interface IInputsAndValues extends InputsMetaInfoModel {

    /**
     * Gets value of the given input
     * @param name input name
     * @return value
     */
    ScriptParameterValue<?> getInputValue(String name);
}
