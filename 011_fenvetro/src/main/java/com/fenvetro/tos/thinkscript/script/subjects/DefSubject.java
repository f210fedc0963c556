/*
 * Represents a def statement's field. The field class depends on whether the generator's code
 * dependency says the variable could go uncached. Creation emits nothing, and the field is always
 * reported final.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.script.ASMClassGenerator;
import com.fenvetro.tos.thinkscript.script.CodeDependency;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class DefSubject implements ScriptSubject {
    private final Token variable;
    private final ASMClassGenerator asmClassGenerator;

    public DefSubject(Token variable, ASMClassGenerator asmClassGenerator) {
        this.variable = variable;
        this.asmClassGenerator = asmClassGenerator;
    }

    @Override
    public String getFieldName() {
        return variable.image;
    }

    @Override
    public Class<?> getFieldClass() {
        // Chooses the class on each call from the generator's current CodeDependency. The answer
        // can therefore change if that dependency is changed between calls.
        CodeDependency dependency = asmClassGenerator.getCodeDependency();
        if (dependency.couldBeNotCached(variable)) {
            return asmClassGenerator.getNonCachingDataSourceClass();
        }
        return asmClassGenerator.getCachingDataSourceClass();
    }

    @Override
    public void onCreate(ASMFieldReference field) {

    }

    @Override
    public boolean isFinal() {
        return true;
    }
}
