/*
 * Replaces each read of a def that is assigned exactly once with a constant plain expression by
 * that number, and drops the indexer of each replaced read. The static transform makes a
 * collecting pass with a PlainExpressionFinder subclass. It tracks each def name's first
 * assignment, cancels that assignment on any later one, and maps the name to its constant value
 * once the assignment ends. If the finder confirms no constant value, the input list is returned
 * as is. Otherwise an instance walks the records again, swapping accesses for numbers and skipping
 * records nested in a swapped access.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * If a def is assigned only once and that assignment is a plain expression with a constant value,
 * accesses to the def are replaced with that constant value (indexers of such accesses are dropped).
 * Script may still contain dead def declarations that are not used anywhere, but this is fine
 */

public class InlineConstantDefs extends ThinkScriptTransformer {
    private static final Logging log = Logging.getLogging(InlineConstantDefs.class);

    static {
        log.configureDebugEnabled(false);
    }

    public static Set<ActionKey> unitTestconstantDefs;
    public static Map<ActionKey,Double> unitTestConstantDefValues;
    public static Map<String,Double>unitTestValueByToken;

    /**
     * Constant per def name, compared without regard to case; a name mapped to null is treated as
     * not constant.
     */
    private final Map<String,Double> valueByToken;

    /**
     * Variable-access keys already replaced by a number; records under any of them are dropped.
     */
    private final Set<ActionKey> eliminateIndexers = new HashSetWithValidation<ActionKey> (ActionKey.VARIABLE_ACCESS_KEY);

    private InlineConstantDefs(ListActionRecord code, Map<String, Double> valueByToken) {
        super(code);
        this.valueByToken = valueByToken;
        if (log.debugEnabled()) {
            log.debug("valueByToken=" + valueByToken);
        }
    }

    @Override
    public void onVariableAccess(Token identifier, ActionKey key) {
        // Checked first, so a read inside a dropped indexer, even of a constant def, emits nothing
        // and adds no key.
        if (needToDrop(key)) {
            // it's somewhere within the indexer of an inlined variable access, which is dropped
            return;
        }
        Double constantValue = valueByToken.get(identifier.image);
        if (constantValue != null) {
            // The number takes the access's parent key and stands for the whole access: for def X
            // = 5 and a later x[1], the read becomes 5 and the [1] is dropped through
            // eliminateIndexers.
            insertActionRecord(ActionRecord.createNumber(constantValue, key.getParent()));
            eliminateIndexers.add(key);
            if (log.debugEnabled()) {
                log.debug("Replacing " + identifier + " with " + constantValue);
            }
        } else {
            super.onVariableAccess(identifier, key);
        }
    }

    @Override
    protected void copy() {
        ActionRecord actionRecord = currentActionRecord();
        // Records the base copies pass through here, and those under a replaced access are
        // skipped.
        if (needToDrop(actionRecord.getKey())) {
            if (log.debugEnabled()) {
                log.debug("Dropping " + actionRecord + " as part of indexer");
            }
            return;
        }
        doAdd(actionRecord);
    }

    private boolean needToDrop(ActionKey  key) {
        // Climbs through each enclosing VARIABLE_ACCESS ancestor in turn, so a key nested under
        // several accesses is dropped if any of them was replaced; the loop ends when no such
        // ancestor remains.
        while (key != null) {
            key = ActionKeyImpl.upTo(key, ActionKey.Type.VARIABLE_ACCESS);
            if (key != null) {
                if (eliminateIndexers.contains(key)) {
                    return true;
                }
                key = key.getParent();
            }
        }
        return false;
    }

    public static ListActionRecord transform(ListActionRecord code) {
        if (log.debugEnabled()) {
            log.debug("transform " + code.size());
        }
        final Set<ActionKey> constantDefs = new HashSetWithValidation<ActionKey>(ActionKey.ASSIGNMENT);
        final Map<ActionKey, Double> constantDefValues = new HashMapWithValidation<ActionKey, Double>(ActionKey.ASSIGNMENT);
        // The three name-keyed maps use case-insensitive ordering, so X and x refer to the same
        // def.
        final Map<String, Double> valueByToken = new TreeMap<String, Double>(String.CASE_INSENSITIVE_ORDER);
        final Map<String,ActionKey> declarationKeyByVariableName = new TreeMap<String, ActionKey>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, ActionKey> alreadyAssigned = new TreeMap<String, ActionKey>(String.CASE_INSENSITIVE_ORDER);
        Context.processRecords(new PlainExpressionFinder(constantDefs, constantDefValues) {

            @Override
            public void onDefDeclaration(Token varName,
                                         Token keyword, ActionKey key, Double initValue, boolean isEnum, ExpressionStateKey expressionKey) {
                super.onDefDeclaration(varName, keyword, key, initValue, isEnum, expressionKey);
                declarationKeyByVariableName.put(varName.image, key);
            }

            @Override
            public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
                ActionKey parent = key.getParent();
                // An assignment directly under a def declaration is that def's initial value; a
                // standalone assignment counts only for a name whose def declaration was already
                // seen in this pass.
                if (parent != null && parent.getType() == ActionKey.Type.DEF_DECLARATION) {
                    assumePlainExpression(key, varName);
                } else if (key.getType() == ActionKey.Type.BEFORE_ASSIGNMENT) {
                    ActionKey declaration = declarationKeyByVariableName.get(varName.image);
                    if (declaration != null) {
                        assumePlainExpression(key, varName);
                    }
                }
            }

            private void assumePlainExpression(ActionKey key, Token varName) {
                // A second assignment cancels the first and forgets its value, and the later one
                // is never added, so a def assigned two or more times is never inlined.
                if (alreadyAssigned.containsKey(varName.image)) {
                    ActionKey firstAssignment = alreadyAssigned.get(varName.image);
                    plainExpressions.remove(firstAssignment);
                    valueByToken.remove(varName.image);
                } else {
                    if (log.debugEnabled()) {
                        log.debug("assuming plain "+key+" for "+varName);
                    }
                    alreadyAssigned.put(varName.image, key);
                    plainExpressions.add(key);
                }
            }

            @Override
            public ActionKey getInterestingParent(ActionKey key) {
                return key.upTo(ActionKey.Type.BEFORE_ASSIGNMENT);
            }

            @Override
            public void afterAssignment(Token varToken, ActionKey afterAssignment) {
                // The parent key is looked up among the assignment keys registered in
                // assumePlainExpression; if it is still a plain expression, its value, possibly
                // null, becomes the name's constant.
                ActionKey key = afterAssignment.getParent();
                if (plainExpressions.contains(key)) {
                    Double value = constantDefValues.get(key);
                    if (log.debugEnabled()) {
                        log.debug("constant value for " + key + ": " + value);
                    }
                    valueByToken.put(varToken.image, value);
                }
            }
        }, code);
        if (UnitTestState.testMode) {
            unitTestconstantDefs = constantDefs;
            unitTestConstantDefValues = constantDefValues;
            unitTestValueByToken = valueByToken;
        }
        if (log.debugEnabled()) {
            log.debug("constantDefs: " + constantDefs);
        }
        // Keeps only values for assignments the finder confirmed as constant; this filtered map
        // decides whether a second pass runs, while valueByToken was filled earlier.
        constantDefValues.keySet().retainAll(constantDefs);
        if (constantDefValues.isEmpty()) {
            return code;
        }
        if (log.debugEnabled()) {
            log.info("Inlining valueByToken: " + valueByToken);
        }
        return new InlineConstantDefs(code, valueByToken).process();
    }
}
