/*
 * Scans a script's action records once and decides, for each assigned variable, whether its
 * right-hand side is exactly one call to a supported price function. The result is a
 * case-insensitive map from variable name to that function's name token. Each first assignment
 * starts as a candidate with a null value, and the first supported call fills in the token. A
 * second call, an indexer, a non-default parameter, a number, a constant, a variable read, a unary
 * or an operation inside that assignment removes the candidate. Callbacks find the enclosing
 * assignment with upTo(BEFORE_ASSIGNMENT), so beforeAssignment must already have recorded it.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Finds variables whose value is a simple price function call, mapping each to that function's token.
 */
public class InlineSimplePriceReferencingFinder extends IContextImpl {
    /**
     * The last result, published only in test mode.
     */
    public static Map<String, Token> resultForTest;

    /**
     * Candidate variables. A null value means no supported call has been seen yet, and such
     * entries stay in the returned map.
     */
    private final Map<String, Token> priceFunctionByVariable = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Every name ever assigned, compared case-insensitively, used to detect a second assignment to
     * the same variable.
     */
    private final Set<String> tokens = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final ListActionRecord list;
    private final IFunctionProvider functions;

    public InlineSimplePriceReferencingFinder(ListActionRecord list, IFunctionProvider functions) {
        this.list = list;
        this.functions = functions;
    }

    public Map<String, Token> process() {
        Context.processRecords(this, list);
        if (UnitTestState.testMode)
            resultForTest = priceFunctionByVariable;
        return priceFunctionByVariable;
    }

    /**
     * Maps each assignment key to the assigned variable name, so events deep inside an expression
     * can be charged to their assignment.
     */
    private final Map<ActionKey, String> tokenByAssignment = new HashMapWithValidation<>(ActionKey.ASSIGNMENT);

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        String variable = varName.image;
        tokenByAssignment.put(key, variable);
        // Assigning the same name twice (x and X count as one) rules the variable out for good.
        // The name stays in tokens, so any later assignment also keeps it out of the map.
        if (!tokens.add(variable)) {
            priceFunctionByVariable.remove(variable);
            return;
        }
        priceFunctionByVariable.put(variable, null);
    }

    @Override
    public void beforeFunctionIndexer(Token functionToken, ActionKey key) {
        // An indexer on a known function inside an assignment disqualifies that assignment's
        // variable.
        ActionKey assignment = key.upTo(ActionKey.Type.BEFORE_ASSIGNMENT);
        FunctionImpl function = functions.getFunctionRecordIfExists(functionToken);
        if (assignment == null || function == null)
            return;
        String variable = tokenByAssignment.get(assignment);
        assert variable != null;
        priceFunctionByVariable.remove(variable);
    }

    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        notPlainPriceVariable(key);
    }

    @Override
    public void onConstReference(Token clzz, Token dot, Token aConst, ActionKey key) {
        notPlainPriceVariable(key);
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        notPlainPriceVariable(key);
    }

    @Override
    public void beforeUnary(Token token, IContext.Unary unary, ActionKey key) {
        notPlainPriceVariable(key);
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        ActionKey assignment = key.upTo(ActionKey.Type.BEFORE_ASSIGNMENT);
        // Calls outside any assignment, or to functions the provider has no record for, are
        // ignored here.
        FunctionImpl function = functions.getFunctionRecordIfExists(functionNameToken);
        if (assignment == null || function == null)
            return;
        String variable = tokenByAssignment.get(assignment);
        assert variable != null;
        if (isSupportedFunction(function) && priceFunctionByVariable.containsKey(variable)) {
            // Example: the first supported call replaces the null placeholder with its token. A
            // second supported call in the same assignment finds a non-null value and removes the
            // variable.
            if (priceFunctionByVariable.get(variable) == null)
                priceFunctionByVariable.put(variable, functionNameToken);
            else
                priceFunctionByVariable.remove(variable);
        } else
            priceFunctionByVariable.remove(variable);
    }

    /**
     * Accepts price-value functions other than BID and ASK, comparing the script method name
     * case-insensitively.
     */
    private static boolean isSupportedFunction(FunctionImpl function) {
        return function.isPriceValue() &&
                !function.getScriptMethodName().equalsIgnoreCase(FundamentalType.BID.name()) &&
                !function.getScriptMethodName().equalsIgnoreCase(FundamentalType.ASK.name());

    }

    @Override
    public void beforeFunctionParameter(Token functionName, int index, Token comma, Token parameterName, Token secondElement, Token assign, ActionKey key, boolean hasDefaultValue) {
        ActionKey assignment = key.upTo(ActionKey.Type.BEFORE_ASSIGNMENT);
        FunctionImpl function = functions.getFunctionRecordIfExists(functionName);
        // Parameters flagged hasDefaultValue are tolerated. Any other parameter of a known
        // function disqualifies the variable.
        if (assignment == null || function == null || hasDefaultValue)
            return;
        String variable = tokenByAssignment.get(assignment);
        assert variable != null;
        priceFunctionByVariable.remove(variable);
    }

    @Override
    public void preOperation(ActionKey key, IContext.Operator operator, Token... tokens) {
        notPlainPriceVariable(key);
    }

    /**
     * Shared by every operand-like callback: it removes the enclosing assignment's variable, and
     * does nothing when there is no enclosing assignment.
     */
    private void notPlainPriceVariable(ActionKey key) {
        ActionKey assignment = key.upTo(ActionKey.Type.BEFORE_ASSIGNMENT);
        if (assignment == null)
            return;
        String variable = tokenByAssignment.get(assignment);
        assert variable != null;
        priceFunctionByVariable.remove(variable);
    }
}
