/*
 * Turns a raw input default into a typed parameter value for the parent InputSubject. When its
 * field is created, it emits a constructor assignment of the raw value. The InputType chooses the
 * conversion: INTEGER and DOUBLE accept any Number, while TEXT and SYMBOL expect a String.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.script.ScriptMethods;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class PrimitiveInputSubject extends InputSubject {

    private final Object value;

    public PrimitiveInputSubject(Token variable, Class<?> clazz,
                                 ScriptMethods scriptMethods, Object value, InputType type)
    {
        // detectCorrectValue is static so it can run inside the super call. For INTEGER a value of
        // 3.7 becomes 3 through intValue, while the unconverted value is kept in value for
        // onCreate.
        super(variable, clazz, scriptMethods, detectCorrectValue(type,value));
        this.value = value;
    }

    @Override
    public void onCreate(ASMFieldReference field) {
        // The parent's creation step runs before the constructor assignment and the debug entry
        // are added.
        super.onCreate(field);
        scriptMethods.constructor.assignField(
                field,
                new ASMPrimitive(value, valueType));
        ScriptMethods.addDebug("assigned " + value + " to " + variable,
                scriptMethods.constructor);
    }

    /**
     * A value of the wrong class throws ClassCastException, and for the numeric types a null value
     * reaches intValue or doubleValue and throws NullPointerException.
     */
    private static ScriptParameterValue<?> detectCorrectValue(InputType type, Object value) {
        switch (type) {
            case INTEGER:
                Number intNumber = (Number) value;
                return ScriptParameterValue.of(intNumber.intValue());
            case DOUBLE:
                Number doubleNumber = (Number) value;
                return ScriptParameterValue.of(doubleNumber.doubleValue());
            case TEXT:
                String str = (String) value;
                return ScriptParameterValue.of(str);
            case SYMBOL:
                String stock = (String) value;
                return ScriptParameterValue.ofSymbol(stock);
            default:
                throw new IllegalArgumentException("Can't process " + type);
        }
    }

}
