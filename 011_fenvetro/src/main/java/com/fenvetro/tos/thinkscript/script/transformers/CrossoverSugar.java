/*
 * Rewrites each crossover operation into a three-argument function call that is named by the
 * operator token. The constructor first scans the whole source with createKey2Operator and records
 * the operator and token of every operation under its owner key. process() then drives the
 * overridden callbacks in source order. beforeOperation opens the call and parameter 0,
 * preOperation closes parameter 0 and opens parameter 1, and afterOperation closes parameter 1,
 * adds the direction as parameter 2, and closes the call and its indexer. The four maps carry
 * state between these callbacks, keyed by the same owner key.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.constants.CrossoverDirection;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;

import java.util.Arrays;
import java.util.Map;

/**
 * Transforms a crossover operation
 * <code>x &lt;crossoverOperator&gt; y</code>
 * <p/>
 * into a function call named by the operator token with the two operands
 * and the crossover direction as the third parameter.
 */
public class CrossoverSugar extends ThinkScriptTransformerWithSubstitution {
    public static final String SCRIPT_NAME_CROSSOVER = "Crosses";


    /**
     * Filled once by createKey2Operator before processing starts, so that beforeOperation can tell
     * a crossover apart before any of its operands are visited.
     */
    private final Map<ActionKey, IContext.Operator> sourceKey2operator =
            new HashMapWithValidation<ActionKey, IContext.Operator>(ActionKey.BEFORE_OPERATIONS);
    private final Map<ActionKey, Token> sourceKey2token =
            new HashMapWithValidation<ActionKey, Token>(ActionKey.BEFORE_OPERATIONS);
    /**
     * Key of the synthetic function call created for each crossover. It is set in beforeOperation
     * and read when parameters are created and when the call is closed.
     */
    private final Map<ActionKey, ActionKey> sourceKey2functionCallKey =
            new HashMapWithValidation<ActionKey, ActionKey>(ActionKey.BEFORE_OPERATIONS);
    /**
     * Holds the latest parameter key of each crossover call. createParameterKey overwrites it for
     * every new parameter, so it holds parameter 0, then 1, then 2.
     */
    private final Map<ActionKey, ActionKey> sourceKey2parameterKey =
            new HashMapWithValidation<ActionKey, ActionKey>(ActionKey.BEFORE_OPERATIONS);

    private CrossoverSugar(ListScriptingException errors, ListActionRecord source) {
        super(errors, source);
        // The scan has to finish here, because the maps it fills are read from the very first
        // beforeOperation callback of process().
        createKey2Operator(source);
    }

    /**
     * Resolves the operator by the second token if there are two of them, otherwise by the first one.
     */
    protected static IContext.Operator operationByTokens(Token... operationToken) {
        // With two tokens the second one wins, unless it is null. For example, (a, b) resolves b's
        // kind, while (a) or (a, null) resolves a's kind.
        Token tk = operationToken.length == 2 ? operationToken[1] : null;
        Token token = tk != null ? tk : operationToken[0];
        if (token == null)
            throw new NullPointerException("token");
        assert !IContext.Operator.TOKEN_KIND_2_OPERATOR.isEmpty();
        // A token kind with no mapping is reported as a NullPointerException that lists all the
        // given tokens.
        IContext.Operator operation = IContext.Operator.TOKEN_KIND_2_OPERATOR.get(token.getKind());
        if (operation == null)
            throw new NullPointerException("operation for " + Arrays.toString(operationToken));
        return operation;
    }

    /**
     * Starts the function call that replaces a crossover operation and opens its first parameter.
     */
    @Override
    public void beforeOperation(ActionKey key) {
        // The lookup uses the key itself. A non-crossover operation gets only the superclass
        // handling.
        IContext.Operator operator = sourceKey2operator.get(key);
        super.beforeOperation(key);
        if (!isCrossover(operator))
            return;
        // The call record is inserted first, then parameter 0. The parameter 0 key is registered
        // in keySubstitution as the substitute for the operation key.
        ActionKey autoKey = createChild(key, ActionKey.Type.BEFORE_FUNCTION_CALL);
        sourceKey2functionCallKey.put(key, autoKey);
        Token token = sourceKey2token.get(key);
        insertActionRecord(ActionRecord.createBeforeFunctionCall(autoKey, token));
        ActionKey subKey = createParameterKey(key);
        keySubstitution.setSubstitution(key, subKey);
        insertActionRecord(ActionRecord.createBeforeFunctionParameter(subKey, token, 0));
        insertActionRecord(FoldIndexingTransformer.createBeforeOperationRecordFromFunctionKey(subKey));
    }

    /**
     * For a crossover operation closes the first parameter of the call and opens the second one.
     */
    @Override
    public void preOperation(ActionKey key, IContext.Operator operator, Token... operatorTokens) {
        // preOperation receives a second-part key, so the crossover is found through the key's
        // parent. A non-null operatorForParent confirms that the scan recorded that parent.
        ActionKey owner = operationOwner(key);
        IContext.Operator operatorForParent = sourceKey2operator.get(owner);
        if (isCrossover(operator) && operatorForParent != null) {
            Token token = sourceKey2token.get(owner);
            ActionKey subKey = sourceKey2parameterKey.get(owner);
            // Closes parameter 0 with the key stored by beforeOperation. createParameterKey then
            // makes a fresh key for parameter 1 and overwrites the stored one.
            insertActionRecord(ActionRecord.createAfterFunctionParameter(wafp(subKey), token, null, 0));
            subKey = createParameterKey(owner);
            keySubstitution.setSubstitution(key, subKey);
            insertActionRecord(ActionRecord.createBeforeFunctionParameter(subKey, token, 1));
            insertActionRecord(FoldIndexingTransformer.createBeforeOperationRecordFromFunctionKey(subKey));
        } else {
            super.preOperation(key, operator, operatorTokens);
        }
    }

