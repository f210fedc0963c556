/*
 * Rewrites a between construct into a three-argument function call named "between", inserting
 * action records as the parser's callbacks arrive. The callbacks must come in order: beforeBetween
 * opens the call and parameter 0, and betweenAfterFirstKeyword closes 0 and opens 1. Then
 * betweenAfterSecondKeyword closes 1 and opens 2, and afterBetween closes 2, the call and its
 * indexer. State passes between them through four maps keyed by the original between key, and each
 * step re-points that key's substitution to the parameter it has just opened.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.Map;

public class BetweenSugarTransformer extends ThinkScriptTransformerWithSubstitution {

    private static final VirtualToken BETWEEN = new VirtualToken("between");
    /**
     * All four maps are keyed by the original between key, whatever their names say; the later
     * callbacks reach that key through getParent of the key they receive.
     */
    private final Map<ActionKey, ActionKey> betweenToReplacmentFunction = new HashMapWithValidation<>(ActionKey.BEFORE_BETWEEN);
    private final Map<ActionKey, ActionKey> functionToFirstParameterKey = new HashMapWithValidation<>(ActionKey.BEFORE_BETWEEN);
    private final Map<ActionKey, ActionKey> functionToSecondParameterKey = new HashMapWithValidation<>(ActionKey.BEFORE_BETWEEN);
    private final Map<ActionKey, ActionKey> functionToThirdParameterKey = new HashMapWithValidation<>(ActionKey.BEFORE_BETWEEN);

    private BetweenSugarTransformer(ListScriptingException errors, ListActionRecord source) {
        super(errors, source);
    }

    @Override
    public void beforeBetween(ActionKey key, ActionKey between1stParamProxyKey) {
        // The replacement call key is created from the between key, and each parameter key is a
        // TUPLE_ELEMENT child of that call key.
        ActionKey functionKey = keySubstitution.createReplacement(key,
                ActionKey.Type.BEFORE_FUNCTION_CALL);
        ActionKey firstParameterKey = ActionKeyImpl.create(functionKey,
                ActionKey.Type.TUPLE_ELEMENT);
        betweenToReplacmentFunction.put(key, functionKey);
        functionToFirstParameterKey.put(key, firstParameterKey);
        keySubstitution.setSubstitution(key, firstParameterKey);
        // The proxy key for the first operand must pass the BETWEEN_KEY check before it too is
        // redirected to parameter 0.
        HashSetWithValidation.assertElement(ActionKey.BETWEEN_KEY, between1stParamProxyKey);
        keySubstitution.setSubstitution(between1stParamProxyKey, firstParameterKey);
        insertActionRecord(
                ActionRecord.createBeforeFunctionCall(functionKey, BETWEEN));
        insertActionRecord(
                ActionRecord.createBeforeFunctionParameter(firstParameterKey,
                        BETWEEN,
                        0));
    }

    @Override
    public void betweenAfterFirstKeyword(Token between, ActionKey between2ndParam) {
        ActionKey key = between2ndParam.getParent();
        ActionKey firstParameterKey = functionToFirstParameterKey.get(key);
        ActionKey functionKey = betweenToReplacmentFunction.get(key);
        ActionKey secondParameterKey = ActionKeyImpl.create(functionKey,
                ActionKey.Type.TUPLE_ELEMENT);
        functionToSecondParameterKey.put(key, secondParameterKey);
        // Re-points the between key's substitution from parameter 0 to parameter 1, the parameter
        // opened below.
        keySubstitution.setSubstitution(key, secondParameterKey);
        // Parameter 0 is closed before parameter 1 is opened; the position argument runs 0, 1, 2
        // across the three parameters.
        insertActionRecord(
                ActionRecord.createAfterFunctionParameter(wafp(firstParameterKey),
                        BETWEEN,
                        null,
                        0));
        insertActionRecord(
                ActionRecord.createBeforeFunctionParameter(secondParameterKey,
                        BETWEEN,
                        1));
    }

    @Override
    public void betweenAfterSecondKeyword(Token and, ActionKey between3rdParam) {
        ActionKey key = between3rdParam.getParent();
        ActionKey secondParameterKey = functionToSecondParameterKey.get(key);
        ActionKey functionKey = betweenToReplacmentFunction.get(key);
        ActionKey thirdParameterKey = ActionKeyImpl.create(functionKey,
                ActionKey.Type.TUPLE_ELEMENT);
        functionToThirdParameterKey.put(key, thirdParameterKey);
        keySubstitution.setSubstitution(key, thirdParameterKey);
        insertActionRecord(
                ActionRecord.createAfterFunctionParameter(wafp(secondParameterKey),
                        BETWEEN,
                        null,
                        1));
        insertActionRecord(
                ActionRecord.createBeforeFunctionParameter(thirdParameterKey,
                        BETWEEN,
                        2));
    }

    @Override
    public void afterBetween(ActionKey afterBetweenKey) {
        ActionKey key = afterBetweenKey.getParent();
        ActionKey thirdParameterKey = functionToThirdParameterKey.get(key);
        insertActionRecord(
                ActionRecord.createAfterFunctionParameter(wafp(thirdParameterKey),
                        BETWEEN,
                        null,
                        2));
        ActionKey functionKey = betweenToReplacmentFunction.get(key);
        // The call is closed with 3, one past the last parameter position 2, as CommonStringSugar
        // closes its two-parameter call with 2.
        insertActionRecord(
                ActionRecord.createAfterFunctionCall(ActionRecord.wafc(functionKey), BETWEEN, 3));
        // The indexer keys mirror the call: a BEFORE_FUNCTION_INDEXER child of the call key and an
        // AFTER_FUNCTION_INDEXER child of that; only the after-indexer record is inserted, with
        // false.
        ActionKey indexerKey = ActionKeyImpl.create(functionKey, ActionKey.Type.BEFORE_FUNCTION_INDEXER);
        ActionKey afterFunctionIndexerKey = ActionKeyImpl.create(indexerKey, ActionKey.Type.AFTER_FUNCTION_INDEXER);
        insertActionRecord(ActionRecord.createAfterFunctionIndexer(afterFunctionIndexerKey, BETWEEN, false));
    }

    /**
     * The constructor is private, so this is the only way in: it builds one transformer per list
     * and returns its process result.
     */
    public static ListActionRecord transform(ListScriptingException errors, ListActionRecord list) {
        BetweenSugarTransformer transformer = new BetweenSugarTransformer(errors, list);
        return transformer.process();
    }
}
