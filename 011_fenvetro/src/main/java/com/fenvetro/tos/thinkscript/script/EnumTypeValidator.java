/*
 * Checks that enum-typed variables in a script's action records are only assigned, compared and
 * combined with values of the same enum. The enum state comes from EnumProcessor at construction,
 * and process then feeds the records through the callback methods in traversal order. Two stacks
 * carry the state. expectedType gets one entry per assignment, parameter, indexer or if, holding
 * the assigned enum variable or null. getType holds the type of each finished sub-expression: an
 * enum token, or null for anything else. After-callbacks pop what their before-callbacks and child
 * expressions pushed, and mismatches go to the error list.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.EnumState;
import com.fenvetro.tos.thinkscript.data.EnumValues;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.TypeCastException;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.transformers.LogStack;
import com.fenvetro.tos.thinkscript.script.util.ActionKeyTypeElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.util.IntHashMap;

import java.util.Map;
import java.util.Stack;

public class EnumTypeValidator extends IContextImpl {
    private static final String DIFFERENT_TYPES_FROM_LEFT_AND_RIGHT = LocalizerHook.getString_u(
        "toschart.thinkscript.script.EnumTypeValidator.DifferentTypesFromLeftAndRight",
        "Different types from left and right of assignment sign");

    private static final String COULD_NOT_COMPARE_ENUM_WITH_VALUE = LocalizerHook.getString_u(
        "toschart.thinkscript.script.EnumTypeValidator.CouldNotCompareEnumWithValue",
        "You could not compare this enum variable with this value");

    private static final String NO_OPERATION_WITH_ENUM_ARGUMENTS = LocalizerHook.getString_u(
        "toschart.thinkscript.script.EnumTypeValidator.NoOperationWithEnumArguments",
        "You could not use any operation(except == and != ) with arguments of enum types");

    private static final String NO_UNARY_OPERATION = LocalizerHook.getString_u(
        "toschart.thinkscript.script.EnumTypeValidator.NoUnaryOperation",
        "You could not use unary operation in the right side of the enum assignment");

    /**
     * Innermost context's expected enum. It holds the enum variable token while the right side of
     * a non-declaration assignment to an enum variable is visited, and null otherwise. Unary and
     * non-comparison operators consult its top.
     */
    private final Stack<Token> expectedType = new LogStack<>("EXPECTED");
    /**
     * Types of evaluated sub-expressions. Enum variable accesses and enum constant references push
     * the token naming the enum. Numbers, function calls, folds and operation results push null.
     * Types are compared by image, ignoring case.
     */
    private final Stack<Token> getType = new LogStack<>("GET");

    private final EnumState enumState;
    private final ListScriptingException errors;

    /**
     * Per function call, keyed by its BEFORE_FUNCTION_CALL action key, holds the type popped for
     * each parameter index; the map checks its keys with an ActionKeyTypeElementConstraint for
     * that key type.
     */
    private final Map<ActionKey, IntHashMap<Token>> parameterTypes =
        new HashMapWithValidation<ActionKey, IntHashMap<Token>>(
            new ActionKeyTypeElementConstraint(ActionKey.Type.BEFORE_FUNCTION_CALL));

    /**
     * The enum state must exist before traversal starts, because every callback looks variables up
     * in it; EnumProcessor shares the same error list.
     */
    private EnumTypeValidator(ListScriptingException errors, ListActionRecord source) {
        this.errors = errors;
        enumState = EnumProcessor.process(errors, source).getEnums();
    }

    @Override
    public void beforeUnary(Token token, IContext.Unary unary, ActionKey childKey) {
        super.beforeUnary(token, unary, childKey);
        // Any unary operation inside the right side of an enum assignment is rejected, and the
        // error points at the assigned variable.
        if (expectedType.peek() != null)
            putError(new TypeCastException(NO_UNARY_OPERATION), expectedType.peek());
    }


    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey childKey) {
        super.beforeAssignment(varName, equals, isPartOfDeclaration, childKey);
        // Declarations push null, so only later re-assignments of an enum variable are checked. A
        // push happens on every path, so afterAssignment can always pop one entry.
        if (enumState.getCasesByVariableName(varName) != null && !isPartOfDeclaration)
            expectedType.push(varName);
        else
            expectedType.push(null);
    }

    @Override
    public void afterAssignment(Token varToken, ActionKey key) {
        super.afterAssignment(varToken, key);
        // The right side's type is on getType, and the entry from beforeAssignment is on
        // expectedType. Example: x = y with x an enum and y not gives actual null and an error,
        // while x = x.A gives actual image x, equal to expected, and no error.
        Token actual = getType.pop();
        Token expected = expectedType.pop();
        if (enumState.getCasesByVariableName(varToken) != null)
            if (expected != null && (actual == null || !expected.image.equalsIgnoreCase(actual.image))) {
                putError(new TypeCastException(DIFFERENT_TYPES_FROM_LEFT_AND_RIGHT), expected);
            }
    }

    @Override
    public void afterFolding(ActionKey key, Token index, Token accumulator) {
        super.afterFolding(key, index, accumulator);
        // Fold results are treated as non-enum values.
        getType.push(null);
    }

    @Override
    public void afterFunctionCall(Token functionNameToken,
                                  int parametersCount,
                                  Token rightRoundBracketToken,
                                  Token dotNearFunctionName,
                                  Token plotToken,
                                  ActionKey key,
                                  boolean isStatement) {
        super.afterFunctionCall(functionNameToken, parametersCount, rightRoundBracketToken, dotNearFunctionName, plotToken, key, isStatement);
        // Function call results count as non-enum, so assigning one to an enum variable is
        // reported as an error.
        getType.push(null);
    }

    @Override
    public void afterIfExpression(ActionKey key) {
        super.afterIfExpression(key);
        // Branch results sit on top, the else value above the then value, and the third pop
        // discards the entry below them, if any. The result keeps the enum token only when both
        // branches are the same enum: if c then m.A else m.B yields m, while mixing m.A with a
        // number yields null.
        Token first = getType.pop();
        Token second = getType.pop();
        getTypePop();
        if (first != null && second != null) {
            if (first.image.equalsIgnoreCase(second.image)) {
                getType.push(first);
                return;
            }
            getType.push(null);
            return;
        }
        getType.push(null);
    }

    @Override
    public void afterFunctionParameter(Token functionName, int index, Token parameterName, ActionKey key) {
        super.afterFunctionParameter(functionName, index, parameterName, key);
        // Balances the push from beforeFunctionParameter.
        expectedType.pop();
        // Types are recorded only when the parameter lies inside a function call; otherwise the
        // popped type is dropped.
        ActionKey parentKey = key.upTo(ActionKey.Type.BEFORE_FUNCTION_CALL);
        Token parameterType = getTypePop();
        if (parentKey != null) {
            IntHashMap<Token> data = parameterTypes.get(parentKey);
            // Creates the per-call map lazily; a repeated index overwrites the earlier type.
            if (data == null) {
                data = new IntHashMap<>();
                parameterTypes.put(parentKey, data);
            }
            data.put(index, parameterType);
        }
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        super.onNumber(token, value, key);
        // Numbers are non-enum, so m == 1 with m an enum is reported by afterOperation.
        getType.push(null);
    }

    @Override
    public void afterReferenceIndexer(Token scriptToken, boolean withIndexer, ActionKey key) {
        super.afterReferenceIndexer(scriptToken, withIndexer, key);
        // With an indexer, its expected entry and the index expression's type are dropped, so the
        // index's type does not reach the enclosing expression.
        if (withIndexer) {
            expectedType.pop();
            getTypePop();
        }
    }

    @Override
    public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey key, Token indexer_end) {
        super.afterFunctionIndexer(func, withIndexer, key, indexer_end);
        // Same handling as afterReferenceIndexer: only an actual indexer pops its context and
        // type.
        if (withIndexer) {
            expectedType.pop();
            getTypePop();
        }
    }

    /**
     * Pops a type but returns null on an empty stack, so a missing entry reads the same as a
     * non-enum value.
     */
    public Token getTypePop() {
        if (getType.isEmpty()) {
            return null;
        }
        return getType.pop();
    }


    private void putError(ScriptingException e, Token... token) {
        errors.putError(e, token);
    }

    @Override
    public void beforeVariableIndexer(Token variableToken, ActionKey key) {
        super.beforeVariableIndexer(variableToken, key);
        // Pushes a neutral context, so operators in the index expression are not judged against an
        // outer enum assignment.
        expectedType.push(null);
    }


    @Override
    public void beforeReferenceIndexer(Token scriptToken, ActionKey key) {
        super.beforeReferenceIndexer(scriptToken, key);
        // Neutral context for the indexer, as in beforeVariableIndexer.
        expectedType.push(null);
    }

    @Override
    public void beforeFunctionIndexer(Token functionToken, ActionKey key) {
        super.beforeFunctionIndexer(functionToken, key);
        expectedType.push(null);
    }

    @Override
    public void beforeIfStatement(ActionKey key, Token tok, boolean isCached, ActionKey trueSectionKey,
                                  ActionKey falseSectionKey, ExpressionStateKey stateKey) {
        super.beforeIfStatement(key, tok, isCached, trueSectionKey, falseSectionKey, stateKey);
        // Neutral context for the condition, so enum operators inside it are not checked as part
        // of an assignment.
        expectedType.push(null);
    }

    @Override
    public void afterIfStatementThen(final ActionKey key, final Token then, Token to) {
        super.afterIfStatementThen(key, then, to);
        // Drops the condition's context and type once the condition is done.
        expectedType.pop();
        getTypePop();
    }

    @Override
    public void beforeIfExpression(Token ifToken, ActionKey key) {
        super.beforeIfExpression(ifToken, key);
        expectedType.push(null);
    }

    @Override
    public void afterIfExpressionThen(Token then, ActionKey key) {
        super.afterIfExpressionThen(then, key);
        // Only the context is popped here; the condition's type stays on getType until
        // afterIfExpression discards it.
        expectedType.pop();
    }

    @Override
    public void afterOperation(ActionKey key, Token token, IContext.Operator operator) {
        super.afterOperation(key, token, operator);
        // With fewer than two types available, the method returns without reporting or pushing
        // anything.
        if (getType.isEmpty()) return;
        Token second = getType.pop();
        if (getType.isEmpty()) return;
        Token first = getType.pop();
        switch (operator) {
            case Equals:
            case NotEquals:
                // Equality passes when both sides are the same enum (name compared ignoring case)
                // or both are non-enum. For example, m == m.A passes, while m == 3 fails with
                // first = m and second = null.
                if (!((second != null && first != null && first.image.equalsIgnoreCase(second.image)) || (second == null && first == null))) {
                    putError(new TypeCastException(COULD_NOT_COMPARE_ENUM_WITH_VALUE), second, first);
                }
                break;
            default:
                // Other operators are rejected only when both operands are enum and an enum
                // assignment is the innermost context, as on the right side of m = m.A + m.B.
                if (second != null && first != null && expectedType.peek() != null)
                    putError(new TypeCastException(NO_OPERATION_WITH_ENUM_ARGUMENTS), second, first);
        }
        // Any operation result, including a comparison, is non-enum.
        getType.push(null);
    }

    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        super.onVariableAccess(variableToken, key);
        // A variable with enum cases yields its own token as the type.
        if (enumState.getCasesByVariableName(variableToken) != null)
            getType.push(variableToken);
        else
            getType.push(null);
    }

    @Override
    public void beforeFunctionParameter(Token functionName,
                                        int index,
                                        Token comma,
                                        Token parameterName,
                                        Token secondElement,
                                        Token assign,
                                        ActionKey key,
                                        boolean hasDefaultValue) {
        super.beforeFunctionParameter(functionName, index, comma, parameterName, secondElement, assign, key, hasDefaultValue);
        // Neutral context, so a parameter's expression is not checked against an outer enum
        // assignment.
        expectedType.push(null);
    }

    @Override
    public void onConstReference(Token clzz, Token dot, Token aConst, ActionKey key) {
        super.onConstReference(clzz, dot, aConst, key);
        // A constant reference such as m.A has the type of m when m is a known enum; other
        // qualified constants are non-enum.
        EnumValues values = enumState.getCasesByVariableName(clzz);
        if (values == null)
            getType.push(null);
        else
            getType.push(clzz);
    }

    @Override
    public void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token indexer_end) {
        super.afterVariableIndexer(variableToken, withIndexer, key, indexer_end);
        if (withIndexer) {
            expectedType.pop();
            getTypePop();
        }
    }

    public static void process(final ListScriptingException errors, final ListActionRecord source) {
        // Construction collects the enums, and processRecords then drives the callbacks over the
        // same records.
        EnumTypeValidator validator = new EnumTypeValidator(errors, source);
        Context.processRecords(validator, source);
    }


}
