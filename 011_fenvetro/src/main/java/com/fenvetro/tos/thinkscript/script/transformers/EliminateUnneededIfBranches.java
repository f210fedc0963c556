/*
 * Removes if statements whose condition is a known constant, keeping only the selected branch.
 * transfor scans the code with a PlainExpressionFinder, collecting if statements and the constant
 * values of their conditions, both keyed by the if key's parent. It then keeps only the values
 * that belong to if statements. A processing pass then marks the if key and the branch that is not
 * taken in eliminateBranches. It drops the closing records of those ifs, and copy() discards every
 * record that lies under a marked branch.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Removes if statements with a constant condition, keeping only the branch
 * that is selected by the condition value.
 */
public class EliminateUnneededIfBranches extends ThinkScriptTransformer {
    private static final Logging log = Logging.getLogging(EliminateUnneededIfBranches.class);

    /**
     * Cleared by transfor in test mode.
     */
    public static String unitTestConstantCondition;
    /**
     * Number of eliminated if statements, counted in test mode.
     */
    public static int unitTestEliminatedCounter;

    private static final Set<ActionKey.Type> BRANCH_TYPES = EnumSet.of(
            ActionKey.Type.IF_BRANCH_TRUE,
            ActionKey.Type.IF_BRANCH_FALSE,
            ActionKey.Type.IF_BRANCH_CONDITION
    );

    private static final ElementConstraint<ActionKey> BRANCH_CONSTRAINT = new ElementConstraint<ActionKey>() {
        @Override
        public boolean isAcceptable(ActionKey element) {
            return BRANCH_TYPES.contains(element.getType());
        }
    };

    /**
     * Constant condition values, keyed by the parent key of the if statement.
     */
    private final Map<ActionKey, Double> constantCondition;
    /**
     * Branch keys whose records copy() drops. They are filled in by beforeIfStatement before the
     * branch contents are copied.
     */
    private final Set<ActionKey> eliminateBranches = new HashSetWithValidation<ActionKey>(BRANCH_CONSTRAINT);

    private EliminateUnneededIfBranches(ListActionRecord source, Map<ActionKey, Double> constantCondition) {
        super(source);
        log.configureDebugEnabled(false);
        this.constantCondition = constantCondition;
        if (log.debugEnabled())
            log.debug("With constant condition: " + constantCondition);
    }

    @Override
    public void beforeIfStatement(ActionKey key, Token tok, boolean copy, ActionKey thenKey, ActionKey elseKey, ExpressionStateKey expressionStateKey) {
        // The lookup uses the parent, which is the key that getInterestingParent produced during
        // the scan.
        Double v = constantCondition.get(key.getParent());
        if (v == null) {
            super.beforeIfStatement(key, tok, copy, thenKey, elseKey, expressionStateKey);
            return;
        }
        if (UnitTestState.testMode)
            unitTestEliminatedCounter++;
        // The if key itself is marked along with the branch that is not taken: when
        // double2boolean(v) is true the else branch is dropped, otherwise the then branch is
        // dropped.
        needToEliminate(key);
        if (InternalFunctions.double2boolean(v)) {
            needToEliminate(elseKey);
        } else {
            needToEliminate(thenKey);
        }
    }

    private void needToEliminate(ActionKey key) {
        eliminateBranches.add(key);
        if (log.debugEnabled())
            log.debug("need to eliminate: " + key);
    }

    @Override
    public void afterIfStatementThen(ActionKey key, Token tok1, Token tok2) {
        // The closing records of a constant if are dropped, just as its opening record was.
        if (!constantCondition.containsKey(key.getParent()))
            super.afterIfStatementThen(key, tok1, tok2);
    }

    @Override
    public void afterIfStatementElse(ActionKey key, Token tok1, Token tok2, Token tok3) {
        if (!constantCondition.containsKey(key.getParent()))
            super.afterIfStatementElse(key, tok1, tok2, tok3);
    }

    @Override
    public void afterIfStatement(ActionKey key, Token tok) {
        // Here the key itself is looked up, not its parent as in the two methods above.
        if (!constantCondition.containsKey(key))
            super.afterIfStatement(key, tok);
    }

    /**
     * Drops the record if it lies inside an eliminated branch, checking every enclosing branch.
     */
    @Override
    protected void copy() {
        ActionRecord ar = currentActionRecord();
        // Walks outward one enclosing branch at a time. For example, a record in the then branch
        // of a normal if that is nested in an eliminated else branch first finds the inner then
        // branch, which is not marked. It then moves to that branch's parent, where upTo finds the
        // marked else branch, so the record is dropped.
        for (ActionKey key = ar.getKey();;) {
            ActionKey branchKey = key == null ? null : key.upTo(BRANCH_TYPES);
            if (branchKey != null && eliminateBranches.contains(branchKey)) {
                if (log.debugEnabled())
                    log.debug("Dropping out by " + branchKey + ":" + ar);
                return;
            }
            key = branchKey == null ? null : branchKey.getParent();
            if (key == null)
                break;
        }
        if (log.debugEnabled())
            log.debug("Keeping: " + ar);
        // Reached only when no enclosing branch is marked.
        doAdd(ar);
    }

    public static ListActionRecord transfor(ListActionRecord code) {
        // Collect the if statements and the constant values of their conditions
        Set<ActionKey> constantIfConditions = new HashSetWithValidation<ActionKey>(ActionKey.IF_BRANCH);
        Map<ActionKey, Double> constantCondition = new HashMapWithValidation<ActionKey, Double>(ActionKey.IF_BRANCH);
        Context.processRecords(new PlainExpressionFinder(constantIfConditions, constantCondition) {
            @Override
            public void beforeIfStatement(ActionKey key, Token tok, boolean copy, ActionKey thenKey, ActionKey elseKey, ExpressionStateKey stateKey) {
                // Registers the if statement under its parent key, the same key that the condition
                // values use.
                plainExpressions.add(key.getParent());
            }

            @Override
            public ActionKey getInterestingParent(ActionKey key) {
                // Maps any key inside a condition to the parent of that condition's
                // IF_BRANCH_CONDITION ancestor. Keys outside any condition give null.
                key = key.upTo(ActionKey.Type.IF_BRANCH_CONDITION);
                return key == null ? null : key.getParent();
            }
        }, code);

        if (UnitTestState.testMode)
            unitTestConstantCondition = null;

        // Discards any constant value that is not keyed by a registered if statement.
        constantCondition.keySet().retainAll(constantIfConditions);
        // With no constant conditions the same list instance is returned unchanged.
        if (constantCondition.isEmpty())
            return code;
        return new EliminateUnneededIfBranches(code, constantCondition).process();
    }

}
