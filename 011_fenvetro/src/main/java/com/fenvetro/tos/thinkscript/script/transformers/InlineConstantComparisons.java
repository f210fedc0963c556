/*
 * Folds a comparison of two numeric literals, such as 3 < 5, into a single number record, using
 * two passes over the records. The static transfor runs a collecting pass that lists every logic
 * expression and keeps its first two numbers. It strikes out any expression that also holds a
 * variable, function call, unary, tuple or third number. Only expressions containing a basic
 * comparison survive, and if none do the input list is returned as is. Otherwise a second pass
 * suppresses the records of each surviving expression and, at its operation end, inserts the
 * computed result keyed to the logic expression.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.Map;
import java.util.Set;

/**
 * Inline constant expressions instead of evaluating: simplify comparisons of two numeric constants into
 * a constant value
 */
public class InlineConstantComparisons extends ThinkScriptTransformer {
    private static final Logging log = Logging.getLogging(InlineConstantComparisons.class);

    /**
     * Restricts the validating collections built in transfor to EXPR_LOGIC keys; each key stored
     * in them is the nearest logic-expression ancestor of some record.
     */
    private static final ElementConstraint<ActionKey> LOGIC = new ElementConstraint<ActionKey>() {
        @Override
        public boolean isAcceptable(ActionKey element) {
            return element.getType() == ActionKey.Type.EXPR_LOGIC;
        }
    };

    static {
        log.configureDebugEnabled(false);
    }

    /*
     * test field, it's assigned only in unit test mode
     */
    public static String unitTestLastInlining;

    /**
     * Logic-expression keys to fold: those that passed the collecting pass and contain a basic
     * comparison.
     */
    private final Set<ActionKey> constantComparisons;
    /**
     * First number literal met inside each logic expression during the collecting pass.
     */
    private final Map<ActionKey, Double> firstNumber;
    /**
     * Second number literal; a third one removes the expression from constantComparisons instead.
     */
    private final Map<ActionKey, Double> secondNumber;

    private InlineConstantComparisons(ListActionRecord source,
                                      Set<ActionKey> constantComparisons,
                                      Map<ActionKey, Double> firstNumber,
                                      Map<ActionKey, Double> secondNumber) {
        super(source);
        this.constantComparisons = constantComparisons;
        this.firstNumber = firstNumber;
        this.secondNumber = secondNumber;
    }

    @Override
    public void beforeOperation(ActionKey key) {
        // Records of an expression being folded are swallowed here and in onNumber and
        // preOperation, so neither the operands nor the operator is copied; only afterOperation
        // emits the replacement.
        if (!replacing(key)) {
            super.beforeOperation(key);
        }
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        if (!replacing(key)) {
            super.onNumber(token, value, key);
        }
    }

    @Override
    public void preOperation(ActionKey key, IContext.Operator operator, Token... tokens) {
        if (!replacing(key)) {
            super.preOperation(key, operator, tokens);
        }
    }

    /**
     * Maps each of the six basic comparison operators to the matching InternalFunctions test on
     * the two operands; any other operator throws IllegalStateException.
     */
    private static double getConstantValue(IContext.Operator operator, Double first, Double second) {
        double constantValue;
        switch (operator) {
            case Equals:
                constantValue = InternalFunctions.isEq(first, second);
                break;
            case Less:
                constantValue = InternalFunctions.isL(first, second);
                break;
            case More:
                constantValue = InternalFunctions.isG(first, second);
                break;
            case LessOrEquals:
                constantValue = InternalFunctions.isLE(first, second);
                break;
            case MoreOrEquals:
                constantValue = InternalFunctions.isGE(first, second);
                break;
            case NotEquals:
                constantValue = InternalFunctions.isNE(first, second);
                break;
            default:
                throw new IllegalStateException("unmatched basic comparison operator?");
        }
        return constantValue;
    }

    @Override
    public void afterOperation(ActionKey op_key, Token token, IContext.Operator operator) {
        if (replacing(op_key)) {
            // The operation key is lifted to its enclosing logic expression, which is the key that
            // both operand maps and the inserted number use.
            ActionKey key = op_key.upTo(ActionKey.Type.EXPR_LOGIC);
            assert LOGIC.isAcceptable(key) : key.toString();
            Double first = firstNumber.get(key);
            Double second = secondNumber.get(key);
            assert first != null && second != null;
            if (UnitTestState.testMode) {
                // For 3 < 5 this records "3.0Less5.0", since Double values print with a decimal
                // point and the operator contributes its enum name.
                unitTestLastInlining = first + operator.name() + second;
            }
            double constantValue = getConstantValue(operator, first, second);
            // The number takes the logic expression's key, so it stands in place of the whole
            // comparison.
            insertActionRecord(ActionRecord.createNumber(constantValue, key));
        } else {
            super.afterOperation(op_key, token, operator);
        }
    }

