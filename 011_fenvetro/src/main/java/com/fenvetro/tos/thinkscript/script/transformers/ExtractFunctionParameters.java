/*
 * Rewrites an action-record list so that each data-holder argument of a known function that has no
 * default value is computed in its own generated def variable, declared ahead of the enclosing
 * assignment, and the call then reads that variable instead. beforeFunctionParameter pushes an
 * ExtractionState and redirects insertion to the assignment start. While any state is open, copy()
 * sends each record there with its keys rewritten, and doAdd advances every saved return position.
 * afterFunctionParameter closes the def, pops the state, goes back to the shifted position and
 * inserts the variable access. Fold index and accumulator variables the script never declared are
 * also declared ahead of the assignment.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.EchoContext;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.script.KeySubstitution;
import com.fenvetro.tos.thinkscript.script.ScriptLogic;
import com.fenvetro.tos.thinkscript.script.StatementType;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.util.MutableInteger;

import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExtractFunctionParameters extends ThinkScriptTransformer {

    /**
     * Set by transform only when UnitTestState.testMode is on; otherwise it keeps whatever value
     * it last held.
     */
    public static boolean haveSecondaryAggregation;


    /**
     * Fold variable names the script already declares, compared case-insensitively, so "Idx" and
     * "idx" count as one name and no second declaration is inserted.
     */
    private final Set<String> predefinedFoldVariables =
        new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Generated def names are this prefix plus the number of extractions so far, so the first is
     * _extracted_pa__0 and the next _extracted_pa__1.
     */
    public static final String PREFIX = "_extracted_pa__";
    private final IFunctionProvider functionProvider;
    /**
     * Original parameter key to the BEFORE_ASSIGNMENT key of its def; a hit here is how
     * afterFunctionParameter knows the parameter was extracted.
     */
    private final Map<ActionKey, ActionKey> extractedParameters = new HashMapWithValidation<>(ActionKey.TUPLE_ELEMENT);
    private final Map<ActionKey, Token> extractedVariableName = new HashMapWithValidation<>(ActionKey.TUPLE_ELEMENT);
    /**
     * One entry per extraction still open; nested data-holder parameters stack up, and the top
     * entry decides how copied records are rewritten.
     */
    private final Stack<ExtractionState> originalInsertionIndex = new Stack<ExtractionState>();
    private final ExpressionStateResolver esr;
    /**
     * Last assignment start found, passed back into locateAssignmentStart on the next extraction.
     */
    private Integer targetInsertionIndex;

    private ExtractFunctionParameters(ListActionRecord list, IFunctionProvider functionProvider) {
        super(list);
        this.functionProvider = functionProvider;
        // Resolves the expression state for each parameter key, read when declaring that
        // parameter's def.
        esr = ExpressionStateResolver.process(functionProvider, list);
        log.configureDebugEnabled(false);
    }

    @Override
    public void beforeFunctionParameter(Token functionName, int index, Token comma, Token parameterName,
        Token secondElement, Token assign, ActionKey parameterKey, boolean hasDefaultValue)
    {
        super.beforeFunctionParameter(functionName, index, comma, parameterName, secondElement, assign, parameterKey,
            hasDefaultValue);

        FunctionImpl function = functionProvider.getFunctionRecordIfExists(functionName);
        // Only parameters without a default value, of a known function that marks this index as a
        // data holder, are extracted; every other parameter passes through unchanged.
        if (!hasDefaultValue && function != null && function.isDataHolderParam(index)) {
            if (log.debugEnabled()) {
                log.debug("data holder " + functionName + "@" + index);
            }
            // The state keeps the current insert position as the place to return to, and an inner
            // extraction inherits the outer substitutions so its records are rewritten for each
            // enclosing def too.
            ExtractionState state = new ExtractionState(insertIndex);
            if (!originalInsertionIndex.isEmpty()) {
                state.copyFrom(originalInsertionIndex.peek());
            }

            originalInsertionIndex.push(state);

            targetInsertionIndex = InlineReferencedScripts.locateAssignmentStart(target, targetInsertionIndex);
            if (log.debugEnabled()) {
                log.debug("redirecting, inserting index: " + targetInsertionIndex);
            }
            setInsertingIndex(targetInsertionIndex);

            // The map size is read before the put below, so each extraction gets a distinct
            // number.
            Token defName = new VirtualToken(PREFIX + extractedParameters.size());
            ExpressionStateKey stateKey = esr.getExpressionState(parameterKey);
            insertDefDeclaration(this, defName, stateKey);

            ActionKey assignmentKey = ActionKeyImpl.create(ActionKey.Type.BEFORE_ASSIGNMENT);
            if (log.debugEnabled()) {
                log.debug("extracted assignment " + assignmentKey);
            }
            extractedParameters.put(parameterKey, assignmentKey);
            extractedVariableName.put(parameterKey, defName);
            // From here on, copied records keyed under parameterKey are re-parented to
            // assignmentKey, moving the parameter's expression into the def's assignment.
            state.keySubstitution.setSubstitution(parameterKey, assignmentKey);

            insertActionRecord(ActionRecord.createBeforeAssignment(defName, true, assignmentKey));
        }
    }

    @Override
    protected void doAdd(ActionRecord actionRecord) {
        super.doAdd(actionRecord);
        // Each record added lands before each saved return position, so each position moves
        // forward by one; a return position of 10 with three records added while open becomes 13.
        if (!originalInsertionIndex.isEmpty()) {
            for (ExtractionState insertingPosition : originalInsertionIndex) {
                insertingPosition.rollbackIndex.increment();
            }
        }
    }

    // if we are redirecting into def at a moment, record should be redirected as well
    @Override
    protected void copy() {
        // With no extraction open, records are copied with their keys as they are.
        if (originalInsertionIndex.isEmpty()) {
            super.copy();
        } else {
            ExtractionState state = originalInsertionIndex.peek();
            doAdd(state.keySubstitution.substituteKeyInRecord(currentActionRecord()));
        }
    }

    @Override
    public void afterFunctionParameter(Token functionName, int index, Token parameterName, ActionKey parameterEndKey) {
        // The end key's parent is the parameter key seen in beforeFunctionParameter, which finds
        // the extraction begun there.
        ActionKey key = parameterEndKey.getParent();
        ActionKey assignmentKey = extractedParameters.get(key);
        if (assignmentKey != null) {
            Token defName = extractedVariableName.get(key);
            // The def's assignment is closed before the state is popped, so this record still
            // advances the popped state's return position.
            insertActionRecord(ActionRecord.createAfterAssignment(defName, ActionRecord.waa(assignmentKey)));

            ExtractionState state = originalInsertionIndex.pop();
            int insertingIndex = state.rollbackIndex.intValue();
            if (log.debugEnabled()) {
                log.debug("returning, inserting index: " + insertingIndex + " was " + insertIndex);
            }
            setInsertingIndex(insertingIndex);

            ActionKey parent;
            // If this parameter sat inside another extracted parameter, its key was itself
            // rewritten when copied, so the access must hang under the enclosing state's
            // substituted key.
            if (originalInsertionIndex.isEmpty()) {
                parent = key;
            } else {
                parent = originalInsertionIndex.peek().keySubstitution.substituteKey(key);
            }
            ActionKey varAccess = ActionKeyImpl.create(parent, ActionKey.Type.VARIABLE_ACCESS);
            // The read of the generated variable takes the place of the parameter's expression at
            // the call site.
            insertVariableAccessWithoutIndexer(this, varAccess, defName);
            if (log.debugEnabled()) {
                log.debug("end of " + functionName + "@" + index + " in " + defName);
            }
        }
        super.afterFunctionParameter(functionName, index, parameterName, parameterEndKey);
    }

    @Override
    public void onFoldVariable(Token token, ScriptLogic.VariableType variableType) {
        super.onFoldVariable(token, variableType);
        predefinedFoldVariables.add(token.image);
    }

    @Override
    public void beforeFoldingFrom(Token folding, Token index, Token assign, ActionKey key) {
        super.beforeFoldingFrom(folding, index, assign, key);
        // The fold index is declared ahead of the assignment only if the script did not declare it
        // already.
        if (!predefinedFoldVariables.contains(index.image)) {
            preDefineFoldingVariable(index, ScriptLogic.VariableType.FOLDING_INDEX);
        }
    }

    @Override
    public void beforeFoldingAccumulatorInitialValue(Token accumulator, Token withToken, Token equals, ActionKey key) {
        super.beforeFoldingAccumulatorInitialValue(accumulator, withToken, equals, key);
        if (!predefinedFoldVariables.contains(accumulator.image)) {
            preDefineFoldingVariable(accumulator, ScriptLogic.VariableType.FOLDING_ACCUMULATOR);
        }
    }

    /**
     * Inserts a declaration and a virtual statement end at the start of the current assignment,
     * then resumes at the old position.
     */
    private void preDefineFoldingVariable(Token index, ScriptLogic.VariableType variableType) {
        int insertingIndex = InlineReferencedScripts.locateAssignmentStart(target);
        int savedInsertIndex = insertIndex;
        setInsertingIndex(insertingIndex);
        insertActionRecord(ActionRecord.createFoldVariableDeclaration(index, variableType));
        insertActionRecord(ActionRecord.createStatementEnd(null, StatementType.VIRTUAL,
            ActionKeyImpl.create(ActionKey.Type.STATEMENT_END)));
        // restore position, shifted by the two records inserted above
        setInsertingIndex(savedInsertIndex + 2);
    }

    public static ListActionRecord transform(LanguageStrategy languageStrategy, ListActionRecord list) {
        // The secondary aggregation scan runs only in unit test mode.
        if (UnitTestState.testMode) {
            haveSecondaryAggregation = haveSecondaryAggregation(list, languageStrategy.getFunctionProvider());
        }
        ExtractFunctionParameters transformer = new ExtractFunctionParameters(list, languageStrategy.getFunctionProvider());
        ListActionRecord result = transformer.process();
        if (transformer.log.debugEnabled()) {
            EchoContext.print(result);
        }
        return result;
    }

    /**
     * Walks the records once and returns true if any parameter without a default value belongs to
     * a known function whose record reports isPriceValue; the parameter index is not checked. The
     * AtomicBoolean is a holder the anonymous callback can write to, and once set it stays true.
     */
    public static boolean haveSecondaryAggregation(ListActionRecord list, final IFunctionProvider functions) {
        final AtomicBoolean result = new AtomicBoolean();

        Context.processRecords(new IContextImpl() {
            @Override
            public void beforeFunctionParameter(Token functionName, int index, Token comma, Token parameterName,
                Token secondElement, Token assign, ActionKey key, boolean hasDefaultValue)
            {
                if (hasDefaultValue) {
                    return;
                }
                FunctionImpl function = functions.getFunctionRecordIfExists(functionName);
                if (function == null) {
                    return;
                }
                if (function.isPriceValue()) {
                    result.set(true);
                }
            }
        }, list);

        return result.get();
    }

    /**
     * State of one open extraction: the key rewrites to apply and the position to return to.
     */
    private class ExtractionState {
        public final KeySubstitution keySubstitution = new KeySubstitution();
        /**
         * Where insertion resumes after the parameter ends, advanced by doAdd for each record
         * added meanwhile.
         */
        public final MutableInteger rollbackIndex;
        public ExtractionState(int insertIndex) {
            this.rollbackIndex = new MutableInteger(insertIndex);
        }

        public void copyFrom(ExtractionState source) {
            keySubstitution.putAll(source.keySubstitution);
        }
    }
}
