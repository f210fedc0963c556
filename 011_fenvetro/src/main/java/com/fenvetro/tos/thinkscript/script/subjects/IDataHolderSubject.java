/*
 * Base for subjects whose field name and class are fixed when they are built. Creation does
 * nothing, and the field is always reported final.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;

public abstract class IDataHolderSubject implements ScriptSubject {
    private final String name;
    private final Class clazz;

    protected IDataHolderSubject(String name, Class clazz) {
        this.name = name;
        this.clazz = clazz;
    }
    @Override
    public String getFieldName() {
        return name;
    }

    @Override
    public Class getFieldClass() {
        return clazz;
    }

    @Override
    public void onCreate(ASMFieldReference field) {

    }

    @Override
    public boolean isFinal() {
        return true;
    }
}
