/*
 * Declares a String input whose parameter value wraps the given text.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.script.ScriptMethods;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class StringInputSubject extends InputSubject {

    public StringInputSubject(Token variable, ScriptMethods scriptMethods, String value) {
        super(variable, String.class, scriptMethods, ScriptParameterValue.of(value));
    }

    @Override
    public void onCreate(ASMFieldReference field) {
        // Only records the field: it skips super.onCreate and emits no constructor assignment,
        // unlike PrimitiveInputSubject.
        this.field = field;
    }
}
