/*
 * Declares read access to input metadata: the input names in declaration order, each input's type
 * and default value, and lookup of a registered name from a name that may differ in case or be
 * quoted.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InputsMetaInfoModel {
    @Nullable
    String findSameBeanName(String likeName);

    @Nullable
    InputType getType(String beanName);

    Map<String, InputType> getInputTypes();

    @NotNull
    String[] getOrderedInputNames();

    @Nullable
    String findSameBeanName(String likeName, boolean isQuotedName);

    /**
     * Gets default value of the given input
     * @param name input name
     * @return default value
     */
    ScriptParameterValue<?> getDefaultValue(String name);

    @NotNull
    Map<String, ScriptParameterValue<?>> getDefaultValues();
}
