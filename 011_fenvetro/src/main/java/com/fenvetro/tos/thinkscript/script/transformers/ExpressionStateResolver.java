/*
 * Collects, in one pass over the records, the expression state attached to each declared name,
 * assignment, function statement and if statement, so getExpressionState can answer for any key
 * inside them. Declarations must come before their assignments, since beforeAssignment looks up
 * the state by the assigned name. During the same pass beforeFunctionCall resolves the state of
 * the enclosing construct and forces the primary aggregation context on it for certain functions,
 * so that construct must already be registered by then.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;

import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Detects expression state given in any given place within the script
 */
class ExpressionStateResolver extends IContextImpl {
    private static final Logging log = Logging.getLogging(ExpressionStateResolver.class);
    static { log.configureDebugEnabled(false); }

    /** Maps declared name to corresponding expression state */
    private final Map<String, ExpressionStateKey> declaredNameToState = new TreeMap<String, ExpressionStateKey>(String.CASE_INSENSITIVE_ORDER);
    /** Maps assignment to state of corresponding variable */
    private final Map<ActionKey, ExpressionStateKey> assignmentToState = new HashMapWithValidation<>(ActionKey.ASSIGNMENT);
    /** Maps function statement to state to be used */
    private final Map<ActionKey, ExpressionStateKey> functionStatementToState = new HashMapWithValidation<>(ActionKey.FUNCTION_STATEMENT);
    /** Maps if statement to state of the script the statement is inside */
    private final Map<ActionKey, ExpressionStateKey> ifStatementToState = new HashMapWithValidation<>(ActionKey.IF_BRANCH);
    /**
     * Used only by beforeFunctionCall to look up function records by name.
     */
    private final IFunctionProvider functionProvider;

    ExpressionStateResolver(IFunctionProvider functionProvider) {
        this.functionProvider = functionProvider;
    }

    @Override
    public void onDefDeclaration(Token varName, Token keyword, ActionKey key, Double initValue, boolean isEnum, ExpressionStateKey expressionKey) {
        saveDeclarationState(varName, expressionKey);
    }

    @Override
    public void onPlotDeclaration(Token plotToken, Token keyword, ActionKey key, ExpressionStateKey stateKey) {
        saveDeclarationState(plotToken, stateKey);
    }

    @Override
    public void onRecDeclaration(Token rec, Token identifier, Double initValue, Boolean isEnum, ExpressionStateKey stateKey) {
        saveDeclarationState(identifier, stateKey);
    }

    @Override
    public void onStringDeclaration(Token varName, ActionKey key, Boolean isEnum, String value, ExpressionStateKey stateKey) {
        saveDeclarationState(varName, stateKey);
    }

    @Override
    public void onPredefinedConstDeclaration(Token varName, ConstantRecord record, ActionKey key, Token constValue, ExpressionStateKey stateKey) {
        saveDeclarationState(varName, stateKey);
    }

    @Override
    public void onProfileDeclaration(Token identifier, Token keyword, ExpressionStateKey stateKey) {
        saveDeclarationState(identifier, stateKey);
    }

    private void saveDeclarationState(Token varName, ExpressionStateKey stateKey) {
        // A null state is rejected at once, so the name map never holds null from a declaration.
        if(stateKey == null)
            throw new NullPointerException("stateKey");
        // Names are keyed case-insensitively, and a later declaration of the same name replaces
        // the earlier state.
        declaredNameToState.put(varName.image, stateKey);
    }

    // register assignment states
    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        super.beforeAssignment(varName, equals, isPartOfDeclaration, key);
        // An undeclared name gives null here; getExpressionState answers STATE_FOR_INVALID_SCRIPT
        // for an assignment without a stored state.
        ExpressionStateKey stateKey = declaredNameToState.get(varName.image);
        assignmentToState.put(key, stateKey);
    }

    @Override
    public void beforeFunctionStatement(ActionKey key, ExpressionStateKey stateKey) {
        functionStatementToState.put(key, stateKey);
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        ExpressionStateKey expressionState = getExpressionState(key);
        FunctionImpl function = functionProvider.getFunctionRecordIfExists(functionNameToken);
        // Either the getSimpleSymbolPlot method or the function's own shouldForcePrimaryContext
        // flag triggers the forced context.
        if(function != null && (function.getJavaMethodName().equals("getSimpleSymbolPlot") || function.shouldForcePrimaryContext())) {
            // The state object is changed in place, so every key resolving to it, such as other
            // parts of the same assignment, sees the primary context.
            expressionState.setPredefinedContext(ExpressionState.AggregationContext.PRIMARY);
        }
    }

    @Override
    public void beforeIfStatement(ActionKey key, Token tok, boolean isCached, ActionKey trueSectionKey, ActionKey falseSectionKey, @NotNull ExpressionStateKey stateKey) {
        // Stored under the parent of the if statement key; getExpressionState finds it through the
        // parent of the condition key, so both must share that IF_BRANCH parent.
        ifStatementToState.put(key.getParent(), stateKey);
    }

    public static ExpressionStateResolver process(IFunctionProvider functionProvider, ListActionRecord list) {
        final ExpressionStateResolver resolver = new ExpressionStateResolver(functionProvider);
        Context.processRecords(resolver, list);
        return resolver;
    }

    @NotNull
    public ExpressionStateKey getExpressionState(ActionKey key) {
        // The checks run in a fixed order, assignment, then function statement, then if condition,
        // so an enclosing assignment wins whichever key is nearer; a key under none of them throws
        // IllegalStateException.
        ActionKey assignment = key.upTo(ActionKey.Type.BEFORE_ASSIGNMENT);
        if(assignment != null) {
            ExpressionStateKey result = assignmentToState.get(assignment);
            return result == null ? ExpressionStateKey.STATE_FOR_INVALID_SCRIPT : result;
        }
        ActionKey functionStatement = key.upTo(ActionKey.Type.FUNCTION_STATEMENT);
        if(functionStatement != null)
            return functionStatementToState.get(functionStatement);
        ActionKey ifCondition = key.upTo(ActionKey.Type.IF_BRANCH_CONDITION);
        if(ifCondition != null) {
            return ifStatementToState.get(ifCondition.getParent());
        }
        throw new IllegalStateException("for " + key);
    }
}
