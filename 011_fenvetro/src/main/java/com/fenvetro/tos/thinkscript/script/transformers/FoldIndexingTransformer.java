/*
 * Rewrites a recorded script so that a variable or function call indexed by a fold's index, for
 * example close[i] inside fold i = 0 to n, becomes a generated getValueForFolding call with three
 * arguments: the unindexed data, the indexer contents as the offset, and a copy of the fold's
 * upper-limit code as the maximum offset. The static transform method runs two passes. The nested
 * VariableIndexersFinder walks the source records with a stack of State objects and fills the
 * indexed maps and access2IndexerToken. The enclosing transformer then replays the records; its
 * callbacks insert the generated records and re-key the originals through keySubstitution, while
 * callState and isInsideOffsetParameter track the call being built.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.exceptions.IllegalStatementException;
import com.fenvetro.tos.thinkscript.exceptions.InvalidVariableContextException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.KeySubstitution;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.ActionKeyTypeElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;
import com.fenvetro.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

/**
 * This processor replaces indexed fold indexes with getValueForFolding()
 * by copying code recursively surrounded by appropriate function call.
 * See {@link #transform(ListScriptingException, ListActionRecord)} for details.
 */
public class FoldIndexingTransformer extends ThinkScriptTransformerWithSubstitution {

    /**
     * Reported at the index token when that index belongs to a fold whose header contains another
     * fold.
     */
    private static final String ONLY_CONSTANT_EXPECTED = LocalizerHook.getString_u("toschart.thinkscript.script.transformers.FoldIndexingTransformer.OnlyConstantsExpected",
        "Only constants expected here: i index in non-constant limits fold. Please use GetValue() instead");
    /**
     * Reported at the index token when an indexer spans more records than MAGIC_NUMBER_OF_RECORDS.
     */
    public static final String MESSAGE = LocalizerHook.getString_u("toschart.thinkscript.script.transformers.FoldIndexingTransformer.Message",
        "Arithmetic or logic operations cannot be used inside this indexer. Please use GetValue() instead");


    private static final Logging log = Logging.getLogging(FoldIndexingTransformer.class);
    /**
     * Name of the generated function; VIRTUAL_TOKEN carries it on every inserted record.
     */
    public static final String SCRIPT_NAME_GETVALUE = "getValueForFolding";
    /**
     * Argument position of the offset; the data argument is OFFSET_PARAMETER - 1 = 0, the maximum
     * offset is OFFSET_PARAMETER + 1 = 2, and the call is closed with OFFSET_PARAMETER + 2 = 3
     * arguments.
     */
    private static final int OFFSET_PARAMETER = 1;
    /**
     * Separator token attached to the start of the third argument.
     */
    private static final VirtualToken COMMA = new VirtualToken(",");
    private static final VirtualToken VIRTUAL_TOKEN = new VirtualToken(SCRIPT_NAME_GETVALUE);
    /**
     * checkForOperations rejects an indexer when more than this many records lie between its start
     * and its end.
     */
    private static final int MAGIC_NUMBER_OF_RECORDS = 7;


    /**
     * Indexed variable access key mapped to the fold key whose index it uses; filled by the finder
     * pass and read during replay.
     */
    private final Map<ActionKey, ActionKey> indexedVariables2Folding =
        new HashMapWithValidation<ActionKey, ActionKey>(ActionKey.VARIABLE_ACCESS_KEY, ActionKey.FOLD_KEY);

    /**
     * Indexed function call key mapped to the fold key whose index it uses; filled by the finder
     * pass.
     */
    private final Map<ActionKey, ActionKey> indexedFunctions2Folding =
        new HashMapWithValidation<ActionKey, ActionKey>(ActionKeyImpl.FUNCTION_CALL_KEY, ActionKey.FOLD_KEY);

    /**
     * Original access or call key mapped to the generated getValueForFolding call key; written in
     * beginGetValue and read back in endGetValue to close that call.
     */
    private final Map<ActionKey, ActionKey> variableAccess2getValueFunction =
        new HashMapWithValidation<ActionKey, ActionKey>(
            new ActionKeyTypeElementConstraint(ActionKey.Type.VARIABLE_ACCESS, ActionKey.Type.BEFORE_FUNCTION_CALL),
            ActionKeyImpl.FUNCTION_CALL_KEY);

    /**
     * Owner of an indexer (variable access or function call) mapped to the fold index token found
     * inside it; the token is used for error positions and is attached to the generated third
     * argument.
     */
    private final Map<ActionKey, Token> access2IndexerToken =
        new HashMapWithValidation<ActionKey, Token>(
            new ActionKeyTypeElementConstraint(
                ActionKey.Type.VARIABLE_ACCESS,
                ActionKey.Type.BEFORE_FUNCTION_CALL,
                ActionKey.Type.REFERENCE
            )
        );

