/*
 * Rewrites a variable access whose name resolves to a price function into a zero-argument function
 * call, unless a script declaration of that name has already been seen. Input, def, rec and plot
 * declarations add their names to a case-insensitive set as records pass, so only declarations
 * placed before the access in the record list shadow the function. onVariableAccess creates the
 * call and indexer keys and stores them per variable access key. beforeVariableIndexer and
 * afterVariableIndexer look them up to emit the function indexer records in place of the variable
 * indexer ones. Names of price-base and extra fundamental types are also renamed with a "_simple_"
 * prefix before being placed in the emitted records.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.functions.FunctionClass;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.StringType;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The transformer converts fundamental variables to price function calls:<br>
 * Input:<br>
 * - variable access whose name is a price function and not a declared variable (declarations add the name to
 * declaredVariables)<br>
 * Output:<br>
 * - {@code onVariableAccess} for fundamental is replaced by {@code onFunctionCall}<br>
 */
public class FundamentalVariable2FunctionCall extends ThinkScriptTransformerWithSubstitution {
    /**
     * Case-insensitive names of every PRICE_BASE and EXTRA fundamental type; adjustToken renames
     * accesses whose names are in this set.
     */
    private static final Set<String> WITH_SIMPLE_GETTER = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    static {
        for (FundamentalType type : FundamentalType.PRICE_BASE)
            WITH_SIMPLE_GETTER.add(type.name());
        for (FundamentalType type : FundamentalType.EXTRA)
            WITH_SIMPLE_GETTER.add(type.name());
    }

    private final LanguageStrategy languageStrategy;

    /**
     * Filled as declaration records are processed; isPriceFunction reads it to let a declaration
     * win over a price function of the same name.
     */
    private final Set<String> declaredVariables = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Both maps are written in onVariableAccess and read by the indexer callbacks, which is why
     * the indexer callbacks return early when a variable was not converted.
     */
    private final Map<ActionKey, ActionKey> varKey2FuncKey = new HashMapWithValidation<ActionKey, ActionKey>(
        ActionKey.VARIABLE_ACCESS_KEY);
    private final Map<ActionKey, ActionKey> varKey2FuncIndexerKey = new HashMapWithValidation<ActionKey, ActionKey>(
        ActionKey.VARIABLE_ACCESS_KEY);

