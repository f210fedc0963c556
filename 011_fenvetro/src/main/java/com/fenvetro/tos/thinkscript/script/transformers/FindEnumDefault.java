/*
 * Fills in default values for enum inputs and enum defs in an action-record list. transform asks
 * EnumProcessor for the default case of each enum input key and, when there is at least one, runs
 * a pass that rewrites three kinds of record. ENUM string inputs and before-enum records get the
 * quoted default case as their value, and enum def declarations get the ordinal of their default
 * case as their initial value. All other records are copied unchanged.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.EnumProcessor;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.StringType;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Map;

public class FindEnumDefault extends ThinkScriptTransformer {

    private final Map<ActionKey, String> defaultEnumCase;
    private final EnumProcessor enumProcessor;

    private FindEnumDefault(ListActionRecord source, Map<ActionKey, String> defaultEnumCase) {
        super(source);
        this.defaultEnumCase = defaultEnumCase;
        // A second EnumProcessor over the same list, used to look up enum def defaults; its errors
        // go to ListScriptingException.emptyList() rather than the caller's list.
        enumProcessor = EnumProcessor.process(ListScriptingException.emptyList(), source);
    }

    @Override
    public void onInputString(final Token identifier, final Token string,
        final StringType stringType, final ActionKey key)
    {
        if (stringType != StringType.ENUM) {
            super.onInputString(identifier, string, stringType, key);
            return;
        }

        // The record is rebuilt with the default case wrapped in quotes, and super is not called,
        // so the original string input is not copied.
        VirtualToken defCase = new VirtualToken('\"' + defaultEnumCase.get(key) + '\"', 74);
        insertActionRecord(ActionRecord.createStringInput(key, identifier, defCase, stringType));
    }

    @Override
    public void beforeInputEnum(final Token variable, final ActionKey key, Token defaultCase) {
        // Defaults are keyed by the enum input's key, which is the parent of the before-enum key.
        VirtualToken defCase = new VirtualToken('\"' + defaultEnumCase.get(key.getParent()) + '\"', 74);
        insertActionRecord(ActionRecord.createBeforeInputEnum(key, variable, defCase));
    }

    @Override
    public void onDefDeclaration(final Token identifier,
        final Token keyword, final ActionKey key, final Double initValue,
        boolean isEnum, final ExpressionStateKey expressionKey)
    {
        if (!isEnum) {
            super.onDefDeclaration(identifier, keyword, key, initValue, isEnum, expressionKey);
            return;
        }

        // An enum def carries no numeric initial value; the ordinal of its default case becomes
        // that value.
        assert initValue == null;
        String defaultEnumValue = enumProcessor.getDefaultEnumCaseByEnumName(identifier.image);
        Double defaultOrdinal = enumProcessor.getDefaultOrdinal(identifier, defaultEnumValue);
        insertActionRecord(ActionRecord.createOnDefDeclaration(identifier, keyword, key,
            defaultOrdinal, isEnum, expressionKey));
    }

    public static ListActionRecord transform(ListScriptingException errors, ListActionRecord list) {
        Map<ActionKey, String> defaultEnumCase = EnumProcessor.process(errors, list).getDefaultEnumCase();
        // With no enum defaults there is nothing to rewrite, so the list is returned without
        // running a pass.
        if (defaultEnumCase.isEmpty()) {
            return list;
        }
        return new FindEnumDefault(list, defaultEnumCase).process();
    }
}
