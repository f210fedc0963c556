package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.data.SymbolType;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds the variables that are passed to symbol parameters of functions, such as the symbol of
 * close(symbol = s): their lower-case names. Only a variable read directly inside such a
 * parameter counts, not one inside a nested call.
 */
class SymbolVariablesLookup extends IContextImpl {
    private final LanguageStrategy languageStrategy;
    private final ListActionRecord source;
    private final Set<String> result = new HashSet<>();
    /**
     * For each parameter being read, innermost last: whether it is a symbol parameter.
     */
    private final Deque<Boolean> symbolParameters = new ArrayDeque<>();

    SymbolVariablesLookup(LanguageStrategy languageStrategy, ListActionRecord source) {
        this.languageStrategy = languageStrategy;
        this.source = source;
    }

    Set<String> lookup() {
        Context.processRecords(this, source);
        return result;
    }

    @Override
    public void beforeFunctionParameter(Token functionName, int index, Token comma, Token parameterName,
                                        Token secondElement, Token assign, ActionKey key, boolean hasDefaultValue)
    {
        FunctionImpl function = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(functionName);
        Class<?> type = function == null ? null : function.getJavaParamType(index);
        symbolParameters.addLast(type != null && SymbolType.class.isAssignableFrom(type));
    }

    @Override
    public void afterFunctionParameter(Token functionName, int index, Token token, ActionKey key) {
        symbolParameters.pollLast();
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionName, Token referencingKeyword,
                                   Token leftBracket, ActionKey key, boolean functionStatement)
    {
        // Parameters of a nested call are tracked on their own; a variable between its brackets
        // that is not in a parameter does not count either.
        symbolParameters.addLast(false);
    }

    @Override
    public void afterFunctionCall(Token functionName, int paramsCount, Token rightBracket, Token dot,
                                  Token plotToken, ActionKey key, boolean functionStatement)
    {
        symbolParameters.pollLast();
    }

    @Override
    public void onVariableAccess(Token identifier, ActionKey key) {
        if (Boolean.TRUE.equals(symbolParameters.peekLast()))
            result.add(identifier.getLowerCaseImage());
    }
}