    private FundamentalVariable2FunctionCall(ListActionRecord list, LanguageStrategy languageStrategy) {
        super(list);
        this.languageStrategy = languageStrategy;
        log.configureDebugEnabled(false);
    }

    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        if (isPriceFunction(variableToken)) {
            variableToken = adjustToken(variableToken);
            // The indexer key is created now as a child of the call key so that both indexer
            // callbacks emit records under the same key.
            ActionKey funcKey = createChild(key.getParent(), ActionKey.Type.BEFORE_FUNCTION_CALL);
            varKey2FuncKey.put(key, funcKey);
            keySubstitution.setSubstitution(key, funcKey);
            ActionKey functionIndexerKey = ActionKeyImpl.create(funcKey,
                ActionKey.Type.BEFORE_FUNCTION_INDEXER);
            varKey2FuncIndexerKey.put(key, functionIndexerKey);
            if (log.debugEnabled())
                log.debug(variableToken + " price function " + key);
            insertActionRecord(ActionRecord.createBeforeFunctionCall(funcKey, variableToken));
            insertActionRecord(ActionRecord.createAfterFunctionCall(ActionRecord.wafc(funcKey), variableToken,
                0));
        } else
            super.onVariableAccess(variableToken, key);
    }

    @Override
    public void beforeVariableIndexer(Token variableToken, ActionKey varIndexerKey) {
        if (isPriceFunction(variableToken)) {
            variableToken = adjustToken(variableToken);
            ActionKey variableAccessKey = varIndexerKey.getParent();
            ActionKey funcKey = varKey2FuncKey.get(variableAccessKey);
            // No stored call key means onVariableAccess did not convert this access, and nothing
            // is inserted.
            if (funcKey == null)
                return;
            ActionKey indexerKey = varKey2FuncIndexerKey.get(variableAccessKey);
            keySubstitution.setSubstitution(varIndexerKey, indexerKey);
            insertActionRecord(ActionRecord.createBeforeFunctionIndexer(indexerKey, variableToken));
        } else
            super.beforeVariableIndexer(variableToken, varIndexerKey);
    }

    @Override
    public void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token indexer_end) {
        if (isPriceFunction(variableToken)) {
            variableToken = adjustToken(variableToken);
            ActionKey variableAccessKey = key.getParent().getParent();
            ActionKey indexerKey = varKey2FuncIndexerKey.get(variableAccessKey);
            if (indexerKey == null)
                return;
            ActionKey afterFunctionIndexerKey = ActionKeyImpl.create(indexerKey,
                ActionKey.Type.AFTER_FUNCTION_INDEXER);
            insertActionRecord(ActionRecord.createAfterFunctionIndexer(afterFunctionIndexerKey, variableToken,
                withIndexer, indexer_end));
        } else
            super.afterVariableIndexer(variableToken, withIndexer, key, indexer_end);
    }

    @Override
    public void onInputString(Token identifier, Token string, StringType stringType, ActionKey key) {
        super.onInputString(identifier, string, stringType, key);
        // enum string inputs are not recorded as declared variables
        if (stringType == StringType.ENUM)
            return;
        declaredVariables.add(identifier.image);
    }

    @Override
    public void beforeInputEnum(Token variable, ActionKey key, Token defaultCase) {
        super.beforeInputEnum(variable, key, defaultCase);
        declaredVariables.add(variable.image);
    }

    @Override
    public void onInputBoolean(Token variable, Token value, ActionKey key) {
        super.onInputBoolean(variable, value, key);
        declaredVariables.add(variable.image);
    }

    @Override
    public void onPredefinedConstInput(Token variable, Token type, Token dot, Token name) {
        super.onPredefinedConstInput(variable, type, dot, name);
        declaredVariables.add(variable.image);
    }

    @Override
    public void onInputPlot(Token identifier, Token pricebase) {
        super.onInputPlot(identifier, pricebase);
        declaredVariables.add(identifier.image);
    }

    @Override
    public void onDefDeclaration(Token identifier, Token keyword, ActionKey key, Double initValue,
        boolean isEnum, ExpressionStateKey expressionKey)
    {
        super.onDefDeclaration(identifier, keyword, key, initValue, isEnum, expressionKey);
        declaredVariables.add(identifier.image);
    }

    @Override
    public void onRecDeclaration(Token rec, Token identifier, Double initValue, Boolean isEnum,
        ExpressionStateKey stateKey)
    {
        super.onRecDeclaration(rec, identifier, initValue, isEnum, stateKey);
        declaredVariables.add(identifier.image);
    }

    @Override
    public void onInputDeclaration(Token identifier, double initialValue, boolean isInteger, Token sign,
        Token digits)
    {
        super.onInputDeclaration(identifier, initialValue, isInteger, sign, digits);
        declaredVariables.add(identifier.image);
    }

    @Override
    public void onPlotDeclaration(Token identifier, Token keyword, ActionKey key, ExpressionStateKey stateKey) {
        super.onPlotDeclaration(identifier, keyword, key, stateKey);
        declaredVariables.add(identifier.image);
    }

    /**
     * The lookup uses the original name, before adjustToken renames it; a null token or a declared
     * name is never treated as a price function.
     */
    private boolean isPriceFunction(Token variableToken) {
        if (variableToken == null)
            return false;
        // a declared variable shadows the price function of the same name
        if (declaredVariables.contains(variableToken.image))
            return false;
        FunctionImpl func = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(variableToken);
        // The function provider returns a record for the name if one exists, and FunctionClass
        // decides whether it is a price function.
        return FunctionClass.isPriceFunction(func);
    }

    /**
     * Single forward pass over the list via the inherited process().
     */
    public static ListActionRecord transform(LanguageStrategy languageStrategy, ListActionRecord list) {
        FundamentalVariable2FunctionCall processor = new FundamentalVariable2FunctionCall(list, languageStrategy);
        return processor.process();
    }

    /**
     * For a name X in WITH_SIMPLE_GETTER, returns a virtual token named "_simple_X" built with the
     * original token; any other token is returned unchanged.
     */
    private static Token adjustToken(Token variableToken) {
        if (WITH_SIMPLE_GETTER.contains(variableToken.image))
            variableToken = new VirtualToken("_simple_" + variableToken.image, variableToken);
        return variableToken;
    }


}
