/*
 * Base for script inputs. It names the field after the input variable and types it with the given
 * value class. On creation it stores the field and records the input's default in the script's
 * meta info under the variable's text. Subclasses call super.onCreate before adding their own
 * emitted code.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.script.ScriptMethods;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import org.jetbrains.annotations.NotNull;

public abstract class InputSubject implements ScriptSubject {
    protected final Logging log = Logging.getLogging(getClass());
    /**
     * This stays null until onCreate runs; subclasses that read it earlier must check it, as
     * EnumInputSubject does.
     */
    public ASMFieldReference field;
    protected final Token variable;
    @NotNull
    protected final Class<?> valueType;
    protected final ScriptMethods scriptMethods;
    private final ScriptParameterValue<?> defaultValue;

    protected InputSubject(Token variable, @NotNull Class<?> valueType, ScriptMethods scriptMethods, ScriptParameterValue<?> defaultValue) {
        this.variable = variable;
        this.valueType = valueType;
        this.scriptMethods = scriptMethods;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getFieldName() {
        return variable.image;
    }

    @Override
    public Class<?> getFieldClass() {
        return valueType;
    }

    @Override
    public void onCreate(ASMFieldReference field) {
        this.field = field;
        String name = variable.image;
        // Recording happens once per onCreate call. Creating the same subject twice records the
        // input twice.
        scriptMethods.metaInfo.rememberInput(name, defaultValue);
    }

    @Override
    public boolean isFinal() {
        // Input fields are reported non-final, unlike the def and data-holder subjects.
        return false;
    }
}