    /**
     * Tuple element keys of generated calls that are still open; a non-empty stack is what makes
     * onSyntactic drop indexer brackets.
     */
    private final Stack<ActionKey> callState = new Stack<ActionKey>();

    /** value.first is initial index of fold indexes range (including) and value.second is
     * final index of fold indexes range (not including) */
    private final Map<ActionKey,Pair<Integer, Integer>> folding2IndexerMaximum =
        new HashMap<ActionKey, Pair<Integer, Integer>>();

    static { log.configureDebugEnabled(false); }
    /**
     * Key of the offset argument currently being filled, or null outside it; endGetValue resets
     * it.
     */
    private ActionKey isInsideOffsetParameter;

    /**
     * Private because instances are only made by transform, which must run the finder pass before
     * process().
     */
    private FoldIndexingTransformer(ListScriptingException errors, ListActionRecord source) {
        super(errors, source);
    }

    /**
     * An indexed access opens a generated call, emits itself as argument 0 and opens the offset
     * argument. Any other access met while that offset argument is open is re-keyed into it. All
     * remaining accesses go to the default handling.
     */
    @Override
    public void onVariableAccess(Token identifier, ActionKey key) {
        if (indexedVariables2Folding.containsKey(key)) {

            // The returned key is argument 0 of the new call; beginGetValue has already emitted
            // the call start and the opening records of that argument.
            final ActionKey tupleKey = beginGetValue(key);

            final ActionKey variableAsParameter = ActionKeyImpl.create(tupleKey, ActionKey.Type.VARIABLE_ACCESS);

            // The variable is re-emitted without its indexer, because the indexer contents become
            // argument 1.
            insertVariableAccessWithoutIndexer(this, variableAsParameter, identifier);

            // Closes argument 0, whose index is OFFSET_PARAMETER - 1 = 0.
            insertActionRecord(ActionRecord.createAfterFunctionParameter(
                wafp(tupleKey),
                VIRTUAL_TOKEN,
                null,
                OFFSET_PARAMETER - 1
            ));

            // next tuple element of the same call becomes the OFFSET_PARAMETER
            final ActionKey child = ActionKeyImpl.create(tupleKey.getParent(), ActionKey.Type.TUPLE_ELEMENT);

            // Only the offset argument is pushed, so the stack holds exactly one entry for this
            // call; endGetValue peeks it to close the argument and pops it.
            callState.push(child);

            final ActionKey parameterKey = callState.peek();

            insertActionRecord(ActionRecord.createBeforeFunctionParameter(parameterKey, VIRTUAL_TOKEN, OFFSET_PARAMETER));

            // From here until endGetValue, accesses and the indexer itself are redirected into
            // this argument.
            isInsideOffsetParameter = parameterKey;

        } else if (isInsideOffsetParameter != null) {

            // or replace parameter
            final ActionKey variableAsParameter = ActionKeyImpl.create(isInsideOffsetParameter, ActionKey.Type.VARIABLE_ACCESS);

            // The index variable is emitted again under the offset argument, and its old key is
            // substituted so later records that refer to it follow it there.
            insertActionRecord(ActionRecord.createOnVariableAccess(identifier, variableAsParameter));
            keySubstitution.setSubstitution(key, variableAsParameter);

        } else
            super.onVariableAccess(identifier, key);
    }

