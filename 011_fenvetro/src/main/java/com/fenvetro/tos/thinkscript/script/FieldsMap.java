/*
 * Creates fields on the generated class through ASMClass and keeps a case-insensitive name lookup
 * for them; getField resolves a token or name to the created reference.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.asm.ASMClass;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Map of the fields of the generated class by case-insensitive name.
 */
class FieldsMap {
    /**
     * Keys are case-insensitive: a field created as Close is found as close, and creating the same
     * name again replaces the stored reference.
     */
    private final Map<String, ASMFieldReference> fieldByName = new TreeMap<String, ASMFieldReference>(String.CASE_INSENSITIVE_ORDER);
    private final ASMClass cw;

    public FieldsMap(ASMClass cw) {
        this.cw = cw;
    }

    @NotNull
    public ASMFieldReference createField(String name, Class<?> type) {
        return createField(name, type, false);
    }

    /**
     * Defaults to a non-private field; the two-argument form also makes it non-final.
     */
    public ASMFieldReference createField(String name, Class<?> type, boolean finalField) {
        return createField(name, type, finalField, false);
    }

    @NotNull
    public ASMFieldReference createField(String name, Class<?> type, boolean finalField, boolean privateField) {
        // The class field gets the name produced by ScriptLogic.getFieldName, but the lookup key
        // stays the unresolved name passed in.
        String resolvedName = ScriptLogic.getFieldName(name);
        ASMFieldReference fieldReference = cw.createField(resolvedName, type, finalField, privateField);
        fieldByName.put(name, fieldReference);
        return fieldReference;
    }

    @NotNull
    protected ASMFieldReference getField(Token variable) {
        return getField(variable.image);
    }

    @NotNull
    protected ASMFieldReference getField(String variable) {
        ASMFieldReference f = fieldByName.get(variable);
        // Unknown names fail with a NullPointerException naming the variable instead of returning
        // null.
        if (f == null) {
            throw new NullPointerException("field " + variable);
        }
        return f;
    }
}
