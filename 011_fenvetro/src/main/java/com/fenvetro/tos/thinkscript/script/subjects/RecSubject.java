/*
 * Describes a final RecDataSource field named by the identifier token's text, carrying an initial
 * Double that callers read through getInitValue.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.tos.thinkscript.RecDataSource;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import org.jetbrains.annotations.NotNull;

public class RecSubject implements ScriptSubject {
    private final Token identifier;
    /**
     * Marked non-null, but the constructor stores its argument without a check.
     */
    @NotNull
    private final Double initValue;

    public RecSubject(Token identifier, Double initValue) {
        this.identifier = identifier;
        this.initValue = initValue;
    }

    @Override
    public String getFieldName() {
        return identifier.image;
    }

    @Override
    public Class getFieldClass() {
        return RecDataSource.class;
    }

    @NotNull
    public Double getInitValue() {
        return initValue;
    }

    /**
     * Emits no constructor code, so the initial value is not assigned through this hook.
     */
    @Override
    public void onCreate(ASMFieldReference field) {

    }

    @Override
    public boolean isFinal() {
        return true;
    }
}
