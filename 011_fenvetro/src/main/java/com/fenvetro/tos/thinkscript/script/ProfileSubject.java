/*
 * A script subject for a profile: its field is named by the token's text and typed by the language
 * strategy's profile class. The class is read once in the constructor, and the field is final and
 * needs no setup when it is created.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.subjects.ScriptSubject;

public class ProfileSubject implements ScriptSubject {
    private final Token identifier;
    private final Class fieldClass;

    public ProfileSubject(Token identifier, LanguageStrategy strategy) {
        this.identifier = identifier;
        fieldClass = strategy.getProfileClass();
    }

    @Override
    public String getFieldName() {
        return identifier.image;
    }

    @Override
    public Class getFieldClass() {
        return fieldClass;
    }

    @Override
    public void onCreate(ASMFieldReference field) {
        // do nothing
    }

    @Override
    public boolean isFinal() {
        return true;
    }
}
