/*
 * Base for transformers that turn a binary expression operation into a two-argument function call
 * by inserting action records at the current position. Subclasses call startFunction,
 * beforeParameters and endFunction in that order for each operation key. The three share maps
 * filled by startFunction and keyed by that operation key, whose type must be one of those in
 * CONSTRAINT. A depth counter tracks calls started but not yet ended, and overly deep nesting is
 * reported as an error.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.StringIsTooComplexException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class CommonStringSugar extends ThinkScriptTransformerWithSubstitution {

    private static final Logging log = Logging.getLogging(CommonStringSugar.class);
    private static final int MAX_FUNCTION_DEPTH = 150;
    /**
     * Debug logging is switched on or off once, at class load, from this constant; the
     * log.debugEnabled checks below follow it.
     */
    protected static final boolean DEBUG_STRING_SUGAR = false;
    static {
        log.configureDebugEnabled(DEBUG_STRING_SUGAR);
    }
    /**
     * Accepts only the seven expression key types listed, and every map below is built with it.
     */
    protected static final ElementConstraint<ActionKey> CONSTRAINT = new ElementConstraint<ActionKey>() {
        @Override
        public boolean isAcceptable(ActionKey element) {
            ActionKey.Type type = element.getType();
            return type == ActionKey.Type.EXPR_LOGIC ||
                    type == ActionKey.Type.EXPR_ALGEBRAIC_MEMBER ||
                    type == ActionKey.Type.EXPR_MULT_MEMBER ||
                    type == ActionKey.Type.EXPR_AND_MEMBER ||
                    type == ActionKey.Type.EXPR_RELATIONAL_MEMBER ||
                    type == ActionKey.Type.EXPR_OR_MEMBER ||
                    type == ActionKey.Type.EXPR_LOGIC_MEMBER;
        }
    };
    private final Map<ActionKey, ActionKey> operationToFunctionKey = new HashMapWithValidation<>(CONSTRAINT);
    protected final Map<ActionKey, ActionKey> operationToFirstParameterKey = new HashMapWithValidation<>(CONSTRAINT);
    protected final Map<ActionKey, ActionKey> operationToSecondParameterKey = new HashMapWithValidation<>(CONSTRAINT);
    protected final Map<ActionKey, ActionKey> embedReplaceKey = new HashMapWithValidation<>(CONSTRAINT);
    /**
     * Count of startFunction calls not yet matched by endFunction.
     */
    private int depth;

    protected CommonStringSugar(ListScriptingException errors, ListActionRecord source) {
        super(errors, source);
    }

    protected void startFunction(ActionKey nestingKey, @NotNull Token token, ActionKey actionKey) {
        depth++;

        // The error is recorded but processing continues; depth reaches 150 on the 150th open
        // call, so that call and each deeper one add an error.
        if (depth >= MAX_FUNCTION_DEPTH) {
            errors.putError(new StringIsTooComplexException(), token);
        }

        // The call key is a child of the operation key, and both parameter keys are TUPLE_ELEMENT
        // children of the call key.
        ActionKey functionKey = ActionKeyImpl.create(nestingKey,
                ActionKey.Type.BEFORE_FUNCTION_CALL);

        ActionKey firstParameterKey = ActionKeyImpl.create(functionKey,
                ActionKey.Type.TUPLE_ELEMENT);
        // Redirects actionKey to parameter 0 of the new call.
        keySubstitution.setSubstitution(actionKey, firstParameterKey);
        if (log.debugEnabled()) {
            log.debug("  firstParameterKey " + firstParameterKey +
                " replaced " + actionKey);
        }
        operationToFunctionKey.put(nestingKey, functionKey);
        operationToFirstParameterKey.put(nestingKey, firstParameterKey);
        // The second parameter key is made now but used only by beforeParameters and endFunction.
        ActionKey secondParameterKey = ActionKeyImpl.create(functionKey,
                ActionKey.Type.TUPLE_ELEMENT);
        operationToSecondParameterKey.put(nestingKey, secondParameterKey);
        if (log.debugEnabled()) {
            log.debug("startFunction " + nestingKey);
            log.debug("functionKey=" + functionKey);
            log.debug("firstParameterKey=" + firstParameterKey);
            log.debug("secondParameterKey=" + secondParameterKey + " @" + getCurrentIndex());
        }
        insertActionRecord(
                ActionRecord.createBeforeFunctionCall(functionKey, token));
        insertActionRecord(
                ActionRecord.createBeforeFunctionParameter(firstParameterKey,
                        token,
                        0));
        // Each parameter is opened with an EXPR_LOGIC operation record, inserted after its
        // before-parameter record.
        insertBeforeParameter(firstParameterKey);
    }

    protected void beforeParameters(ActionKey key, @NotNull Token token,
                                    ActionKey preOperationKey) {
        if (log.debugEnabled()) {
            log.debug("beforeParameters " + key + " @" + getCurrentIndex());
        }
        ActionKey firstParameterKey = operationToFirstParameterKey.get(key);
        // A missing entry means startFunction was never called for this key.
        if (firstParameterKey == null) {
            throw new IllegalStateException(
                "firstParameterKey not found for " + key);
        }
        ActionKey secondParameterKey = operationToSecondParameterKey.get(key);
        if (log.debugEnabled()) {
            log.debug("  secondParameterKey " + secondParameterKey +
                    " replaced preOperationKey " + preOperationKey);
        }
        // preOperationKey is redirected to parameter 1 before the records that close parameter 0
        // and open parameter 1 are inserted.
        keySubstitution.setSubstitution(preOperationKey, secondParameterKey);
        insertActionRecord(
                ActionRecord.createAfterFunctionParameter(wafp(firstParameterKey),
                        token,
                        null,
                        0));
        insertActionRecord(
                ActionRecord.createBeforeFunctionParameter(secondParameterKey,
                        token,
                        1));
        insertBeforeParameter(secondParameterKey);
    }

    protected void endFunction(ActionKey key, @NotNull Token token) {
        // depth drops before the check below, so an endFunction that throws still lowers the
        // count.
        depth--;
        if (log.debugEnabled()) {
            log.debug("endFunction " + key + " @" + getCurrentIndex());
        }
        ActionKey secondParameterKey = operationToSecondParameterKey.get(key);
        if (secondParameterKey == null) {
            throw new IllegalStateException(
                "secondParameterKey expected for " + key);
        }
        // Filled together with the second parameter key in startFunction, so it is not checked
        // separately.
        ActionKey functionKey = operationToFunctionKey.get(key);
        insertActionRecord(
            ActionRecord.createAfterFunctionParameter(wafp(secondParameterKey),
                token,
                null,
                1));
        // The call is closed with 2, one past the last parameter position 1.
        insertActionRecord(
                ActionRecord.createAfterFunctionCall(ActionRecord.wafc(functionKey), token, 2));
        // Only the after-indexer record is inserted; its key is an AFTER_FUNCTION_INDEXER child of
        // a BEFORE_FUNCTION_INDEXER child of the call key.
        ActionKey indexerKey = ActionKeyImpl.create(functionKey, ActionKey.Type.BEFORE_FUNCTION_INDEXER);
        ActionKey afterFunctionIndexerKey = ActionKeyImpl.create(indexerKey, ActionKey.Type.AFTER_FUNCTION_INDEXER);
        insertActionRecord(ActionRecord.createAfterFunctionIndexer(afterFunctionIndexerKey, token, false));
    }

    private void insertBeforeParameter(ActionKey parameterKey) {
        // The operation key hangs under the parameter key, so each parameter gets its own
        // EXPR_LOGIC key.
        ActionKey op1key = ActionKeyImpl.create(parameterKey, ActionKey.Type.EXPR_LOGIC);
        insertActionRecord(ActionRecord.createBeforeOperation(op1key));
    }

}
