/*
 * Walks a parsed script's action records through the visitor hooks below, which
 * Context.processRecords calls, and builds two maps. The forward model maps each assigned variable
 * to the variables and functions it reads, and the inverted model maps each variable to the
 * assignments that read it. Side sets record variables read in if conditions or in function
 * arguments, and assignments that call functions or contain folding. locateUnusedDefs marks each
 * declared def with no readers as unused, then cascades to defs that only unused ones read.
 * dropUnusedDefs replays the list through a transformer that omits those defs' declarations and
 * assignment records.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.transformers.ThinkScriptTransformer;
import com.fenvetro.tos.thinkscript.script.util.StackWithValidation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The idea is to find unused variables.
 */
public class CodeDependency extends IContextImpl {
    /**
     * Shared with the anonymous transformer in dropUnusedDefs, whose getLog returns this same
     * logger.
     */
    private static final Logging log = Logging.getLogging(CodeDependency.class);

    static {
        // Debug is switched off when the class loads, so every debugEnabled branch below stays
        // silent unless this is reconfigured.
        log.configureDebugEnabled(false);
    }

    /**
     * Keyed by assigned variable; entries are FIELD_ON_FIELD on a VirtualToken of each variable
     * read, or FIELD_ON_FUNCTION on each called function token.
     */
    public final FieldMethodUsageModel model = new FieldMethodUsageModel();
    /**
     * Keyed by the variable read; entries point back to the assignment token. checkIfUnused treats
     * a non-empty list as proof of use.
     */
    public final FieldMethodUsageModel invertedModel = new FieldMethodUsageModel();
    /**
     * Set by beforeAssignment and cleared by afterAssignment; while null, variable reads are not
     * added to either model.
     */
    private Token currentAssignment;
    /**
     * Declared defs in visit order; drives locateUnusedDefs and the name lookup in isDef.
     */
    private final List<Token> defs = new ArrayList<Token>();
    /**
     * Use for tests only
     */
    public static TokenSet lastNotUsedDefsForTests;

    // function parameters
    private final Stack<FunctionStackEntity> insideParameter = new Stack<FunctionStackEntity>();
    /**
     * One entry per open call, innermost last, collecting argument details for afterFunctionCall.
     */
    private final Deque<FunctionCall> functionParameters = new ArrayDeque<FunctionCall>();

    private final TokenSet usedByIf = new TokenSet();
    private final TokenSet usedByFunction = new TokenSet();
    private final TokenSet usedByFunctionAsDataHolder = new TokenSet();
    private final TokenSet usesAFunction = new TokenSet();
    private final TokenSet hasFoldingInside = new TokenSet();

    /**
     * Non-empty only while an if condition is being walked; pushed by the before-if hooks and
     * popped once the then token is reached.
     */
    private final Stack<ActionKey> isInsideIfCondition = new StackWithValidation<ActionKey>(ActionKey.IF);
    private final IFunctionProvider functionProvider;

    public CodeDependency(IFunctionProvider functionProvider) {
        this.functionProvider = functionProvider;
    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration,
        ActionKey key) {
        currentAssignment = varName;
    }

    @Override
    public void onDefDeclaration(Token varName, Token keyword, ActionKey key,
        Double initValue, boolean isEnum, ExpressionStateKey expressionKey) {
        defs.add(varName);
    }

    @Override
    public void beforeFunctionParameter(Token functionName, int index,
        Token comma, Token parameterName,
        Token secondElement,
        Token assign,
        ActionKey key,
        boolean hasDefaultValue) {
        // beforeFunctionCall must already have queued a call with the same name, compared
        // case-insensitively.
        FunctionCall functionCall = functionParameters.peekLast();
        if (functionCall != null && functionCall.name.equalsIgnoreCase(functionName.image)) {
            FunctionImpl function = functionProvider.getFunctionRecordIfExists(functionName);
                // An explicit named argument wins, then the name from the function record at this
                // index, else the index itself, e.g. "2". Because FunctionCall stores by name, a
                // repeated name replaces the earlier entry.
                String paramName = parameterName != null ? parameterName.image
                    : (function != null ? function.getParameterName(index) : String.valueOf(index));
                functionCall.addParameter(new FunctionParameter(paramName, hasDefaultValue));
        } else {
            throw new IllegalStateException("Function call on top of stack doesn't match function parameter");
        }
        // Lets onVariableAccess attribute reads inside this argument; afterFunctionParameter must
        // pop an entry with the same name image and index.
        insideParameter.push(new FunctionStackEntity(functionName, index));
    }

