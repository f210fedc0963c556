/*
 * Rewrites a flat list of script action records so that every call to a known function lists its
 * arguments in declaration order, with omitted arguments filled from the function's default
 * values. transform makes a first pass with an anonymous context that, for each call resolved by
 * the language strategy's function provider, records in a FunctionCallInfo the record indices of
 * the call end, the indexer end, and each argument's opening and closing records.
 * processFunctionRecords then walks the calls in ascending start index, copying unchanged records
 * between calls and handing each call's range to processRange. processRange drives an instance of
 * this class record by record; once parameters are due, addParameters emits them in declaration
 * order and skips the original argument records. Arguments that themselves contain calls are
 * handled by a recursive processRange into the same target list.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.constants.ConstantHolder;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException2;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.NoDefaultValueException;
import com.fenvetro.tos.thinkscript.exceptions.ParameterAlreadyDefined;
import com.fenvetro.tos.thinkscript.exceptions.StringIsTooComplexException;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.NoSuchParameterException;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This transformer reorders functions parameters and init them with default values.<br>
 * Output:<br>
 * all function parameters are sorted in the right order.<br>
 * all skipped parameters with default values are instantiated.
 */
public class FunctionParametersReordering extends ThinkScriptTransformer {
    /**
     * Localized message template: %1$s takes the parameter name and %2$s the function's script
     * method name, as formatted in insertDefaultParameter.
     */
    private static final String NO_DEFAULT_VALUE = LocalizerHook.getString_u(
        "toschart.thinkscript.script.transformers.FunctionParametersReordering.NoDefaultValue",
        "No default value for parameter '%1$s' on %2$s"
    );
    private static final Logging log = Logging.getLogging(FunctionParametersReordering.class);

    /**
     * Unchanged input list that argument records are read from by index; the inherited target is
     * where output is written.
     */
    private final ListActionRecord source;
    /**
     * Call infos from the first pass, keyed by function call key and shared by every instance
     * created for nested ranges.
     */
    private final Map<ActionKey, FunctionCallInfo> functionStates;
    /**
     * Ascending record indices at which known calls start, shared and trimmed by
     * processFunctionRecords; copyParameterRecords reads only its head.
     */
    private final List<Integer> functionLineInfo;

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * Set by addParameters and reset to 0 by processRange before each record; the loop there
     * advances by recordsToSkip + 1 so replaced argument records are not processed again.
     */
    private int recordsToSkip;

    /**
     * Instances are created only by processRange, one per range, each appending to the target it
     * is given.
     */
    private FunctionParametersReordering(IListScriptingException2 errors, ListActionRecord source,
        Map<ActionKey, FunctionCallInfo> functionStates, ListActionRecord target, List<Integer> functionLineInfo)
    {
        super(errors, source, target);
        this.source = source;
        this.functionStates = functionStates;
        this.functionLineInfo = functionLineInfo;
    }

