/*
 * Abstract ClassVisitor carrying the extra bookkeeping the generator needs for one generated
 * class: its names, field creation, the list of open methods, labels and the final class bytes.
 */
package com.fenvetro.tos.thinkscript.asm;

import java.util.Collection;

import org.objectweb.asm.ClassVisitor;

/**
 * Wrapper around ClassVisitor.
 */
public abstract class ASMClass extends ClassVisitor {

    protected ASMClass(int api, ClassVisitor cv) {
        super(api, cv);
    }

    public abstract String getFullClassName();

    public abstract String getOuterClass();

    public abstract String getReadableName();

    public abstract ASMFieldReference createField(String name, Class<?> type, boolean isFinal, boolean isPrivate);

    public abstract Class<?> getBaseClass();
    
    public abstract Collection<ASMMethod> getOpenMethods();

    public abstract void setReadableName(String name);

    public abstract void addLabel(ASMLabel label);
    
    public abstract byte[] toByteArray();
}