    @Override
    public void afterFunctionParameter(Token functionName, int index, Token paramterName,
        ActionKey key) {
        FunctionStackEntity onTop = insideParameter.pop();
        FunctionStackEntity expected = new FunctionStackEntity(functionName, index);
        if (!expected.equals(onTop)) {
            throw new IllegalStateException(expected + " while " + onTop);
        }
    }

    @Override
    public void beforeIfStatement(ActionKey key, Token tok, boolean isCached, ActionKey trueSectionKey,
        ActionKey falseSectionKey, ExpressionStateKey stateKey) {
        // The statement form pushes the parent key while the expression form pushes its own key;
        // either way the stack only needs to be non-empty.
        isInsideIfCondition.push(key.getParent());
    }

    @Override
    public void beforeIfExpression(Token ifToken, ActionKey key) {
        isInsideIfCondition.push(key);
    }

    @Override
    public void afterIfStatementThen(ActionKey key, Token thenToken, Token to) {
        // Popping at the then token means reads in the branches are not counted as if-condition
        // uses.
        isInsideIfCondition.pop();
    }

    @Override
    public void afterIfExpressionThen(Token thenToken, ActionKey key) {
        isInsideIfCondition.pop();
    }

    @Override
    public void onVariableAccess(Token defName, ActionKey key) {
        // The three checks are independent, so one read can land in usedByIf and one of the
        // function sets at once.
        if (!isInsideIfCondition.empty()) {
            usedByIf.add(defName);
        }
        if (!insideParameter.isEmpty()) {
            FunctionStackEntity stackEntity = insideParameter.peek();
            FunctionImpl function = functionProvider.getFunctionRecordIfExists(stackEntity.functionName);
            // Data-holder arguments are kept in a separate set from ordinary arguments, though
            // checkIfUnused treats both as uses.
            if (function != null && function.isDataHolderParam(stackEntity.index)) {
                usedByFunctionAsDataHolder.add(defName);
            } else {
                usedByFunction.add(defName);
            }
        }
        // Reads outside an assignment only affect the sets above.
        if (currentAssignment == null) {
            return;
        }

        // Hook for subclasses; here no variable is ignored.
        if (shouldIgnoreVariable(defName)) {
            return;
        }

        // For a = b + c this gives inverted b→[a], c→[a] and forward a→[b, c].
        Dependency element = new Dependency(DependencyType.FIELD_ON_FIELD, currentAssignment);
        invertedModel.addEntry(defName, element);

        Dependency element1 = new Dependency(DependencyType.FIELD_ON_FIELD, new VirtualToken(defName.image));
        model.addEntry(currentAssignment, element1);
    }

    @Override
    public void beforeFolding(Token folding, ActionKey key) {
        // Any folding inside the current assignment makes couldBeNotCached false for it.
        if (currentAssignment != null) {
            hasFoldingInside.add(currentAssignment);
        }
    }

    protected boolean shouldIgnoreVariable(Token defName) {
        return false;
    }

    @Override
    public void beforeFunctionCall(
        Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key,
        boolean functionStatement) {
        // Queued before the early returns so afterFunctionCall's removeLast always has a matching
        // entry.
        functionParameters.addLast(new FunctionCall(functionNameToken.image));
        if (key.upTo(ActionKey.Type.IF_BRANCH) != null) {
            // calls inside an if branch are not recorded as dependencies
            return;
        }

        // Calls that are function statements at the root are not recorded; other calls are
        // expected to sit inside an assignment.
        if (key.getRoot().getType() == ActionKey.Type.FUNCTION_STATEMENT) {
            return;
        }

        assert currentAssignment != null;

        Dependency element = new Dependency(DependencyType.FIELD_ON_FUNCTION, functionNameToken);
        model.addEntry(currentAssignment, element);
        FunctionImpl function = functionProvider.getFunctionRecordIfExists(functionNameToken);
        // Price-value functions are decided in afterFunctionCall, where it is known whether any
        // argument was given without a default.
        if (function == null || !function.isPriceValue()) {
            usesAFunction.add(currentAssignment);
        }
    }

