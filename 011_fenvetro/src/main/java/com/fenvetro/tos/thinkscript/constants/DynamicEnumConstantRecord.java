/*
 * A ConstantRecord backed by a ThinkScript enum constant. It keeps the constant so that
 * compilation can load it by name and call getId at run time.
 */
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DynamicEnumConstantRecord extends ConstantRecord {
    @NotNull
    private final Enum<?> thinkScriptEnum;

    protected <T extends Enum<T> & ThinkScriptEnum<?>> DynamicEnumConstantRecord(@NotNull T thinkScriptEnum,
                                                                                 List<String> constantNames) {
        // The record's value is the constant's current getId(), and its class is that value's
        // runtime class; for AlertType.BAR that gives value 2 and class Integer.
        super(constantNames, thinkScriptEnum.getId().getClass(), thinkScriptEnum.getId());
        this.thinkScriptEnum = thinkScriptEnum;
    }

    @NotNull
    public Enum<?> getThinkScriptEnum() {
        return thinkScriptEnum;
    }
}
