/*
 * Rewrites within expressions in the record list into calls of a synthetic two-parameter function
 * named within, by inserting function-call, parameter and indexer records around the original
 * operands. The callbacks must arrive in the order beforeWithin, onWithin, afterWithin for the
 * same WITHIN key. The first opens the call and parameter 0, the second closes parameter 0 and
 * opens parameter 1, and the third closes parameter 1, then the call, then adds an indexer record
 * without an index. The two maps carry the function key and the open parameter key between those
 * callbacks, and keySubstitution redirects the WITHIN key to the new parameter's operation record.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;

import java.util.Map;

/**
 * <p>Transforms within expressions into calls of the synthetic <code>within</code> function.
 * The expressions before and after the <code>within</code> keyword become its first and second parameters.
 */
public class WithinTransformer extends ThinkScriptTransformerWithSubstitution {

    /**
     * Name of the synthetic function; the WITHIN token built from it is the name on every record
     * this class inserts.
     */
    public static final String FN_SYSTEM_WITHIN = "within";

    private static final Logging log = Logging.getLogging(WithinTransformer.class);

    private static final VirtualToken WITHIN = new VirtualToken(FN_SYSTEM_WITHIN);

    /**
     * Used as the element constraint of both maps below; it accepts only keys of type WITHIN.
     */
    static final ElementConstraint<ActionKey> WITHIN_KEY = new ElementConstraint<ActionKey>() {
        @Override
        public boolean isAcceptable(ActionKey element) {
            return element.getType() == ActionKey.Type.WITHIN;
        }
    };

    /**
     * WITHIN key to its BEFORE_FUNCTION_CALL key; set once in beforeWithin and read by the two
     * later callbacks.
     */
    private final Map<ActionKey, ActionKey> key2functionKey = new HashMapWithValidation<ActionKey, ActionKey>(WITHIN_KEY);
    /**
     * WITHIN key to the parameter key opened most recently; createBeforeParameter overwrites it,
     * so after onWithin it holds the key of parameter 1.
     */
    private final Map<ActionKey, ActionKey> key2parameterKey = new HashMapWithValidation<ActionKey, ActionKey>(WITHIN_KEY);

    private WithinTransformer(ListScriptingException errors, ListActionRecord source) {
        super(errors, source);
        log.configureDebugEnabled(false);
        keySubstitution.log.configureDebugEnabled(false);
    }

    @Override
    public void beforeWithin(ActionKey key) {
        // A WITHIN key may open only one call; a second beforeWithin for it would replace its
        // function key.
        if (key2functionKey.containsKey(key)) throw new IllegalStateException();
        // 1) prepare the rest -- function call -- key for function call
        ActionKey functionKey = createChild(key, ActionKey.Type.BEFORE_FUNCTION_CALL);
        insertActionRecord(ActionRecord.createBeforeFunctionCall(functionKey, WITHIN));
        // 2) record function key for future reuse
        key2functionKey.put(key, functionKey);
        // 3) call createBeforeParameter for 0 parameter
        createBeforeParameter(key, functionKey, 0);
    }

    /**
     * Inserts the before-parameter record for paramIndex and then a before-operation record under
     * the new parameter key, and maps the WITHIN key to that operation's key so later records
     * keyed by it land beneath the parameter. Called with index 0 from beforeWithin and index 1
     * from onWithin.
     */
    private void createBeforeParameter(ActionKey key, ActionKey functionKey, int paramIndex) {
        if (log.debugEnabled()) log.debug("createBeforeParameter " + key + " " + paramIndex);
        ActionKey parameterKey = ActionKeyImpl.create(functionKey, ActionKey.Type.TUPLE_ELEMENT);
        insertActionRecord(ActionRecord.createBeforeFunctionParameter(parameterKey, WITHIN, paramIndex));
        // parameter expression follows
        ActionRecord beforOperationRecord = FoldIndexingTransformer.createBeforeOperationRecordFromFunctionKey(parameterKey);
        keySubstitution.setSubstitution(key, beforOperationRecord.getKey());
        insertActionRecord(beforOperationRecord);
        key2parameterKey.put(key, parameterKey);
    }

    @Override
    public void onWithin(Token within, ActionKey key) {
        if (log.debugEnabled()) log.debug("onWithin key=" + key);
        // The onWithin key is a child of the WITHIN key, and both maps are indexed by that parent.
        ActionKey withinKey = key.getParent();
        // 0) retrieve the parameter key
        ActionKey parameterKey = key2parameterKey.get(withinKey);
        assert parameterKey != null;
        // 1) exit first parameter
        insertActionRecord(ActionRecord.createAfterFunctionParameter(wafp(parameterKey), WITHIN, null, 0));
        // 2) call createBeforeParameter for 1 parameter
        createBeforeParameter(withinKey, key2functionKey.get(withinKey), 1);
    }

    @Override
    public void afterWithin(Token barToken, ActionKey afterWithinKey) {
        ActionKey withinKey = afterWithinKey.getParent();
        // 0) retrieve the parameter key
        ActionKey parameterKey = key2parameterKey.get(withinKey);
        // 1) exit second parameter
        insertActionRecord(ActionRecord.createAfterFunctionParameter(wafp(parameterKey), WITHIN, null, 1));
        // 2) exit function
        ActionKey functionKey = key2functionKey.get(withinKey);
        // The argument count 2 matches the two parameters opened by beforeWithin and onWithin.
        insertActionRecord(ActionRecord.createAfterFunctionCall(ActionRecord.wafc(functionKey), WITHIN, 2));
        // 3) fake indexing
        ActionKey indexerKey = ActionKeyImpl.create(functionKey, ActionKey.Type.BEFORE_FUNCTION_INDEXER);
        ActionKey afterFunctionIndexerKey = ActionKeyImpl.create(indexerKey, ActionKey.Type.AFTER_FUNCTION_INDEXER);
        insertActionRecord(ActionRecord.createAfterFunctionIndexer(afterFunctionIndexerKey, WITHIN, false));
    }

    /**
     * Entry point: builds a transformer over list with the given errors and returns the processed
     * record list.
     */
    public static ListActionRecord transform(ListScriptingException errors, ListActionRecord list) {
        WithinTransformer transformer = new WithinTransformer(errors, list);
        return transformer.process();
    }
}
