/*
 * Rewrites a parsed script so that reads of a variable holding nothing but a plain price function
 * call become direct calls to the "_simple_" form of that function. transform leaves the list
 * unchanged when the script has secondary aggregation or when InlineSimplePriceReferencingFinder
 * finds no candidates. Otherwise the constructor first scans the records for every variable access
 * that carries an indexer. process() then walks the records, replacing qualifying accesses and
 * passing everything else through copy().
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.transformers.ExtractFunctionParameters;
import com.fenvetro.tos.thinkscript.script.transformers.ThinkScriptTransformer;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.Map;
import java.util.Set;

/**
 * Inlines references to variables with simple price values.
 * Variables accessed with an indexer are not inlined.
 */
public class InlineSimplePriceReferencing extends ThinkScriptTransformer {
    private static final Logging log = Logging.getLogging(InlineSimplePriceReferencing.class);
    static {
        log.configureDebugEnabled(false);
    }
    private final Map<String, Token> priceFunctionByToken;
    /**
     * Keys of variable accesses that are followed by an indexer, filled once in the constructor.
     * Such accesses are never inlined, because the inlined call is emitted without an indexer.
     */
    private final Set<ActionKey> variableAccessWithIndexer = new HashSetWithValidation<ActionKey>(ActionKey.VARIABLE_ACCESS_KEY);
    /**
     * Written only in test mode by transform, so tests can see whether the secondary-aggregation
     * exit was taken.
     */
    public static boolean haveSecondaryAggregation;

    private InlineSimplePriceReferencing(ListActionRecord source,
                                         Map<String, Token> priceFunctionByToken)
    {
        super(source);
        this.priceFunctionByToken = priceFunctionByToken;
        // The set is filled up front so shouldInline can consult it as soon as an access record is
        // reached.
        Context.processRecords(new IContextImpl() {
            @Override
            public void beforeVariableIndexer(Token variableToken, ActionKey key) {
                if (log.debugEnabled())
                    log.debug("beforeVariableIndexer " + variableToken + ": " + key);
                variableAccessWithIndexer.add(key.getParent());
            }
        }, source);
    }

    @Override
    public void onVariableAccess(Token identifier, ActionKey key) {
        if (shouldInline(identifier, key)) {
            // Example: with x mapped to a token whose image is close, this access becomes a call
            // to _simple_close. A token that already starts with _simple_ is reused as is.
            Token functionName = priceFunctionByToken.get(identifier.image);
            assert functionName != null;
            if (!functionName.image.startsWith("_simple_"))
                functionName = new VirtualToken("_simple_" + functionName.image);
            if (log.debugEnabled())
                log.debug("Replacing " + identifier + " with " + functionName);
            // Emits the records of a parameterless call with no indexer, keyed under the access's
            // parent so the call takes the access's place: before-call, after-indexer (false,
            // meaning no indexer) and after-call with 0 parameters.
            ActionKey functionKey = ActionKeyImpl.create(key.getParent(), ActionKey.Type.BEFORE_FUNCTION_CALL);
            insertActionRecord(ActionRecord.createBeforeFunctionCall(functionKey, functionName));
            ActionKey functionIndexerKey = ActionKeyImpl.create(functionKey, ActionKey.Type.BEFORE_FUNCTION_INDEXER);
            ActionKey afterFunctionIndexerKey = ActionKeyImpl.create(functionIndexerKey, ActionKey.Type.AFTER_FUNCTION_INDEXER);
            insertActionRecord(ActionRecord.createAfterFunctionIndexer(afterFunctionIndexerKey, functionName, false));
            insertActionRecord(ActionRecord.createAfterFunctionCall(ActionRecord.wafc(functionKey), functionName, 0));
        } else {
            copy();
        }
    }

    @Override
    public void afterVariableIndexer(Token identifier, boolean withIndexer, ActionKey key, Token indexer_end) {
        // Here key is the after-indexer key, and its grandparent is the variable access key, the
        // same chain built above. For an inlined access this record is dropped, because the
        // replacement already carries its own after-indexer record.
        if (!shouldInline(identifier, key.getParent().getParent()))
            copy();
    }

    /**
     * True only for a variable mapped to a non-null function token whose access has no indexer.
     * Null entries are candidates for which the finder never recorded a function.
     */
    private boolean shouldInline(Token identifier, ActionKey key) {
        return priceFunctionByToken.get(identifier.image) != null &&
                !variableAccessWithIndexer.contains(key);
    }

    public static ListActionRecord transform(ListActionRecord list, IFunctionProvider functions) {
        boolean haveSecondaryAggregation = ExtractFunctionParameters.haveSecondaryAggregation(list, functions);
        if (UnitTestState.testMode) {
            InlineSimplePriceReferencing.haveSecondaryAggregation = haveSecondaryAggregation;
            // Reset so a test cannot see a finder result from an earlier run when this run exits
            // early.
            InlineSimplePriceReferencingFinder.resultForTest = null;
        }
        // With secondary aggregation no inlining happens, and the input list is returned as is.
        if (haveSecondaryAggregation)
            return list;
        Map<String, Token> priceFunctionByToken = new InlineSimplePriceReferencingFinder(list, functions).process();
        if (priceFunctionByToken.isEmpty())
            return list;
        return new InlineSimplePriceReferencing(list, priceFunctionByToken).process();
    }
}
