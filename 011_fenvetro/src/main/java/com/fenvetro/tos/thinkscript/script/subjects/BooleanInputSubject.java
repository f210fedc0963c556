/*
 * Declares a script input of Boolean type with a constant default. When its field is created, the
 * subject records the input and then emits constructor code that fills the field from the static
 * InternalFunctions.Boolean call.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeStatic;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.script.ScriptMethods;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class BooleanInputSubject extends InputSubject {
    private final boolean value;

    public BooleanInputSubject(Token variable, boolean value, ScriptMethods scriptMethods) {
        super(variable, Boolean.class, scriptMethods, ScriptParameterValue.of(value));
        this.value = value;
    }

    @Override
    public void onCreate(ASMFieldReference field) {
        // The superclass call must run first: it stores the field and records the default with the
        // script's meta info before the assignment below is emitted.
        super.onCreate(field);
        ASMsomething[] parameters = {new ASMPrimitive(value, boolean.class)};
        // Stores a primitive true or false as the single boolean argument, so the field receives
        // whatever InternalFunctions.Boolean returns for that value.
        scriptMethods.constructor.assignField(field,
                new ASMInvokeStatic(InternalFunctions.class, "Boolean", parameters, boolean.class));
        ScriptMethods.addDebug("assigned " + value + " to " + variable, scriptMethods.constructor);
    }
}