    /**
     * When the indexer follows the call's closing record, parameters are emitted right at the
     * call's opening record; otherwise afterFunctionIndexer emits them once the indexer has been
     * passed through.
     */
    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword,
        Token leftBracket, ActionKey functionKey, boolean functionStatement)
    {
        super.beforeFunctionCall(onObject, dot, functionNameToken, referencingKeyword, leftBracket, functionKey,
            functionStatement);

        FunctionCallInfo state = functionStates.get(functionKey);
        if (state == null)
            return;
        if (state.withIndexerAfterParameters())
            addParameters(functionNameToken, state);
    }

    /**
     * Handles the case where the indexer records come before the arguments, so the reordered
     * parameters go after the indexer's closing record.
     */
    @Override
    public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey indexerKey, Token indexer_end) {
        super.afterFunctionIndexer(func, withIndexer, indexerKey, indexer_end);

        // The indexer key's parent is the before-indexer key and its grandparent the call key, as
        // the three assertions that follow check.
        ActionKey functionKey = indexerKey.getParent().getParent();

        HashSetWithValidation.assertElement(ActionKey.AFTER_FUNCTION_INDEXER, indexerKey);
        HashSetWithValidation.assertElement(ActionKey.BEFORE_FUNCTION_INDEXER, indexerKey.getParent());
        HashSetWithValidation.assertElement(ActionKeyImpl.FUNCTION_CALL_KEY, functionKey);

        FunctionCallInfo state = functionStates.get(functionKey);
        if (state == null)
            return;
        if (!state.withIndexerAfterParameters())
            addParameters(func, state);
    }

    /**
     * Emits all expected parameters in declaration order at the current insertion point. The
     * original argument records, up to but not including the call's closing record, are skipped
     * via recordsToSkip.
     */
    private void addParameters(Token functionNameToken, FunctionCallInfo state) {
        int parametersCount = state.function.getExpectedParamCount();

        // the original records up to the end of the call are replaced, so skip them
        recordsToSkip = state.afterFunctionCallIndex - getCurrentIndex() - 1;
        // E.g. current index 10 and afterFunctionCallIndex 25 give recordsToSkip 14, so
        // processRange next reads index 25, the call's closing record.
        if (recordsToSkip < 0)
            throw new IllegalStateException(functionNameToken + " with " + state.afterFunctionCallIndex);

        // Slot i of parameterKeys holds the argument that binds to declared parameter i, or null
        // when the call omitted it.
        for (int i = 0; i < parametersCount; i++) {
            ActionKey parameterKey = state.parameterKeys[i];
            if (parameterKey == null)
                insertDefaultParameter(i, state, functionNameToken);
            else
                copyParameterRecords(i, state, parameterKey);
        }
    }

    /**
     * Re-emits one argument bounded by its opening record at from and closing record at to,
     * renumbered to parameterIndex. The body in between is either copied verbatim or, if it may
     * contain another known call, reordered recursively into the same target.
     */
    private void copyParameterRecords(final int parameterIndex, FunctionCallInfo state, ActionKey parameterKey) {
        int from = state.key2startIndex.get(parameterKey);
        int to = state.key2endIndex.get(parameterKey);

        ActionRecord before = source.get(from);
        ActionRecord after = source.get(to);

        // The stored indices must point exactly at the argument's opening and closing records;
        // anything else means the first pass and the source disagree.
        if (before.getAction() != IContext.Action.BEFORE_FUNCTION_PARAMETER)
            throw new IllegalStateException("BEFORE_FUNCTION_PARAMETER expected at " + from);
        if (after.getAction() != IContext.Action.AFTER_FUNCTION_PARAMETER)
            throw new IllegalStateException("AFTER_FUNCTION_PARAMETER expected at " + to);
        // Keeps the original tokens but replaces the index with the declared position; false marks
        // an argument written in the script, while insertDefaultParameter passes true.
        insertActionRecord(
            ActionRecord.createBeforeFunctionParameter(before.getKey(), before.getToken(), before.getToken4(),
                before.getToken2(), before.getToken3(), parameterIndex, before.getToken5(), false));

        // If no pending call start lies before the closing record, the body has no known call and
        // is copied as is.
        if (functionLineInfo.isEmpty() || functionLineInfo.get(0) >= to) {
            target.addSubList(from + 1, to, source);
        } else
            processRange(from + 1, to, target, errors, source, functionStates, functionLineInfo);

        // The copy or recursion appended directly to target, so the insertion point is moved to
        // its end before the closing record is written.
        setInsertingIndex(target.size());
        insertActionRecord(
            ActionRecord.createAfterFunctionParameter(after.getKey(), after.getToken(), after.getToken2(),
                parameterIndex));
    }

    /**
     * Returns the input unchanged when a StringIsTooComplexException is already recorded, and
     * ListActionRecord.EMPTY if the thread is interrupted after the first pass.
     */
    public static ListActionRecord transform(ListScriptingException errors, LanguageStrategy languageStrategy,
        final ListActionRecord list)
    {
        if (errors.containsType(StringIsTooComplexException.class))
            return list;
        final Map<ActionKey, FunctionCallInfo> functionStates = new HashMapWithValidation<ActionKey, FunctionCallInfo>(
            ActionKeyImpl.FUNCTION_CALL_KEY);
        // TreeMap keeps calls ordered by start index, which processFunctionRecords relies on to
        // visit outer calls before the calls nested in them.
        final Map<Integer, FunctionCallInfo> functionCallInfoMap = new TreeMap<Integer, FunctionCallInfo>();

        // First pass: only collects indices and argument bindings into FunctionCallInfo objects;
        // nothing is written.
        Context.processRecords(new IContextImpl() {

            @Override
            public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken,
                Token referencingKeyword, Token leftBracket, ActionKey functionKey,
                boolean functionStatement) {
                FunctionImpl function = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(
                    functionNameToken);
                if (function == null)
                    return;

                FunctionCallInfo fInfo = new FunctionCallInfo(errors, function, functionKey, functionNameToken);
                functionStates.put(functionKey, fInfo);
                // Key is the index of the call's opening record.
                functionCallInfoMap.put(getCurrentIndex(), fInfo);
            }

            @Override
            public void beforeFunctionParameter(Token functionName, int index, Token comma,
                Token parameterName, Token secondElement, Token assign, ActionKey parameterKey,
                boolean hasDefaultValue)
            {
                // The parameter key's parent is the call key; arguments of calls not resolved to a
                // function are ignored.
                FunctionCallInfo state = functionStates.get(parameterKey.getParent());
                if (state == null)
                    return;
                // Binds the argument to its declared slot and reports unknown or repeated names.
                state.processParameter(index, parameterName, parameterKey);

                final int currentIndex = getCurrentIndex();
                if (log.debugEnabled())
                    log.debug("beforeFunctionParameter " + functionName + ": " + parameterKey + " " + index
                        + " " + currentIndex);

                state.key2startIndex.put(parameterKey, currentIndex);
            }

            @Override
            public void afterFunctionParameter(Token functionName, int index, Token parameterName,
                ActionKey parameterKey)
            {
                ActionKey parameterStartKey = parameterKey.getParent();
                // The closing key's parent is the argument's opening key, so start and end indices
                // share one map key.
                FunctionCallInfo state = functionStates.get(parameterStartKey.getParent());
                if (state == null)
                    return;

                final int currentIndex = getCurrentIndex();
                if (log.debugEnabled())
                    log.debug("afterFunctionParameter " + functionName + ": " + parameterKey + " " + index
                        + " " + currentIndex);

                state.key2endIndex.put(parameterStartKey, currentIndex);
            }

            @Override
            public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket,
                Token dot, Token plotToken, ActionKey afterFunctionKey, boolean functionStatement) {
                ActionKey functionKey = afterFunctionKey.getParent();
                FunctionCallInfo state = functionStates.get(functionKey);
                if (state == null)
                    return;
                // Becomes the exclusive end of the call's range and the target of recordsToSkip.
                state.afterFunctionCallIndex = getCurrentIndex();
                assert state.afterFunctionCallIndex != 0;
            }

            @Override
            public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey indexerKey,
                Token indexer_end) {
                ActionKey functionKey = indexerKey.getParent();
                FunctionCallInfo state = functionStates.get(functionKey.getParent());
                if (state == null)
                    return;
                state.afterFunctionIndexerIndex = getCurrentIndex();
            }
        }, list);

        // The first pass can be cut short by interruption, so the partly built maps are not used.
        if (Thread.currentThread().isInterrupted())
            return ListActionRecord.EMPTY;

        // Second pass: builds and returns the reordered list.
        return processFunctionRecords(errors, list, functionCallInfoMap, functionStates);
    }

    /**
     * Builds a new list with the same content outside the top-level call ranges. For calls
     * starting at 3 and 8 and ending at 6 and 12, it copies [0,3), reorders [3,6), copies [6,8),
     * reorders [8,12), then copies from 12 to the end.
     */
    private static ListActionRecord processFunctionRecords(IListScriptingException2 errors,
        final ListActionRecord source, final Map<Integer, FunctionCallInfo> functionLineMap,
        Map<ActionKey, FunctionCallInfo> functionStates)
    {
        ListActionRecord target = new ArrayListActionRecord(source.size());

        int lastPos = 0;
        // Starts with all call start indices; the head is removed as each top-level call is taken,
        // so copyParameterRecords sees the starts that follow it.
        List<Integer> lineInfo = new ArrayList<Integer>(functionLineMap.size());
        lineInfo.addAll(functionLineMap.keySet());
        for (Map.Entry<Integer, FunctionCallInfo> entry : functionLineMap.entrySet()) {
            FunctionCallInfo info = entry.getValue();

            int beginindex = entry.getKey();
            // A call starting at or before lastPos lies inside a range already handed to
            // processRange, which reaches it recursively.
            if (beginindex <= lastPos)
                continue;

            // Records between the previous call's end and this call's start are copied unchanged,
            // including the previous call's closing record.
            target.addSubList(lastPos, beginindex, source);

            int endIndex = info.afterFunctionCallIndex;
            // The closing record at endIndex is excluded from processRange and copied by the next
            // addSubList.
            lastPos = endIndex;
            ListActionRecord tempT = new ArrayListActionRecord(endIndex - beginindex + 1);
            lineInfo.remove(0);
            processRange(beginindex, endIndex, tempT, errors, source, functionStates, lineInfo);

            // Appends the reordered call to the end of the output.
            target.addAll(target.size(), tempT);
        }

        // Copies the rest of the source after the last top-level call.
        target.addSubList(lastPos, source.size(), source);

        return target;
    }

    /**
     * Processes source records from index from (inclusive) to to (exclusive) with a fresh instance
     * appending at the end of target.
     */
    private static void processRange(int from, int to, ListActionRecord target, IListScriptingException2 errors,
        ListActionRecord source, Map<ActionKey, FunctionCallInfo> functionStates, List<Integer> lineInfo)
    {
        FunctionParametersReordering reordering = new FunctionParametersReordering(errors, source, functionStates,
            target, lineInfo);
        reordering.setInsertingIndex(target.size());
        if (log.debugEnabled())
            log.info("processRange from " + from + " to " + to + " into " + target.size());
        // The step reads recordsToSkip after the record is processed, so a call whose parameters
        // were emitted jumps straight to its closing record.
        for (int i = from; i < to; i += (reordering.recordsToSkip + 1)) {
            reordering.recordsToSkip = 0;
            ActionRecord record = source.get(i);
            reordering.setCurrentIndex(i);
            Context.processRecord(record, reordering, i);
        }
    }

    /**
     * Per-call state from the first pass: argument bindings, record indices and names already
     * used, for one resolved function call.
     */
    private static class FunctionCallInfo {
        private final Set<String> usedNames = new HashSet<String>();

        /**
         * Map an argument's opening key to the index of its opening record and of its closing
         * record in the source.
         */
        private final Map<ActionKey, Integer> key2startIndex = new HashMapWithValidation<ActionKey, Integer>(
            ActionKey.TUPLE_ELEMENT);
        private final Map<ActionKey, Integer> key2endIndex = new HashMapWithValidation<ActionKey, Integer>(
            ActionKey.TUPLE_ELEMENT);

        private final FunctionImpl function;
        private final ActionKey functionCallKey;
        /**
         * One slot per expected parameter; a null slot later gets a default value.
         */
        private final ActionKey[] parameterKeys;
        private final ErrorHolder holder;
        private final Token functionNameToken;

        /**
         * Record index of the call's closing record; afterFunctionIndexerIndex stays 0 if no
         * indexer closing record was seen.
         */
        private int afterFunctionCallIndex;
        private int afterFunctionIndexerIndex;

        private FunctionCallInfo(ErrorHolder holder, FunctionImpl function, ActionKey functionCallKey,
            Token functionNameToken)
        {
            this.holder = holder;
            this.functionNameToken = functionNameToken;
            ActionRecord.assertFunctionCallKey(functionCallKey);
            this.function = function;
            this.functionCallKey = functionCallKey;
            this.parameterKeys = new ActionKey[function.getExpectedParamCount()];
        }

        /**
         * Compares names case-insensitively; an unnamed argument takes the declared name at its
         * position, offset by the function's prefix length. For f(1, a = 2) with a as first
         * parameter, both resolve to "a" and a ParameterAlreadyDefined error is put.
         */
        private void checkName(int index, Token parameterName) {
            String name;
            if (parameterName != null) {
                name = parameterName.image.toLowerCase();
            } else
                name = function.getParameterName(index + function.getPrefixLength()).toLowerCase();
            if (usedNames.contains(name))
                holder.putError(new ParameterAlreadyDefined(name), parameterName);
            else
                usedNames.add(name);
        }

        //noinspection UnusedReturnValue
        public int processParameter(int index, Token parameterName, ActionKey parameterKey) {
            // A named argument binds to the declared position of that name, a positional one to
            // its own index; an unknown name puts a NoSuchParameterException error and returns -1
            // without binding.
            int realIndex;
            if (parameterName != null) {
                realIndex = function.getNamedParameterIndex(parameterName.image);
                if (realIndex == -1) {
                    holder.putError(new NoSuchParameterException(parameterName), functionNameToken,
                        parameterName);
                    return -1;
                }
            } else
                realIndex = index;
            // Positions beyond the expected count are not bound, so addParameters never emits
            // them; a later argument for the same slot overwrites the earlier one.
            if (realIndex < parameterKeys.length)
                parameterKeys[realIndex] = parameterKey;
            checkName(index, parameterName);
            return realIndex;
        }

        /**
         * True when the indexer's closing record comes after the call's closing record.
         */
        public boolean withIndexerAfterParameters() {
            return afterFunctionIndexerIndex > afterFunctionCallIndex;
        }


    }

    /**
     * Emits a synthetic argument for declared parameter i from the function's default value, or
     * puts a NoDefaultValueException error and emits nothing when there is no default.
     */
    private void insertDefaultParameter(int i, FunctionCallInfo state, Token functionNameToken) {
        FunctionImpl function = state.function;
        // Default values and parameter names are indexed after the function's prefix entries,
        // hence the offset by getPrefixLength.
        Object value = function.getDefaultValue(i + function.getPrefixLength());
        if (value == null) {
            final String msg = String.format(NO_DEFAULT_VALUE, function.getParameterName(i
                + function.getPrefixLength()), function.getScriptMethodName());
            putError(new NoDefaultValueException(msg), functionNameToken);
            return;
        }
        Token virtualParamName = new VirtualToken(function.getParameterName(i + function.getPrefixLength()));
        ActionKey parameterKey = ActionKeyImpl.create(state.functionCallKey, ActionKey.Type.TUPLE_ELEMENT);
        // A virtual name and "=" make the argument look like a named assignment; true marks it as
        // a default-valued argument.
        insertActionRecord(ActionRecord.createBeforeFunctionParameter(parameterKey, functionNameToken, null,
            virtualParamName, null, i, new VirtualToken("="), true));
        // The value's type picks the record emitted: a variable access for a String, a constant
        // reference for a ConstantHolder, a number for a Boolean or any other value.
        if (value instanceof String) {
            ActionKey variableAccessKey = ActionKeyImpl.create(parameterKey, ActionKey.Type.VARIABLE_ACCESS);
            // TODO: why hardcoded 74?
            VirtualToken token = new VirtualToken(value.toString(), 74);
            insertVariableAccessWithoutIndexer(this, variableAccessKey, token);
        } else if (value instanceof ConstantHolder) {
            ConstantHolder constant = (ConstantHolder)value;
            VirtualToken family = new VirtualToken(constant.getFamily());
            VirtualToken name = new VirtualToken(constant.getName());
            ActionKey childKey = ActionKeyImpl.create(parameterKey, ActionKey.Type.CONST_REFERENCE);
            insertActionRecord(ActionRecord.createOnConstReference(family, null, name,
                childKey));
        } else if (value instanceof Boolean) {
            insertActionRecord(ActionRecord.createNumber(
                InternalFunctions.boolean2double((Boolean)value), parameterKey));
        } else {
            // Any other value is parsed from its string form, so Double.valueOf throws
            // NumberFormatException if that form is not numeric.
            insertActionRecord(ActionRecord.createNumber(Double.valueOf(value.toString()), parameterKey));
        }
        // The closing key is derived from the opening key with wafp, keeping the synthetic
        // argument's pair consistent.
        insertActionRecord(ActionRecord.createAfterFunctionParameter(
            ThinkScriptTransformerWithSubstitution.wafp(parameterKey), functionNameToken, virtualParamName, i));
    }
}