    @Override
    public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket,
        Token dot, Token plotToken, ActionKey key, boolean functionStatement) {
        // Pairs with addLast in beforeFunctionCall, removing the innermost open call.
        FunctionCall functionCall = functionParameters.removeLast();
        if (functionCall == null) {
            throw new IllegalStateException("null value in queue?");
        }

        FunctionImpl functionInfo = functionProvider.getFunctionRecordIfExists(functionNameToken);
        // A price-value call counts as function use only if some recorded parameter lacks a
        // default; a call with no recorded parameters counts as all-default.
        if (currentAssignment != null && functionInfo != null && functionInfo.isPriceValue()) {
            if (!functionCall.allParametersDefault()) {
                usesAFunction.add(currentAssignment);
            }
        }
    }

    @Override
    public void afterAssignment(Token varToken, ActionKey key) {
        currentAssignment = null;
    }

    /**
     * Must run before couldBeNotCached or the test getter are queried, since they read state this
     * pass fills.
     */
    public void process(ListActionRecord list) {
        Context.processRecords(this, list);

    }

    /**
     * True when the assignment neither calls a function that counts nor contains folding, e.g. x =
     * y * 2.
     */
    public boolean couldBeNotCached(Token name) {
        return !usesAFunction.contains(name) &&
            !hasFoldingInside.contains(name);
    }

    public static ListActionRecord removeUnusedVariables(ListActionRecord list,
        IFunctionProvider functionProvider) {
        if (log.debugEnabled()) {
            log.info("Looking for unused in " + list.size());
        }

        CodeDependency cd = new CodeDependency(functionProvider);
        cd.process(list);

        TokenSet notUsedDefs = locateUnusedDefs(cd);

        if (log.debugEnabled()) {
            log.info("Unused variables: " + notUsedDefs);
        }

        // Snapshot kept only in test mode so tests can inspect what was judged unused.
        if (UnitTestState.testMode) {
            lastNotUsedDefsForTests = notUsedDefs;
        }
        return dropUnusedDefs(list, notUsedDefs);
    }

    private static TokenSet locateUnusedDefs(CodeDependency cd) {
        TokenSet notUsedDefs = new TokenSet();
        // Each def starts at depth 0; cascades reached through recursion may already have marked
        // later defs, which add then skips.
        for (Token def : cd.defs) {
            cd.checkIfUnused(notUsedDefs, def, 0);
        }
        return notUsedDefs;
    }

    /**
     * For testing only
     * @return list of all not cached variables
     */
    public List<String> getAllNotCachedDefsForTest() {
        List<String> tmp = new ArrayList<String>(defs.size());
        for (Token def : defs) {
            if (couldBeNotCached(def)) {
                tmp.add(def.image);
            }
        }
        return tmp;
    }

    /**
     * A def is kept if it was read in a function argument, in an if condition, or by any
     * assignment still listed in invertedModel. Otherwise it is marked, and its edge is removed
     * from each declared def it reads before that def is rechecked. Example: y = x and nothing
     * reads y, so y is unused, y's entry leaves x's readers, and x becomes unused at depth 1. The
     * usedBy sets are never reduced, so a def read in a condition stays used.
     */
    private void checkIfUnused(TokenSet notUsed, Token def, int depth) {
        if (usedByFunction.contains(def)) {
            return;
        }

        if (usedByIf.contains(def)) {
            return;
        }

        if (usedByFunctionAsDataHolder.contains(def)) {
            return;
        }

        List<Dependency> usages = invertedModel.getList(def);
        if (!usages.isEmpty()) {
            //used by something else
            return;
        }

        if (log.debugEnabled())
            log.debug(depth + ": " + def + " is not used");

        // A false result means this def was already marked, which stops the cascade from
        // repeating.
        boolean added = notUsed.add(def);
        if (!added) {
            //already added, hence will not go deeper
            return;
        }

        List<Dependency> dependsOn = model.getList(def);
        if (log.debugEnabled())
            log.debug(depth + ": unused " + def + " uses " + dependsOn);

        //we are not used, analyze field that $def is using.
        for (Dependency var : dependsOn) {
            if (var.type != DependencyType.FIELD_ON_FIELD) {
                continue;
            }
            // Only names matching a declared def by image are followed.
            if (!isDef(var)) {
                continue;
            }

            //drop the usage by $def from the used field
            List<Dependency> usedBy = invertedModel.getList(var.name);
            // Removal is attempted with an entry carrying def's image, mutating the list that
            // later checks of var.name will see.
            boolean removed = usedBy.remove(new Dependency(DependencyType.FIELD_ON_FIELD,
                new VirtualToken(def.image)));
            // A failed removal ends the walk for this def, so later dependencies in dependsOn are
            // not visited.
            if (!removed) {
                return;
            }

            if (!removed) {
                throw new IllegalStateException(depth + ": internal constraint error for " + def);
            }
            //recursively
            checkIfUnused(notUsed, var.name, depth + 1);
        }
        return;
    }

    /**
     * Linear scan of defs for each dependency, matching by image text.
     */
    private boolean isDef(Dependency var) {
        for (Token def : defs) {
            if (def.image.equals(var.name.image))
                return true;
        }
        return false;
    }

    /**
     * Replays the list through a transformer, so the input list is processed rather than edited
     * here.
     */
    private static ListActionRecord dropUnusedDefs(ListActionRecord list, final TokenSet notUsedDefs) {
        ThinkScriptTransformer transformer = new ThinkScriptTransformer(list) {

            {
                log.configureDebugEnabled(false);
            }

            @Override
            protected Logging getLog() {
                return CodeDependency.log;
            }

            @Override
            public void onDefDeclaration(Token varToken, Token keyword, ActionKey key,
                Double initValue, boolean isEnum, ExpressionStateKey expressionKey) {
                // Declarations of unused defs are not forwarded, so they are not emitted.
                if (notUsedDefs.contains(varToken)) {
                    return;
                }
                super.onDefDeclaration(varToken, keyword, key, initValue, isEnum, expressionKey);
            }

            // True from the start to the end of an unused def's assignment; copy consults it for
            // every record in between.
            boolean skipRecords;

            @Override
            public void beforeAssignment(Token varToken, Token equals, boolean isPartOfDeclaration,
                ActionKey key) {
                if (notUsedDefs.contains(varToken)) {
                    skipRecords = true;
                    return;
                }
                super.beforeAssignment(varToken, equals, isPartOfDeclaration, key);
            }

            @Override
            public void afterAssignment(Token varToken, ActionKey key) {
                // The flag is cleared at the assignment's end so later records are copied again;
                // reaching the end without the start is an error.
                super.afterAssignment(varToken, key);
                if (notUsedDefs.contains(varToken)) {
                    if (!skipRecords) {
                        throw new IllegalStateException("expected to skipRecords for " + varToken);
                    }
                    skipRecords = false;
                }
            }

            @Override
            protected void copy() {
                // While the flag is set every record is dropped, removing the whole assignment
                // body.
                if (!skipRecords) {
                    super.copy();
                } else {
                    if (log.debugEnabled())
                        log.debug("SKIPPING " + currentActionRecord());
                }
            }
        };
        ListActionRecord listNew = transformer.process();
        return listNew;
    }


    /**
     * Argument details for one open call, keyed by parameter name so duplicate names collapse into
     * one entry.
     */
    private static class FunctionCall {
        private final Map<String, FunctionParameter> parameters = new HashMap<String, FunctionParameter>();
        private final String name;

        private FunctionCall(String name) {
            this.name = name;
        }

        public void addParameter(FunctionParameter parameter) {
            parameters.put(parameter.getName(), parameter);
        }

        /**
         * Returns true for zero parameters because the loop never runs.
         */
        public boolean allParametersDefault() {
            for(FunctionParameter parameter: parameters.values()) {
                if (!parameter.isHasDefaultValue()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Counts distinct parameter names, not arguments passed.
         */
        public int getParametersCount() {
            return parameters.size();
        }
    }

    private static class FunctionParameter {
        private final String name;
        private final boolean hasDefaultValue;

        private FunctionParameter(String name, boolean hasDefaultValue) {
            this.name = name;
            this.hasDefaultValue = hasDefaultValue;
        }

        public String getName() {
            return name;
        }

        public boolean isHasDefaultValue() {
            return hasDefaultValue;
        }
    }

    /**
     * Identity of the argument being walked; equality uses the name token's image and the index.
     */
    private static class FunctionStackEntity {
        public final Token functionName;
        public final int index;

        private FunctionStackEntity(Token functionName, int index) {
            this.functionName = functionName;
            this.index = index;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FunctionStackEntity that = (FunctionStackEntity) o;

            if (index != that.index) return false;
            // A null name equals only another null name.
            if (functionName == null) return that.functionName == null;
            return functionName.image.equals(that.functionName.image);
        }

        @Override
        public String toString() {
            return "FunctionStackEntity{" +
                "functionName=" + functionName +
                ", index=" + index +
                '}';
        }
    }
}
