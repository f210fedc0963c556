/*
 * Reuses EnumInputSubject's ordinal lookup for a def. Creation only stores the field, skipping
 * input recording and the constructor assignment of the enum value.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.script.ScriptMethods;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class EnumDefSubject extends EnumInputSubject {

    public EnumDefSubject(Token variable, ScriptMethods scriptMethods, String value) {
        super(variable, value, scriptMethods);
    }

    @Override
    public void onCreate(ASMFieldReference field) {
        this.field = field;
    }
}
