/*
 * Collects enum cases from a list of action records and tracks the default case of each enum.
 * process builds an instance, passes it through Context.processRecords, and returns it for later
 * queries. Every variant and default case is registered in EnumState. Default cases are also
 * recorded by an ActionKey found two levels up, and by enum name. When an enum or input enum
 * closes without a default, an error is added to the shared ErrorHolder rather than thrown.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.data.EnumState;
import com.fenvetro.tos.thinkscript.exceptions.AlreadyDefinedException;
import com.fenvetro.tos.thinkscript.exceptions.NoSuchEnumValueException;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;

import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

/**
 * Handles enum data
 */
public class EnumProcessor extends IContextImpl {

    /**
     * %s is filled with the variable token of the enum that got a second default.
     */
    private final static String ENUM_HAD_DEFAULT = LocalizerHook.getString_u(
            "toschart.thinkscript.script.EnumProcessor.EnumHadDefault",
            "This enum %s already had default value");
    private final static String ENUM_NO_DEFAULT_CASE = LocalizerHook.getString_u(
            "toschart.thinkscript.script.EnumProcessor.EnumNoDefaultCase",
            "There is no default case for this enum %s");

    protected final EnumState enums = new EnumState();
    private final ErrorHolder errors;

    /**
     * Keyed by the grandparent of the enum-default key. afterEnum and afterInputEnum derive the
     * same grandparent from their own keys, so both sides look up the same entry. Values have
     * their quotes removed.
     */
    private final Map<ActionKey, String> defaultEnumCase = new HashMapWithValidation<>(ActionKey.BEFORE_INPUT_ENUM);
    /**
     * Case-insensitive, so "Avg" and "avg" share an entry. It stores the raw case image with any
     * quotes, unlike defaultEnumCase.
     */
    private final Map<String, String> defaultEnumCaseByEnumName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public EnumProcessor(ErrorHolder errors) {
        this.errors = errors;
    }

    @Nullable
    public Double getDefaultOrdinal(Token identifier, String defaultCase) {
        if (defaultCase == null)
            return null;
        Integer i = getEnums().getNullableOrdinal(identifier.image, IdentifierUtils.removeQuotes(defaultCase));
        return i == null ? null : (double) i;
    }

    @Override
    public void onEnumVariant(Token lfb, Token comma, Token string, Token variable, ActionKey key) {
        registerEnum(string, variable);
    }

    @Override
    public void onEnumDefault(Token lfb, Token comma, Token keyword, Token case_name, Token variable,
                              ActionKey enumDefaultKey)
    {
        registerEnum(case_name, variable);
        ActionKey key = enumDefaultKey.getParent().getParent();
        // A second default reports an error but does not stop here, so the later default replaces
        // the earlier one in both maps.
        if (defaultEnumCase.containsKey(key))
            errors.putError(
                    new AlreadyDefinedException(String.format(ENUM_HAD_DEFAULT, variable)), case_name, variable, keyword
            );
        defaultEnumCase.put(key, IdentifierUtils.removeQuotes(case_name.image));
        defaultEnumCaseByEnumName.put(variable.image, case_name.image);
    }

    @Override
    public void afterInputEnum(Token rfb, ActionKey key, Token variable) {
        // The check runs at the closing brace, after every case of the enum has been seen.
        testDefaultExistence(key.getParent().getParent(), variable);
    }

    @Override
    public void afterEnum(Token rfb, ActionKey key, Token identifier) {
        testDefaultExistence(key.getParent().getParent(), identifier);
    }

    public EnumState getEnums() {
        return enums;
    }

    private void testDefaultExistence(ActionKey key, Token var) {
        // A null result means no default callback was recorded for this enum's key.
        if (getDefaultEnumCase().get(key) == null) {
            errors.putError(new NoSuchEnumValueException(String.format(ENUM_NO_DEFAULT_CASE, var)), var);
        }
    }

    private void registerEnum(Token string, Token variable) {
        enums.rememberEnum(variable, string, errors);
    }

    public Map<ActionKey, String> getDefaultEnumCase() {
        return defaultEnumCase;
    }

    public String getDefaultEnumCaseByEnumName(String enumName) {
        return defaultEnumCaseByEnumName.get(enumName);
    }

    public static EnumProcessor process(ErrorHolder errors, ListActionRecord code) {
        EnumProcessor ep = new EnumProcessor(errors);
        Context.processRecords(ep, code);
        return ep;
    }
}