    private boolean replacing(ActionKey key) {
        // A key with no logic-expression ancestor is never folded, and an expression that has a
        // comparison but fewer than two number literals is left alone.
        key = key.upTo(ActionKey.Type.EXPR_LOGIC);
        if (key == null) {
            return false;
        } else {
            return constantComparisons.contains(key) && firstNumber.containsKey(key) && secondNumber.containsKey(key);
        }
    }

    public static ListActionRecord transfor(ListActionRecord code) {
        if (log.debugEnabled()) {
            log.debug("transform " + code.size());
        }
        // These collections are filled as side effects of the anonymous handler below;
        // constantComparisons starts with every logic expression and is only narrowed afterwards.
        Set<ActionKey> constantComparisons = new HashSetWithValidation<ActionKey>(LOGIC);
        Map<ActionKey, Double> firstNumber = new HashMapWithValidation<ActionKey, Double>(LOGIC);
        Map<ActionKey, Double> secondNumber = new HashMapWithValidation<ActionKey, Double>(LOGIC);
        final Set<ActionKey> comparisonOperations = new HashSetWithValidation<ActionKey>(LOGIC);
        Context.processRecords(new IContextImpl() {
            @Override
            public void beforeOperation(ActionKey key) {
                if (key.getType() == ActionKey.Type.EXPR_LOGIC) {
                    constantComparisons.add(key);
                }
            }

            @Override
            public void onVariableAccess(Token variableToken, ActionKey key) {
                ActionKey logicKey = key.upTo(ActionKey.Type.EXPR_LOGIC);
                if (logicKey == null) {
                    return;
                }
                // A variable anywhere inside makes the expression non-constant; function calls,
                // unaries and tuples below are handled the same way.
                constantComparisons.remove(logicKey);
            }

            @Override
            public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken,
                                           Token referencingKeyword,
                                           Token leftBracket,
                                           ActionKey key, boolean functionStatement) {
                ActionKey logicKey = key.upTo(ActionKey.Type.EXPR_LOGIC);
                if (logicKey == null) {
                    return;
                }
                constantComparisons.remove(logicKey);
            }

            @Override
            public void beforeUnary(Token token, IContext.Unary unary, ActionKey key) {
                ActionKey logicKey = key.upTo(ActionKey.Type.EXPR_LOGIC);
                if (logicKey == null) {
                    return;
                }
                constantComparisons.remove(logicKey);
            }

            @Override
            public void preOperation(ActionKey key, IContext.Operator operator, Token... tokens) {
                // Other operators do not mark the expression, and an expression without a basic
                // comparison is dropped by the retainAll after the pass.
                if (!operator.isBasicComparison()) {
                    return;
                }
                ActionKey logicKey = key.upTo(ActionKey.Type.EXPR_LOGIC);
                if (logicKey == null) {
                    return;
                }
                comparisonOperations.add(logicKey);
            }

            @Override
            public void beforeTuple(Token leftBracket, ActionKey key) {
                ActionKey logicKey = key.upTo(ActionKey.Type.EXPR_LOGIC);
                if (logicKey == null) {
                    return;
                }
                constantComparisons.remove(logicKey);
            }

            @Override
            public void onNumber(Token token, double value, ActionKey key) {
                ActionKey logicKey = key.upTo(ActionKey.Type.EXPR_LOGIC);
                if (logicKey == null) {
                    return;
                }
                // Numbers are taken in record order: for 3 < 5, 3 becomes the first and 5 the
                // second, while a third number under the same logic expression disqualifies it.
                if (!firstNumber.containsKey(logicKey)) {
                    firstNumber.put(logicKey, value);
                } else if (!secondNumber.containsKey(logicKey)) {
                    secondNumber.put(logicKey, value);
                } else {
                    constantComparisons.remove(logicKey);
                }
            }
        }, code);
        // Keeps only candidates that contain a basic comparison; the number maps are not pruned,
        // but replacing checks constantComparisons first.
        constantComparisons.retainAll(comparisonOperations);
        if (UnitTestState.testMode) {
            // Cleared on every call, so a test sees null when nothing was folded.
            unitTestLastInlining = null;
        }
        if (constantComparisons.isEmpty()) {
            // With nothing to fold, the same list instance is returned and no second pass runs.
            return code;
        }
        InlineConstantComparisons inliner = new InlineConstantComparisons(code, constantComparisons, firstNumber,
            secondNumber);
        return inliner.process();
    }

}
