/*
 * Finds calls that depend on a multi-period parameter and moves each one into its own generated
 * definition, placed before the statement that used it. The call is replaced by an access to that
 * definition. transform validates constants first and returns the list untouched on any error. The
 * pass then follows the parser callbacks with a stack of open calls and assignments. Each entry
 * collects the call ranges to cut out and a flag saying it cannot be extracted. Non-constant
 * variable access or a price-value call sets the flag, which passes to the enclosing entry when a
 * call closes.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.ConstantLogic;
import com.fenvetro.tos.thinkscript.script.IConstantLogic;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.KeySubstitution;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

public class MultiPeriodTransformer extends ThinkScriptTransformer {
    private final Logging log = Logging.getLogging(MultiPeriodTransformer.class);
    public static final String EXTRACT_PREFIX = "__multiperiod_extracted_def_";
    /**
     * Open calls and assignments, innermost on top; the bottom entry is the outermost one of the
     * current statement.
     */
    private final Stack<Function> calls = new Stack<>();
    private final LanguageStrategy languageStrategy;
    private final ConstantLogic constLogic;
    /**
     * Position where generated definitions are inserted; captured at each new statement and
     * advanced as blocks are inserted.
     */
    private int extractIndex;
    /**
     * Target of the assignment being processed, used to spot a call that reads the variable it is
     * assigned to; null outside assignments.
     */
    private Token currentAssignmentVarName;

    public static ListActionRecord transform(ListScriptingException errors, LanguageStrategy languageStrategy, ListActionRecord list) {
        IConstantLogic validator = new ConstantLogic(languageStrategy, errors);
        validator.process(CompileUtils.unmodifiableActionRecordList(list));
        // Validation uses the given strategy and its own error list. Any error stops the pass, so
        // no extraction is attempted on invalid input.
        if (!errors.isEmpty()) {
            return list;
        }

        MultiPeriodTransformer processor = new MultiPeriodTransformer(list, languageStrategy);
        return processor.process();
    }


    /**
     * Transfrorms the list: extracts period dependant calls to their own functions.
     */
    private MultiPeriodTransformer(ListActionRecord list, LanguageStrategy languageStrategy) {
        super(ListScriptingException.VOID, list);
        this.languageStrategy = languageStrategy;
        // A second constant analysis uses the strategy for references, with errors discarded, and
        // supplies the isConstant and isNumericVariable answers used during the pass.
        constLogic = new ConstantLogic(languageStrategy.getLanguageStrategyForReferences(), VOID);
        constLogic.process(list);
    }

    @Override
    public void onNewStatement(boolean fromReferenced, ActionKey actionKey) {
        // calculate index before to be able to specify begin index where the variable definitions should be placed
        extractIndex = insertIndex;
        super.onNewStatement(fromReferenced, actionKey);
    }

    /**
     * Adds marker to the function which is used inside
     */
    @Override
    public void onVariableAccess(Token identifier, ActionKey key) {
        super.onVariableAccess(identifier, key);
        // Extraction is at stake only for a name that is not constant or that is a numeric
        // variable.
        final boolean requiredExtracting =
                !constLogic.isConstant(identifier.image) || constLogic.getLogic().isNumericVariable(identifier);
        if (log.debugEnabled()) {
            log.trace("onVariableAccess " + identifier + ": requiredExtracting=" + requiredExtracting);
        }
        if (!calls.isEmpty() && constLogic.getLogic().isValidIdentifier(identifier) && requiredExtracting) {
            // The match is case-insensitive. Reading the variable being assigned marks the top
            // entry as self-dependent, so its ranges go to the outermost entry; any other such
            // read blocks extraction of the top entry.
            if (currentAssignmentVarName != null && identifier.image.equalsIgnoreCase(currentAssignmentVarName.image)) {
                peekCall().markAsDependantOnSelf();
            } else {
                peekCall().setCannotBeExtracted(true, "var access");
            }
        }
    }


    @Override
    public void beforeFunctionParameter(Token func, int index, Token comma, Token parameterName, Token secondElement, Token assign, ActionKey key, boolean hasDefaultValue) {
        super.beforeFunctionParameter(func, index, comma, parameterName, secondElement, assign, key, hasDefaultValue);

        // Calls to unknown functions get no special treatment here.
        final FunctionImpl record = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(func);

        if (record == null) {
            return;
        }

        if (record.isMultiPeriodParam(index)) {
            final Function function = peekCall();
            if (log.debugEnabled()) log.trace("MultiPeriodParam " + function);

            final boolean isUsedWithDefaultParameter = parameterName instanceof VirtualToken;

            if (!isUsedWithDefaultParameter) {
                // The call records itself as a range to extract; a parameter filled by its default
                // value does not count.
                function.addExtractRange(function);
                function.hasMultiPeriofParameter = true; // used to mark as not cannotBeExtacted
            }
        }
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token func, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        // Pushed before super runs, so fromIndex is the insert position at the start of the call,
        // where removeRange later expects the BEFORE_FUNCTION_CALL record.
        pushCall(new FunctionRange(insertIndex, func.image, key, func.image));
        super.beforeFunctionCall(onObject, dot, func, referencingKeyword, leftBracket, key, functionStatement);
    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        super.beforeAssignment(varName, equals, isPartOfDeclaration, key);
        currentAssignmentVarName = varName;
        // Assignments get an entry with fromIndex -1 so that calls inside them report to it;
        // replaceWithDef rejects such entries, so an assignment itself is never extracted.
        pushCall(new AssignmentRange(key, varName.image));
    }

    @Override
    public void afterAssignment(Token varToken, ActionKey key) {
        super.afterAssignment(varToken, key);
        currentAssignmentVarName = null;
        final Function function = popCall();
        if (log.debugEnabled()) log.trace("afterAssignment " + varToken + ": " + function);

        // A blocked assignment still extracts the ranges its calls collected.
        if (function.cannotBeExtracted) {
            extractAllCandidates(function);
        }
    }

    @Override
    public void afterFunctionCall(Token func, int paramsCount, Token rightBracket, Token dot, Token plotToken, ActionKey key, boolean functionStatement) {
        super.afterFunctionCall(func, paramsCount, rightBracket, dot, plotToken, key, functionStatement);
        final Function function = popCall();
        final FunctionImpl record = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(func);
        // With assertions disabled, an unknown function has no record and is treated as not
        // extractable.
        assert record != null;

        if ((record != null && record.isPriceValue()) || function.hasMultiPeriofParameter) {
            // A price-value call without a multi-period parameter becomes non-extractable. A call
            // with such a parameter is set extractable, which clears any earlier block from
            // variable access.
            function.setCannotBeExtracted(!function.hasMultiPeriofParameter, "price value call");
        }

        if (log.debugEnabled()) {
            log.trace("afterFunctionCall " + func + ": " + function);
        }

        if (function.dependantOnSelf) {
            // a call that depends on the variable being assigned passes its extraction ranges to the outermost entry
            final Function root = calls.iterator().next();
            root.copyExtractionRanges(function);
            return;
        }

        // Called after super, so toIndex is the insert position just past the call's records, an
        // exclusive end.
        function.finish(insertIndex);

        if (log.debugEnabled()) {
            log.trace("finished " + func + ": " + insertIndex);
        }

        // Only known, referenceable calls that return double and are not blocked may be extracted.
        if (record != null && !record.isReferenceUseless() && !function.cannotBeExtracted && record.getReturnType() == double.class) {
            if (function.needsExtract()) {
                if (calls.isEmpty()) {
                    // if one function is already valid for extraction then all parents are also valid for extraction
                    function.reasonsForExtract.clear();
                    // The outermost call is then extracted as a whole instead of its inner ranges.
                    // Example: collected ranges A and B are dropped, and only this call's range is
                    // cut out.
                    function.addExtractRange(function);
                    extractAllCandidates(function);
                } else {
                    final Function parent = peekCall();
                    // The parent records this call itself, not the ranges the call collected.
                    parent.addExtractRange(function);
                }
            }
        } else {
            // A call that cannot be extracted still passes on the ranges of its inner calls. The
            // outermost one extracts them at once; a nested one hands them to its parent and makes
            // the parent blocked too.
            if (calls.isEmpty()) {
                extractAllCandidates(function);
            } else {
                final Function parent = peekCall();
                parent.setCannotBeExtracted(parent.cannotBeExtracted || function.cannotBeExtracted, "after function");
                parent.copyExtractionRanges(function);
            }
        }
    }

    /**
     * Nothing happens when no ranges were collected.
     */
    private void extractAllCandidates(Function f) {
        if (log.debugEnabled()) {
            log.trace("extractAllCandidates " + f + ": " + f.reasonsForExtract);
        }

        final List<Function> reasons = f.reasonsForExtract;

        if (reasons.isEmpty()) return;

        final Stack<ListActionRecord> extracts = new Stack<>();
        // Walking backwards replaces the ranges recorded later before the earlier ones, so the
        // indices of an earlier range are not shifted by removing a later one.
        final ListIterator<Function> it = reasons.listIterator(reasons.size());
        while (it.hasPrevious()) {
            extracts.push(replaceWithDef(it.previous()));
        }

        for (ListActionRecord extract : extracts) {
            // Each definition block goes to the statement's start position, so it precedes the
            // statement that now reads the generated variable.
            setInsertingIndex(extractIndex);
            target.addAll(insertIndex, extract);
            extractIndex = insertIndex;
        }

        // Returns insertion to its normal position after the blocks are placed.
        resetInsertingIndex();
    }


    /**
     * Replace all range items with definition of a function range, and
     * replace usages of referenced function before the range with created variable.
     *
     * @param func range to extract value from
     */
    private ListActionRecord replaceWithDef(Function func) {
        if (!(func instanceof FunctionRange)) throw new IllegalStateException();
        // Example: a call to "close" with insertIndex 12 gives
        // "__multiperiod_extracted_def_close_12". The index makes names distinct when the same
        // function is extracted more than once.
        String newDefName = EXTRACT_PREFIX + func.name + "_" + insertIndex;
        if (log.debugEnabled())
            log.trace("replaceWithDef " + func + " with " + newDefName);

        final List<ActionRecord> subList = removeRange(func);
        if (subList.get(0).getAction() != IContext.Action.BEFORE_FUNCTION_CALL) {
            throw new IllegalStateException("BEFORE_FUNCTION_CALL expected");
        }
        // The variable access is written where the call's records were, so the statement reads the
        // new definition in place of the call.
        setInsertingIndex(func.fromIndex);

        final VirtualToken usedDef = new VirtualToken(newDefName);
        final ActionKey source = func.functionKey.getParent();
        // The access key is a child of the call's parent key, so the access sits in the call's
        // position within the enclosing expression.
        final ActionKey usedKey = ActionKeyImpl.create(source, ActionKey.Type.VARIABLE_ACCESS);
        insertVariableAccessWithoutIndexer(this, usedKey, usedDef);

        final VirtualToken extractDef = new VirtualToken(newDefName);
        final ListActionRecord result = new ArrayListActionRecord();
        result.add(ActionRecord.createNewStatement(false, ActionKeyImpl.create(ActionKey.Type.NEW_STATEMENT)));
        insertDefDeclaration(result::add, extractDef);

        final ActionKey assignmentKey = ActionKeyImpl.create(ActionKey.Type.BEFORE_ASSIGNMENT);
        final KeySubstitution substitution = new KeySubstitution();
        // Records that pointed to the call's parent now point to the new assignment, making the
        // moved call the right-hand side of the generated definition.
        substitution.setSubstitution(source, assignmentKey);
        result.add(ActionRecord.createBeforeAssignment(extractDef, true, assignmentKey));
        result.add(FoldIndexingTransformer.createBeforeOperationRecordFromFunctionKeyNoCheck(assignmentKey));
        for (ActionRecord record : subList) {
            result.add(substitution.substituteKeyInRecord(record));
        }
        result.add(ActionRecord.createAfterAssignment(extractDef, ActionRecord.waa(assignmentKey)));

        return result;
    }

    /**
     * Cuts out the records from fromIndex up to toIndex (exclusive) and returns them. If the
     * target record at fromIndex is not a BEFORE_FUNCTION_CALL, the range has moved.
     */
    private List<ActionRecord> removeRange(Function func) {
        final List<ActionRecord> subList = new ArrayList<>();

        if (!(func.fromIndex < target.size()) || target.get(func.fromIndex).getAction() != IContext.Action.BEFORE_FUNCTION_CALL) {
            // the range has shifted in the target list: take the records from the source and locate them again
            for (int i = func.fromIndex; i < func.toIndex; i++) {
                subList.add(source.get(i));
            }
            final ActionRecord rec1 = subList.get(0);
            // Example: a range from 10 to 14 whose first record is now found at 7 becomes 7 to 11,
            // and four records are removed at 7.
            final int diff = func.toIndex - func.fromIndex;
            int newFrom = -1;
            for (int i = 0; i < target.size(); i++) {
                if (target.get(i).equals(rec1)) {
                    newFrom = i;
                    break;
                }
            }
            if (newFrom == -1) {
                // The first record of the range no longer appears anywhere in the target.
                throw new IllegalStateException("Not found in new list, key=" + rec1.toString());
            }
            func.fromIndex = newFrom;
            func.toIndex = func.fromIndex + diff;
            if (func.fromIndex < target.size()) {
                // Removal is capped at the end of the target, so a range that runs past it removes
                // only what is present.
                for (int i = func.fromIndex, end = Math.min(func.toIndex, target.size()); i < end; i++) {
                    target.remove(func.fromIndex);
                }
            }
            return subList;
        }
        for (int i = func.fromIndex; i < func.toIndex; i++) {
            // Each removal shifts the rest left, so removing at fromIndex every time takes the
            // whole range in order.
            subList.add(target.remove(func.fromIndex));
        }
        return subList;
    }

    private void pushCall(Function function) {
        if (log.debugEnabled()) log.trace("pushCall " + function);
        calls.push(function);
    }

    private Function peekCall() {
        return calls.peek();
    }

    private Function popCall() {
        final Function result = calls.pop();
        if (log.debugEnabled())
            log.trace("popCall " + result);
        return result;
    }


    /**
     * Call or assignment being tracked, with the ranges that should be extracted.
     */
    private class Function {
        /**
         * Function name of the call, or empty for an assignment; used in the generated definition
         * name.
         */
        private final String name;
        /**
         * Exclusive end of the call's records, set by finish when the call closes.
         */
        private int toIndex;
        /**
         * Start of the call's records; -1 for assignments, and updated by removeRange when the
         * range has moved.
         */
        private int fromIndex;
        private boolean cannotBeExtracted;
        private boolean dependantOnSelf;
        private final ActionKey functionKey;
        private final String logName;
        /**
         * Ranges to cut out when this entry is extracted; may include this entry itself.
         */
        private final List<Function> reasonsForExtract = new ArrayList<>();
        /**
         * Set when a non-default argument fills a multi-period parameter; it makes the call
         * extractable even if it is a price-value call.
         */
        public boolean hasMultiPeriofParameter;

        Function(int fromIndex, String image, ActionKey functionKey, String logName) {
            this.name = image;
            this.fromIndex = fromIndex;
            this.functionKey = functionKey;
            this.logName = logName;
        }

        public void finish(int toIndex) {
            this.toIndex = toIndex;
        }

        public void addExtractRange(Function range) {
            if (log.debugEnabled()) {
                log.trace("addExtractRange " + range + " for " + this);
            }
            reasonsForExtract.add(range);
        }

        public boolean needsExtract() {
            return !reasonsForExtract.isEmpty();
        }


        public void copyExtractionRanges(Function from) {
            // Copying a list into itself would add to the list while iterating it and throw
            // ConcurrentModificationException.
            if (this == from) return;
            if (log.debugEnabled()) {
                log.trace("copyExtractionRanges: " + from.reasonsForExtract.size() + " " + from + " to " + this);
            }
            for (Function reason : from.reasonsForExtract) {
                addExtractRange(reason);
            }
            if (log.debugEnabled()) {
                log.trace("after copyExtractionRanges: " + this);
            }

        }

        public void markAsDependantOnSelf() {
            if (log.debugEnabled()) {
                log.trace("markAsDependantOnSelf " + logName);
            }
            this.dependantOnSelf = true;
        }

        /**
         * Overwrites the flag, so a later call can clear an earlier block.
         */
        public void setCannotBeExtracted(boolean cannotBeExtracted, String reason) {
            if (log.debugEnabled()) {
                log.trace("setCannotBeExtracted for " + logName + ": " + cannotBeExtracted + ": " + reason);
            }
            this.cannotBeExtracted = cannotBeExtracted;
        }

        @Override
        public String toString() {
            return "Function{" +
                    "logName=" + logName +
                    ", cannotBeExtracted=" + cannotBeExtracted +
                    ", needsExtract=" + needsExtract() +
                    ", from=" + fromIndex + ", to=" + toIndex +
                    '}';
        }
    }

    /**
     * Only this kind of entry can be turned into a definition by replaceWithDef.
     */
    private class FunctionRange extends Function {
        public FunctionRange(int insertIndex, String image, ActionKey key, String image1) {
            super(insertIndex, image, key, image1);
        }
    }

    /**
     * Groups the calls inside one assignment so that a block can be raised and its collected
     * ranges extracted when the assignment ends.
     */
    private class AssignmentRange extends Function {
        public AssignmentRange(ActionKey key, String image) {
            super(-1, "", key, image);
        }
    }

}