    /**
     * The generated call must start before the inner call's own records are emitted, so the whole
     * inner call lands inside argument 0. Its tuple key is pushed here and popped in
     * afterFunctionCall.
     */
    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        if (indexedFunctions2Folding.containsKey(key)) {
            callState.push(beginGetValue(key));

        }
        super.beforeFunctionCall(onObject, dot, functionNameToken, referencingKeyword, leftBracket, key, functionStatement);
    }

    @Override
    public void afterFunctionCall(Token functionNameToken,
                                  int paramsCount,
                                  Token rightBracket,
                                  Token dot,
                                  Token plotToken,
                                  ActionKey afterFunctionKey,
                                  boolean functionStatement) {
        // The default handling runs first, so the inner call is closed before argument 0 is closed
        // below.
        super.afterFunctionCall(functionNameToken, paramsCount, rightBracket, dot, plotToken, afterFunctionKey, functionStatement);
        ActionKey key = afterFunctionKey.getParent();

        if (indexedFunctions2Folding.containsKey(key)) {
            VirtualToken functionName = new VirtualToken(functionNameToken.image, 73);

            // Indexer keys are made under the inner call so its after-indexer record can be
            // emitted here, since its real indexer contents are redirected into the offset
            // argument.
            ActionKey indexerKey = createChild(key, ActionKey.Type.BEFORE_FUNCTION_INDEXER);
            ActionKey afterFunctionIndexerKey = ActionKeyImpl.create(indexerKey, ActionKey.Type.AFTER_FUNCTION_INDEXER);

            if (log.debugEnabled())
                log.debug("function indexer " + functionName + ": " + indexerKey);

            insertActionRecord(ActionRecord.createAfterFunctionIndexer(afterFunctionIndexerKey, functionName, false));

            // Pops the argument 0 key pushed in beforeFunctionCall; the same steps as in
            // onVariableAccess then open the offset argument.
            final ActionKey tupleKey = callState.pop();
            insertActionRecord(ActionRecord.createAfterFunctionParameter(
                wafp(tupleKey),
                VIRTUAL_TOKEN,
                null,
                0
            ));

            // next tuple element of the same call becomes the OFFSET_PARAMETER
            final ActionKey child = ActionKeyImpl.create(tupleKey.getParent(), ActionKey.Type.TUPLE_ELEMENT);

            callState.push(child);

            final ActionKey parameterKey = callState.peek();

            if (log.debugEnabled())
                log.debug("Starting offset parameter for " + SCRIPT_NAME_GETVALUE + " with " + parameterKey);

            insertActionRecord(ActionRecord.createBeforeFunctionParameter(parameterKey, VIRTUAL_TOKEN, OFFSET_PARAMETER));
            isInsideOffsetParameter = parameterKey;
        }
    }

    /**
     * The indexer key of an indexed variable is mapped to the open offset argument, so the records
     * inside the brackets are re-keyed into argument 1.
     */
    @Override
    public void beforeVariableIndexer(Token identifier, ActionKey key) {
        final ActionKey variableAccessKey = key.getParent();
        if (!indexedVariables2Folding.containsKey(variableAccessKey))
            super.beforeVariableIndexer(identifier, key);
        else
            setKeySubstitution(key);
    }

    /**
     * Same redirection as beforeVariableIndexer, but for an indexer that follows a function call.
     */
    @Override
    public void beforeFunctionIndexer(Token identifier, ActionKey key) {
        final ActionKey functionCallKey = key.getParent();
        if (!indexedFunctions2Folding.containsKey(functionCallKey))
            super.beforeFunctionIndexer(identifier, key);
        else
            setKeySubstitution(key);
    }

    /**
     * Precondition: an offset argument must already be open, which onVariableAccess or
     * afterFunctionCall ensure before the indexer is replayed; otherwise it throws.
     */
    private void setKeySubstitution(ActionKey key) {
        if (isInsideOffsetParameter == null)
            throw new NullPointerException("isInsideOffsetParameter");

        keySubstitution.setSubstitution(key, isInsideOffsetParameter);
    }

    @Override
    public void onSyntactic(Token token) {
        // indexer brackets are dropped while a getValueForFolding call is being built
        if (!callState.empty() && (token.getKind() == 16 || token.getKind() == 17))
            return;
        super.onSyntactic(token);
    }

    /**
     * The key passed in is the after-indexer key; its grandparent is the variable access that owns
     * the indexer.
     */
    @Override
    public void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token indexer_end) {
        ActionKey variableAccessKey = key.getParent().getParent();

        // Reaching the end of an indexed variable's indexer completes the generated call.
        if (indexedVariables2Folding.containsKey(variableAccessKey)) {
            endGetValue(variableAccessKey, indexedVariables2Folding.get(variableAccessKey));
        } else
            super.afterVariableIndexer(variableToken, withIndexer, key, indexer_end);
    }

    @Override
    public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey key, Token indexer_end) {
        // These checks enforce the key chain after-indexer, then before-indexer, then function
        // call before the grandparent is used as the function key.
        HashSetWithValidation.assertElement(ActionKey.AFTER_FUNCTION_INDEXER, key);
        HashSetWithValidation.assertElement(ActionKey.BEFORE_FUNCTION_INDEXER, key.getParent());
        HashSetWithValidation.assertElement(ActionKeyImpl.FUNCTION_CALL_KEY, key.getParent().getParent());

        ActionKey functionKey = key.getParent().getParent();
        boolean isIndexed = indexedFunctions2Folding.containsKey(functionKey);

        if (log.debugEnabled())
            log.debug("afterFunctionIndexer " + func + " " + key + ": " + isIndexed );

        if (isIndexed) {
            endGetValue(functionKey, indexedFunctions2Folding.get(functionKey));

        } else
            super.afterFunctionIndexer(func, withIndexer, key, indexer_end);
    }

    /**
     * Caches indexes of 'fold i to maximum' interval for equal indexers and replacement when met.
     * @param toToken to token of fold
     */
    @Override
    public void beforeFoldingTo(Token toToken, ActionKey key) {
        // The range is stored under the fold key (the parent of the key passed in), which is the
        // same key the indexed maps hold as their values.
        final ActionKey parentKey = key.getParent();
        super.beforeFoldingTo(toToken, parentKey);
        // The limit code starts at the record after the 'to' record, so the start is the current
        // index plus one; the end stays null until the initial value is met.
        folding2IndexerMaximum.put(parentKey, new Pair<Integer, Integer>(getCurrentIndex() + 1, null));
    }

    /**
     * Caches indexes of 'fold i to maximum' interval for equal indexers and replacement when met.
     * @param accumulator accumulator of fold
     */
    @Override
    public void beforeFoldingAccumulatorInitialValue(Token accumulator, Token withToken, Token equals, ActionKey key) {
        // Requires beforeFoldingTo to have stored a range for the same fold; otherwise get returns
        // null and reading first throws.
        final ActionKey parentKey = key.getParent();
        super.beforeFoldingAccumulatorInitialValue(accumulator, withToken, equals, parentKey);
        // The end is exclusive and equals the current index. For example, 'to' at record 20 and
        // the initial value at record 24 give the range 21 to 24, so records 21, 22 and 23 are
        // copied.
        folding2IndexerMaximum.put(parentKey, new Pair<Integer, Integer>(folding2IndexerMaximum.get(parentKey).first, getCurrentIndex()));
    }

    /**
     * Emits the start of a getValueForFolding call and of its argument 0, wrapped in an
     * expression-chain record. The original key is then substituted with a key under that chain,
     * so the records that follow nest inside the argument. Returns the argument 0 tuple key.
     */
    private ActionKey beginGetValue(ActionKey key) {
        final ActionKey functionCallKey =
            createChild(key.getParent(), ActionKey.Type.BEFORE_FUNCTION_CALL);

        variableAccess2getValueFunction.put(key, functionCallKey);

        insertActionRecord(ActionRecord.createBeforeFunctionCall(functionCallKey, VIRTUAL_TOKEN));

        if (log.debugEnabled()) {
            log.debug("Starting " + SCRIPT_NAME_GETVALUE + " with " + functionCallKey);
            log.debug("Redirecting data parameter");
        }

        // Argument 0 (data); the offset and maximum arguments get their own tuple keys later.
        final ActionKey tupleKey = ActionKeyImpl.create(functionCallKey, ActionKey.Type.TUPLE_ELEMENT);

        insertActionRecord(ActionRecord.createBeforeFunctionParameter(
            tupleKey,
            VIRTUAL_TOKEN,
            0));

        final ActionRecord beforeOperation = createBeforeOperationRecordFromFunctionKey(tupleKey);
        insertActionRecord(beforeOperation);

        // The substituted key keeps the original key's type but hangs under the new expression
        // chain.
        final ActionKey substibution = ActionKeyImpl.create(beforeOperation.getKey(), key.getType());

        if (log.debugEnabled())
            log.debug(key + " > " + substibution);

        keySubstitution.setSubstitution(key, substibution);
        return tupleKey;
    }

    /**
     * Closes the offset argument, then builds argument 2 from a copy of the fold's limit code,
     * closes the call with three arguments, and pops callState. For close[i] in fold i = 0 to n,
     * the result reads getValueForFolding(close, i, n).
     */
    private void endGetValue(ActionKey key, ActionKey foldingKey) {
        assert foldingKey != null;

        // Cleared first, so accesses in the copied limit code and after this call are not
        // redirected into the offset argument.
        isInsideOffsetParameter = null;

        // callState's top is the offset argument pushed when the call was opened.
        insertActionRecord(ActionRecord.createAfterFunctionParameter(
            wafp(callState.peek()),
            VIRTUAL_TOKEN,
            null,
            OFFSET_PARAMETER));

        // Looks up the call key stored by beginGetValue for this same access or call key.
        final ActionKey functionCallKey = variableAccess2getValueFunction.get(key);
        final ActionKey tupleKey = ActionKeyImpl.create(functionCallKey, ActionKey.Type.TUPLE_ELEMENT);

        if (log.debugEnabled())
            log.debug("Starting max offset parameter for " + SCRIPT_NAME_GETVALUE + " with " + tupleKey);

        // Argument index OFFSET_PARAMETER + 1 = 2, with a comma and the index token from
        // access2IndexerToken attached.
        insertActionRecord(ActionRecord.createBeforeFunctionParameter(
            tupleKey,
            VIRTUAL_TOKEN,
            COMMA, null,
            access2IndexerToken.get(key),
            OFFSET_PARAMETER + 1,
            null, false));

        // Range recorded in beforeFoldingTo and beforeFoldingAccumulatorInitialValue; the fold's
        // header is replayed before its body, so the range is already complete here.
        final Pair<Integer, Integer> indexes = folding2IndexerMaximum.get(foldingKey);

        // The copy is re-keyed from the fold key to the new argument key, so it becomes the
        // contents of argument 2.
        createActionRangeCopy(indexes.first, indexes.second, foldingKey, tupleKey);

        insertActionRecord(ActionRecord.createAfterFunctionParameter(
            wafp(tupleKey),
            VIRTUAL_TOKEN,
            null,
            OFFSET_PARAMETER + 1));

        assert functionCallKey != null;

        insertActionRecord(ActionRecord.createAfterFunctionCall(
            ActionRecord.wafc(functionCallKey),
            VIRTUAL_TOKEN,
            OFFSET_PARAMETER + 2));

        // The generated call gets an after-indexer record like any other call expression.
        final ActionKey indexerKey = ActionKeyImpl.create(functionCallKey, ActionKey.Type.BEFORE_FUNCTION_INDEXER);
        final ActionKey afterFunctionIndexerKey = ActionKeyImpl.create(indexerKey, ActionKey.Type.AFTER_FUNCTION_INDEXER);

        insertActionRecord(ActionRecord.createAfterFunctionIndexer(afterFunctionIndexerKey, VIRTUAL_TOKEN, false));

        // Removes the offset argument pushed in onVariableAccess or afterFunctionCall, leaving
        // callState as it was before the call was opened.
        callState.pop();
    }

    /**
     * Re-inserts the records in the half-open range from..to, re-keyed under tupleKey. For
     * example, from 21 and to 24 replay records 21, 22 and 23.
     */
    private void createActionRangeCopy(int from, int to, ActionKey foldingKey, ActionKey tupleKey) {
        // A local substitution, separate from the inherited keySubstitution field, so re-keying
        // done for the copy does not affect how the original records are replayed.
        KeySubstitution keySubstitution = new KeySubstitution();

        if (log.debugEnabled())
            log.debug("from " + from + " to " + to);

        keySubstitution.setSubstitution(foldingKey, tupleKey);

        // Moving the cursor backwards to read old records changes the processor's position, so it
        // is restored after the loop.
        final int savedIndex = getCurrentIndex();
        for (int i = from; i < to; i++) {
            setCurrentIndex(i);
            final ActionRecord record = currentActionRecord();

            if (log.debugEnabled()) {
                log.debug("range copy: " + record);
            }

            // Each copied function call gets a fresh replacement key, and that substitution is
            // stored, so the later records of the same call in the range refer to the copy rather
            // than the original.
            if (record.getAction() == IContext.Action.BEFORE_FUNCTION_CALL) {
//          substitute function call with another one with unique ActionKey
                final ActionKey key = record.getKey();
                final ActionKey substituionFunctionKey = keySubstitution.createReplacement(
                    key, ActionKey.Type.BEFORE_FUNCTION_CALL);

                keySubstitution.setSubstitution(key, substituionFunctionKey);

                if (log.debugEnabled())
                    log.debug(key + " > " + substituionFunctionKey);

                insertActionRecord(ActionRecord.createBeforeFunctionCall(
                    substituionFunctionKey, record.getToken2()));

            } else {

                // Every other record is copied with all known substitutions applied, including
                // fold key to tupleKey.
                this.insertActionRecord(keySubstitution.substituteKeyInRecord(record));
            }
        }
        setCurrentIndex(savedIndex);
    }

    /**
     * Accepts only a tuple element key and throws IllegalArgumentException for any other type.
     */
    public static ActionRecord createBeforeOperationRecordFromFunctionKey(ActionKey functionCallKey) {
        if (functionCallKey.getType() != ActionKey.Type.TUPLE_ELEMENT)
            throw new IllegalArgumentException(functionCallKey.toString());

        return createBeforeOperationRecordFromFunctionKeyNoCheck(functionCallKey);
    }

    /**
     * Builds the nested keys EXPR_OR, then EXPR_AND, then EXPR_LOGIC under the given key and
     * returns a before-operation record for the innermost one.
     */
    public static ActionRecord createBeforeOperationRecordFromFunctionKeyNoCheck(ActionKey functionCallKey) {
        final ActionKey exprOrKey = ActionKeyImpl.create(functionCallKey, ActionKey.Type.EXPR_OR);
        final ActionKey exprAndKey = ActionKeyImpl.create(exprOrKey, ActionKey.Type.EXPR_AND);
        final ActionKey key = ActionKeyImpl.create(exprAndKey, ActionKey.Type.EXPR_LOGIC);
        final ActionRecord beforeOperation = ActionRecord.createBeforeOperation(key);
        return beforeOperation;
    }

    /**
     * Creates code which gets value of variable at required index, i.e. constructs getValueForFolding function with
     * required arguments and generates a copy of the fold's limit code to calculate the maximum offset.
     * Returns the source unchanged when no indexed fold index is found.
     */
    public static ListActionRecord transform(ListScriptingException errors, ListActionRecord source) {
        // The finder pass fills the processor's maps without changing the source; process() is
        // called only if it found something to rewrite.
        FoldIndexingTransformer processor = new FoldIndexingTransformer(errors, source);

        VariableIndexersFinder variableIndexersFinder = new VariableIndexersFinder(processor);
        Context.processRecords(variableIndexersFinder, source);

        // access2IndexerToken alone does not trigger a rewrite; an indexer rejected by
        // checkForOperations leaves both indexed maps empty for its key.
        final boolean needTransformation = !processor.indexedFunctions2Folding.isEmpty() || !processor.indexedVariables2Folding.isEmpty();

        return needTransformation ? processor.process() : source;
    }

    /** Finds all indexers of variables and functions applied to fold variable.<p>
     * <b>Algorithm:</b><p>
     * After getting callback {@link #beforeFolding(Token, ActionKey)} variable at the beginning of fold expression is pushed
     * and namespace for fold is created. Then thereafter list of callbacks should be naturally such:
     * <ol>
     *     <li> {@link #beforeVariableIndexer(Token, com.fenvetro.tos.thinkscript.script.ActionKey)} or</li>
     *     <li> {@link #beforeFunctionIndexer(Token,com.fenvetro.tos.thinkscript.script.ActionKey)}</li>
     * </ol>
     * This functions push indexer on the stack, after getting {@link #onVariableAccess(Token,com.fenvetro.tos.thinkscript.script.ActionKey)} with Token of fold's index,
     * corresponding indexer token is mapped to this access, then access is pushed on stack and after getting corresponding
     * {@link #afterVariableIndexer(Token, boolean, com.fenvetro.tos.thinkscript.script.ActionKey, Token)} or
     * {@link #afterFunctionIndexer(Token, boolean, com.fenvetro.tos.thinkscript.script.ActionKey, Token)} and if variable was accessed inside indexer no operations were used
     * indexed variable is mapped to the fold key.
     */
    private static class VariableIndexersFinder extends IContextImpl {
        /**
         * States for open folds, fold bodies or while parts, indexers and index accesses, with the
         * innermost on top.
         */
        private final Stack<State> stack = new Stack<State>();
        private final FoldIndexingTransformer processor;

        /**
         * Folds whose header contains another fold; using their index inside an indexer is
         * reported as an error.
         */
        private final Set<ActionKey> nonConstantFolds = new HashSetWithValidation<ActionKey>(ActionKey.FOLD_KEY);

        private VariableIndexersFinder(FoldIndexingTransformer processor) {
            this.processor = processor;
        }

        /**
         * If the top is still a BEFORE_FOLDING state, this fold starts inside that outer fold's
         * header, so the outer fold is marked non-constant.
         */
        @Override
        public void beforeFolding(Token folding, final ActionKey key) {
            if (!stack.empty() && stack.peek().action == IContext.Action.BEFORE_FOLDING) {
                nonConstantFolds.add(stack.peek().key);
            }

            // Case-insensitive, and it starts from the enclosing fold's index names, so indexes of
            // outer folds stay visible in inner folds.
            Map<String, ActionKey> nameMap = new TreeMap<String, ActionKey>(String.CASE_INSENSITIVE_ORDER);
            if (!stack.empty()) {
//              there are cases of inner folding i
                nameMap.putAll(stack.peek().nameSpace2Folding);
            }
            stack.push(new State(IContext.Action.BEFORE_FOLDING, key, nameMap));
        }

        /**
         * Adds the index name only to the current fold's state; each State holds its own copy of
         * the map.
         */
        @Override
        public void beforeFoldingFrom(Token folding, Token index, Token assign, ActionKey key) {
            stack.peek().nameSpace2Folding.put(index.image, key);
        }

        /**
         * Indexers are only tracked while one of these body states is on top.
         */
        @Override
        public void beforeFoldingExpression(ActionKey key, Token doToken, Token index, Token accumulator, boolean withWhile) {
            stack.push(new State(IContext.Action.BEFORE_FOLD_EXPRESSION, key, stack.peek().nameSpace2Folding));
        }

        @Override
        public void beforeFoldingWhile(ActionKey key, Token whileToken, Token index, Token accumulator) {
            stack.push(new State(IContext.Action.BEFORE_FOLD_WHILE, key, stack.peek().nameSpace2Folding));
        }

        /**
         * Pops the body or while state and then the fold state, each only if it is on top.
         */
        @Override
        public void afterFolding(final ActionKey key, Token index, Token accumulator) {
            if (isState(IContext.Action.BEFORE_FOLD_EXPRESSION))
                stack.pop();
            if (isState(IContext.Action.BEFORE_FOLD_WHILE))
                    stack.pop();
            if (isState(IContext.Action.BEFORE_FOLDING))
                stack.pop();
        }


        /**
         * The indexer state records the owning access key, the variable name and the current
         * record index; checkForOperations later measures the indexer's length from this index.
         */
        @Override
        public void beforeVariableIndexer(Token variableToken, ActionKey key) {
            final ActionKey variableAccessKey = key.getParent();
            HashSetWithValidation.assertElement(ActionKey.VARIABLE_ACCESS_KEY, variableAccessKey);
            if (isState(IContext.Action.BEFORE_FOLD_EXPRESSION) || isState(IContext.Action.BEFORE_FOLD_WHILE))
                stack.push(new State(IContext.Action.BEFORE_VARIABLE_INDEXER, variableAccessKey, stack.peek().nameSpace2Folding, variableToken.image, getCurrentIndex()));
        }

        /**
         * Same as beforeVariableIndexer, but the owner is the function call that the indexer
         * follows.
         */
        @Override
        public void beforeFunctionIndexer(Token functionToken, ActionKey key) {
            final ActionKey functionCallKey = key.getParent();
            HashSetWithValidation.assertElement(ActionKeyImpl.FUNCTION_CALL_KEY, functionCallKey);
            if (isState(IContext.Action.BEFORE_FOLD_EXPRESSION) || isState(IContext.Action.BEFORE_FOLD_WHILE))
            stack.push(new State(IContext.Action.BEFORE_FUNCTION_INDEXER, functionCallKey, stack.peek().nameSpace2Folding, functionToken.image, getCurrentIndex()));
        }

        /**
         *
         * @param variableToken a token of variable identifier
         * @param afterIndexerKey key after indexer, will be used as key to substitution
         * @param indexer_end token of end of indexer
         */
        @Override
        public void afterVariableIndexer(Token variableToken, boolean withIndexer,
                                         ActionKey afterIndexerKey, Token indexer_end) {
            // Indexers outside any fold need no tracking.
            if (stack.isEmpty())
                return;

            final ActionKey indexerKey = afterIndexerKey.getParent();
            final ActionKey key = indexerKey.getParent();
            HashSetWithValidation.assertElement(ActionKey.VARIABLE_ACCESS_KEY, key);

            final State state = stack.peek();

            // The indexer is on top only if no fold index was accessed inside it; it is discarded.
            if (state.key == key && state.action == IContext.Action.BEFORE_VARIABLE_INDEXER) {
                stack.pop();
                return;
            }

            // A fold index was accessed inside this indexer; the access state is popped and, if
            // the indexer state below belongs to the same key object, the indexer is validated and
            // then popped.
            if (state.action == IContext.Action.VARIABLE_ACCESS && processor.access2IndexerToken.containsKey(key)) {
                stack.pop();
                if (stack.peek().key == key) {
                    if (checkForOperations(key)) {
                        // The index name recorded in the access state is resolved in the indexer
                        // state's namespace; the parent of that from-key is the fold key.
                        final ActionKey foldingKey = stack.peek().nameSpace2Folding.get(state.tokenImage).getParent();

                        if (log.debugEnabled())
                            log.debug("indexer variable: " + key);

                        processor.indexedVariables2Folding.put(key, foldingKey);
                    }
                    stack.pop();
                }
            }
        }

        /**
         * Called after parsing indexer of function call
         *
         * @param func - function token
         * @param withIndexer - <code>true</code> if function call has indexer
         * @param key - key after indexer (which is not inside function call),
         * @param indexer_end - token of end of indexer
         */
        @Override
        public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey key, Token indexer_end) {
            // The mirror of afterVariableIndexer for function calls, where the owner key is the
            // indexer key's parent.
            if (stack.isEmpty())
                return;

            final ActionKey indexerKey = key.getParent();
            final ActionKey parentKey = indexerKey.getParent();

            final State state = stack.peek();

            HashSetWithValidation.assertElement(ActionKey.BEFORE_FUNCTION_INDEXER, indexerKey);
            HashSetWithValidation.assertElement(ActionKeyImpl.FUNCTION_CALL_KEY, parentKey);

            // No fold index was met inside this function's indexer, so its state is simply
            // discarded.
            if (state.key == parentKey && state.action == IContext.Action.BEFORE_FUNCTION_INDEXER) {
                stack.pop();
                return;
            }

            // The same validation and mapping as for variables, stored in
            // indexedFunctions2Folding.
            if (state.action == IContext.Action.VARIABLE_ACCESS && processor.access2IndexerToken.containsKey(parentKey)) {
                stack.pop();
                if (stack.peek().key == parentKey) {
                    if (checkForOperations(parentKey)) {
                        final ActionKey foldingKey = stack.peek().nameSpace2Folding.get(state.tokenImage).getParent();
                        if (log.debugEnabled())
                            log.debug("indexer function: " + parentKey);
                        processor.indexedFunctions2Folding.put(parentKey, foldingKey);
                    }
                    stack.pop();
                }
            }
        }


        /**
         * Returns false and records an error if the indexer is too long or its index belongs to a
         * non-constant fold. The length is the current index minus the top state's index; with the
         * indexer opened at record 100, ending at 110 gives 10 > 7, which is an error, while
         * ending at 106 passes.
         */
        private boolean checkForOperations(ActionKey key) {
            if (getCurrentIndex() - stack.peek().currentIndex > MAGIC_NUMBER_OF_RECORDS) {
                processor.putError(new IllegalStatementException(MESSAGE),
                    processor.access2IndexerToken.get(key));
                return false;
            }

            final Token indexerToken = processor.access2IndexerToken.get(key);

            // Looks up the index by its token text in the indexer state's namespace to find the
            // fold it belongs to.
            final ActionKey parentKey = stack.peek().nameSpace2Folding.get(indexerToken.image).getParent();

            if (nonConstantFolds.contains(parentKey)) {
                processor.putError(new InvalidVariableContextException(ONLY_CONSTANT_EXPECTED),
                    indexerToken);
                return false;
            }
            return true;
        }

        /**
         * Taken access to variable
         *
         * @param variableToken - token of variable
         * @param key           - key of variable
         */
        @Override
        public void onVariableAccess(Token variableToken, ActionKey key) {
            // Accesses outside any fold are ignored.
            if (stack.empty())
                return;

            // Only an access whose name is an index in scope, made directly inside a tracked
            // indexer, counts; the indexer's owner is then mapped to this token, and an access
            // state is pushed.
            if (stack.peek().nameSpace2Folding.keySet().contains(variableToken.image) && (isState(IContext.Action.BEFORE_FUNCTION_INDEXER) || isState(IContext.Action.BEFORE_VARIABLE_INDEXER))) {
                processor.access2IndexerToken.put(stack.peek().key, variableToken);
                stack.push(new State(IContext.Action.VARIABLE_ACCESS, key, stack.peek().nameSpace2Folding, variableToken.image, getCurrentIndex()));
            }
        }

        /**
         * Guards against an empty stack, so callers can test the top without checking for
         * emptiness first.
         */
        private boolean isState(final IContext.Action action) {
            return !stack.isEmpty() && stack.peek().action == action;
        }
    }


    /**
     * One stack entry of the finder pass: the callback that opened it, the key it concerns and,
     * for indexer and access states, the token text and the record index where it started.
     */
    private static class State {
        final IContext.Action action;
        final ActionKey key;
        final String tokenImage;
        final int currentIndex;

        /**
         * A private copy of the fold index names in scope, matched case-insensitively.
         */
        final Map<String, ActionKey> nameSpace2Folding
            = new TreeMap<String, ActionKey>(String.CASE_INSENSITIVE_ORDER);

        /**
         * Used for fold and body states, which have no token and start at index 0.
         */
        private State(IContext.Action action, ActionKey key, final Map<String, ActionKey> nameSpace) {
            this(action, key, nameSpace, null, 0);
        }

        private State(IContext.Action action, ActionKey key, final Map<String, ActionKey> nameSpace, String tokenImage, final int currentIndex) {
            this.action = action;
            this.key = key;
            this.nameSpace2Folding.putAll(nameSpace);
            this.tokenImage = tokenImage;
            this.currentIndex = currentIndex;
        }
    }

}
