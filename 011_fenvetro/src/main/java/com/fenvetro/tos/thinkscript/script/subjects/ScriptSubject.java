/*
 * Contract for a generated field: its name, type, finality and a hook that receives the created
 * field reference.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;

public interface ScriptSubject {

    String getFieldName();

    Class<?> getFieldClass();

    void onCreate(ASMFieldReference field);
    
    boolean isFinal();
}
