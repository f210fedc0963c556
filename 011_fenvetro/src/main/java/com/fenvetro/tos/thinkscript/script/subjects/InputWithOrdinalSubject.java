/*
 * Base for inputs stored as a String name that maps to an ordinal of another class. On creation,
 * after the superclass records the input, it emits a constructor assignment of the name.
 * Subclasses supply the ordinal field's name and the code that computes the ordinal.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.script.ScriptMethods;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public abstract class InputWithOrdinalSubject extends InputSubject {
    private final Class<?> ordinalClass;
    private final String value;

    protected InputWithOrdinalSubject(Token variable, Class<?> ordinalClass, String value, ScriptMethods scriptMethods, ScriptParameterValue<?> defaultValue) {
        // The field is always String here, whatever the ordinal class; the ordinal class is kept
        // apart for conversions.
        super(variable, String.class, scriptMethods, defaultValue);
        this.ordinalClass = ordinalClass;
        this.value = value;
    }

    @Override
    public void onCreate(ASMFieldReference field) {
        super.onCreate(field);
        // The field starts as the literal name string, which the ordinal call later reads.
        scriptMethods.constructor.assignField(field, ASMPrimitive.valueOf(value));
        ScriptMethods.addDebug("assigned " + variable.image + " to " + value, scriptMethods.constructor);
    }

    public Class<?> getOrdinalClass() {
        return ordinalClass;
    }

    /**
     * Subclasses must give each input a distinct name, for example by prefixing or suffixing the
     * variable name.
     */
    public abstract String getOrdinalFieldName();

    public abstract ASMsomething getOrdinalCall();
}