    /**
     * Returns the parent for a key of the second part of an expression, otherwise the key itself.
     */
    @Deprecated
    private static ActionKey operationOwner(ActionKey key) {
        if (ActionKey.EXPR_SECOND_PART.contains(key.getType()))
            return key.getParent();
        return key;
    }

    @Override
    public void afterOperation(ActionKey key, Token operatorToken, IContext.Operator operator) {
        if (!isCrossover(operator)) {
            super.afterOperation(key, operatorToken, operator);
            return;
        }
        // expressionOwner maps both second-part and closing keys to the owner that beforeOperation
        // used.
        ActionKey owner = expressionOwner(key);
        Token token = sourceKey2token.get(owner);
        ActionKey subKey = sourceKey2parameterKey.get(owner);
        // Fails if no parameter was ever opened for this owner.
        if (subKey == null)
            throw new IllegalStateException("parameter key " + key);
        insertActionRecord(ActionRecord.createAfterFunctionParameter(wafp(subKey), token, null, 1));
        // The direction becomes parameter 2. The call is then closed with 3, which matches the
        // three parameters emitted at indices 0 to 2.
        addDirectionParameter(operator, createParameterKey(owner), token);
        ActionKey functionCallKey = sourceKey2functionCallKey.get(owner);
        insertActionRecord(ActionRecord.createAfterFunctionCall(ActionRecord.wafc(functionCallKey), token, 3));
        // Both indexer keys are built beneath the call key, but only the after-indexer record is
        // inserted.
        subKey = ActionKeyImpl.create(functionCallKey, ActionKey.Type.BEFORE_FUNCTION_INDEXER);
        ActionKey aio = ActionKeyImpl.create(subKey, ActionKey.Type.AFTER_FUNCTION_INDEXER);
        insertActionRecord(ActionRecord.createAfterFunctionIndexer(aio, token, false));
    }

    public static ListActionRecord transform(ListScriptingException errors, ListActionRecord list) {
        ThinkScriptTransformer processor = new CrossoverSugar(errors, list);
        return processor.process();
    }

    /**
     * Adds the crossover direction as the 3rd parameter of the call.
     */
    private void addDirectionParameter(IContext.Operator operator, ActionKey autoKey, Token token) {
        // For example, CrossesBelow yields a number record holding CrossoverDirection.BELOW's id
        // as a double. Any operator that is not a crossover throws.
        insertActionRecord(ActionRecord.createBeforeFunctionParameter(autoKey, token, 2));
        double number;
        if (operator == IContext.Operator.CrossesAbove)
            number = CrossoverDirection.ABOVE.getId();
        else if (operator == IContext.Operator.CrossesBelow)
            number = CrossoverDirection.BELOW.getId();
        else if (operator == IContext.Operator.CrossesAny)
            number = CrossoverDirection.ANY.getId();
        else
            throw new IllegalStateException("operator = " + operator);
        insertActionRecord(ActionRecord.createNumber(number, autoKey));
        insertActionRecord(ActionRecord.createAfterFunctionParameter(wafp(autoKey), token, null, 2));
    }

    private ActionKey createParameterKey(ActionKey crossesKey) {
        // Requires beforeOperation to have stored the call key for crossesKey. Each call makes a
        // new TUPLE_ELEMENT child and records it as the current parameter.
        ActionKey subKey = sourceKey2functionCallKey.get(crossesKey);
        subKey = ActionKeyImpl.create(subKey, ActionKey.Type.TUPLE_ELEMENT);
        sourceKey2parameterKey.put(crossesKey, subKey);
        return subKey;
    }

    /**
     * Collects the operator and its token for every operation of the list.
     */
    public void createKey2Operator(ListActionRecord list) {
        Context.processRecords(new IContextImpl() {
            @Override
            public void afterOperation(ActionKey key, Token operatorToken, IContext.Operator operator) {
                // These owner keys must equal the keys that beforeOperation later receives,
                // because that lookup is how crossovers are recognised.
                key = expressionOwner(key);
                sourceKey2operator.put(key, operator);
                sourceKey2token.put(key, operatorToken);
            }
        }, list);
    }

    @Deprecated
    private static ActionKey expressionOwner(ActionKey key) {
        // Second-part keys sit one level below the owner and closing keys sit two levels below.
        // Any other key type is rejected.
        if (ActionKey.EXPR_SECOND_PART.contains(key.getType()))
            key = key.getParent();
        else if (ActionKey.EXPR_CLOSING.contains(key.getType())) {
            key = key.getParent().getParent();
        } else
            throw new IllegalStateException("Unexpected " + key);
        return key;
    }

    private static boolean isCrossover(IContext.Operator operator) {
        return operator == IContext.Operator.CrossesAbove ||
                operator == IContext.Operator.CrossesBelow ||
                operator == IContext.Operator.CrossesAny;
    }
}
