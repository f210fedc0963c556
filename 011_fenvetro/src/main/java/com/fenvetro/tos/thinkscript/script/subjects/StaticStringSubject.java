/*
 * Backs a string literal with a final String field whose name is derived from the literal and
 * whose constructor assignment stores the literal itself.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.script.ScriptMethods;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StaticStringSubject implements ScriptSubject {

    private static final Pattern REPLACE_PATTERN = Pattern.compile("[^a-zA-Z]");

    private static final String CONSTANT_STRING = "_constant_string_";

    private String value;
    private ScriptMethods scriptMethods;

    public StaticStringSubject(String value, ScriptMethods scriptMethods) {
        this.value = value;
        this.scriptMethods = scriptMethods;
    }

    @Override
    public String getFieldName() {
        // Each call draws a new id, so two calls give different names; for "a-b 1", with nextId
        // returning 7, the name is "_constant_string_ab7".
        return CONSTANT_STRING + makeValidJavaName(value) +
                 scriptMethods.nextId();
    }

    @Override
    public Class getFieldClass() {
        return String.class;
    }

    @Override
    public void onCreate(ASMFieldReference field) {
        scriptMethods.constructor.assignField(
                field,
                new ASMPrimitive(value));
    }

    @Override
    public boolean isFinal() {
        return true;
    }

    private static String makeValidJavaName(String value) {
        // Removes every character outside ASCII letters, including digits and underscores, so a
        // literal with no letters leaves only the prefix and the id.
        return REPLACE_PATTERN.matcher(value).replaceAll(Matcher.quoteReplacement(""));
    }

}
