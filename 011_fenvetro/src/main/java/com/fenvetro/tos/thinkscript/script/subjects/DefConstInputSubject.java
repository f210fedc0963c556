/*
 * Represents a def whose value is a named constant. It keeps the constant's class as the field
 * type and reports the field as final. On creation it stores the field and registers the
 * constant's family through ConstInputSubject's shared helper. Unlike ConstInputSubject, it
 * records no input in the meta info and emits no constructor assignment.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.data.ConstInputsData;
import com.fenvetro.tos.thinkscript.script.ScriptMethods;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import org.jetbrains.annotations.NotNull;

public class DefConstInputSubject implements ScriptSubject {
    private static final Logging log = Logging.getLogging(DefConstInputSubject.class);
    private final Token variable;
    @NotNull
    private final Class<?> valueType;
    private final ScriptMethods scriptMethods;
    @NotNull
    private final ConstantRecord constant;

    private final ConstInputsData constInputData;

    public DefConstInputSubject(Token variable, @NotNull ConstantRecord constant, ScriptMethods scriptMethods, ConstInputsData constInputData) {
        this.variable = variable;
        this.valueType = constant.getClazz();
        this.scriptMethods = scriptMethods;
        this.constant = constant;
        this.constInputData = constInputData;
    }

    @Override
    public void onCreate(ASMFieldReference field) {
        // The field is kept for later references. Registration puts the constant family under this
        // def's name so that name-based lookups in ConstInputsData can resolve it.
        this.field = field;
        ConstInputSubject.registerConstants(constInputData, constant, scriptMethods, variable);
    }
    @Override
    public String getFieldName() {
        return variable.image;
    }

    @Override
    public Class<?> getFieldClass() {
        // The field takes the constant's own class, not String as in ConstInputSubject.
        return valueType;
    }

    @Override
    public boolean isFinal() {
        // Unlike InputSubject, this field is reported final.
        return true;
    }

    public ASMFieldReference field;
}
