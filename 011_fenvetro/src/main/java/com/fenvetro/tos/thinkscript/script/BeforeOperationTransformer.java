/*
 * Rewrites a record list so that an operation with several pre-operations becomes a chain of
 * nested before-operation nodes, each holding one pre-operation. countBeforeOperationUsages first
 * groups every pre-operation under its parent operation. If none exist, the input is returned
 * unchanged. Otherwise the substituting transformer replays the list. beforeOperation builds the
 * chain and assigns parents, preOperation re-homes each pre-operation under its assigned parent,
 * and afterOperation follows its pre-operation. The three callbacks share OperationState and
 * depend on that visiting order.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.transformers.ThinkScriptTransformerWithSubstitution;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BeforeOperationTransformer extends ThinkScriptTransformerWithSubstitution {
    private static final Logging log = Logging.getLogging(BeforeOperationTransformer.class);
    static {
        log.configureDebugEnabled(false);
    }

    private final Map<ActionKey, OperationState> beforeOperationUsages;

    /**
     * Private; instances are made only by process() when there is something to rewrite.
     */
    private BeforeOperationTransformer(ListActionRecord source, Map<ActionKey, OperationState> beforeOperationUsages) {
        super(source);
        this.beforeOperationUsages = beforeOperationUsages;
    }

    @Override
    public void beforeOperation(ActionKey key) {
        // Operations with no pre-operation are handled by copy().
        OperationState state = beforeOperationUsages.get(key);
        if (state == null) {
            copy();
            return;
        }
        List<ActionKey> replacementParentsAsList = new ArrayList<>();
        // For N pre-operations this creates N new before-operation keys. The first is a child of
        // the original parent, and each later one is a child of the previous. With N=3 this gives
        // R0 under the original parent, R1 under R0 and R2 under R1.
        for (int i = 0; i < state.preOperations.size(); i++) {
            ActionKey parent;
            if (i == 0) {
                parent = key.getParent();
                if (log.debugEnabled())
                    log.debug("First preOperation here - using original parent " + parent);
            } else {
                parent = replacementParentsAsList.get(i - 1);
                if (log.debugEnabled())
                    log.debug("Not first preOperation here - inheriting parent " + parent);
            }
            ActionKey replacementParent = createChild(parent, key.getType());
            replacementParentsAsList.add(replacementParent);
            if (log.debugEnabled())
                log.debug("Replacing " + key + " with " + replacementParent);

            insertActionRecord(ActionRecord.createBeforeOperation(replacementParent));
        }
        for (int i = 0; i < state.preOperations.size(); i++) {
            ActionKey preOperation = state.preOperations.get(i);
            // Pairs the chain in reverse. With N=3, pre-operation 0 gets R2, 1 gets R1 and 2 gets
            // R0, so the first pre-operation ends up innermost.
            ActionKey replacementParent = replacementParentsAsList.get(state.preOperations.size() - 1 - i);
            state.replacementParents.put(preOperation, replacementParent);
        }
        ActionKey lastReplacementBeforeOperation = replacementParentsAsList.get(replacementParentsAsList.size() - 1);
        // References to the original key now resolve to the innermost replacement, R2 in the N=3
        // example.
        keySubstitution.setSubstitution(key, lastReplacementBeforeOperation);
    }

    @Override
    public void preOperation(ActionKey key, IContext.Operator operator, Token... tokens) {
        OperationState state = beforeOperationUsages.get(key.getParent());
        if (state == null) {
            copy();
            return;
        }
        // Relies on beforeOperation for the parent having run first; otherwise this lookup finds
        // no replacement parent.
        ActionKey replacementBeforeOperation = state.replacementParents.get(key);
        ActionKey replacementPreOperation = createChild(replacementBeforeOperation, key.getType());
        // Recorded so afterOperation can find the new pre-operation. The map rejects keys whose
        // type is not in EXPR_SECOND_PART.
        state.replacementPreOperations.put(key, replacementPreOperation);

        insertActionRecord(ActionRecord.createPreOperation(replacementPreOperation, operator, tokens));
        keySubstitution.setSubstitution(key, replacementPreOperation);
    }

    @Override
    public void afterOperation(ActionKey key, Token token, IContext.Operator operator) {
        ActionKey preOperation = key.getParent();
        // The key's grandparent is the operation whose state was collected.
        OperationState state = beforeOperationUsages.get(preOperation.getParent());
        if (state == null) {
            copy();
            return;
        }

        ActionKey replacementPreOperation = state.replacementPreOperations.get(preOperation);
        ActionKey replacementAfterOperation = createChild(replacementPreOperation, key.getType());
        insertActionRecord(ActionRecord.createAfterOperation(replacementAfterOperation, token, operator));
    }

    @NotNull
    public static ListActionRecord process(ListActionRecord list) {
        Map<ActionKey, OperationState> beforeOperationUsages = countBeforeOperationUsages(list);
        if (beforeOperationUsages.isEmpty())
            return list;
        return new BeforeOperationTransformer(list, beforeOperationUsages).process();
    }

    private static Map<ActionKey, OperationState> countBeforeOperationUsages(ListActionRecord list) {
        // Keys are validated against ActionKey.BEFORE_OPERATIONS.
        final Map<ActionKey, OperationState> beforeOperationUsages = new HashMapWithValidation<>(ActionKey.BEFORE_OPERATIONS);
        Context.processRecords(new IContextImpl() {

            @Override
            public void preOperation(ActionKey key, IContext.Operator operator, Token... tokens) {
                // Pre-operations are grouped under their parent operation, in the order the walk
                // visits them.
                ActionKey operation = key.getParent();
                OperationState value = beforeOperationUsages.get(operation);
                if (value == null) {
                    value = new OperationState(operation);
                    beforeOperationUsages.put(operation, value);
                }
                if (log.debugEnabled()) {
                    log.debug("Incrementing " + operation + " usages");
                }
                value.addPreOperation(key);
            }
        }, list);
        return beforeOperationUsages;
    }

    /**
     * Per-operation scratch state, filled once by the counting pass and then by the rewrite
     * callbacks.
     */
    private static class OperationState {
        List<ActionKey> preOperations = new ArrayList<>();
        Map<ActionKey, ActionKey> replacementParents = new HashMap<>();
        List<ActionKey> replacementParentsAsList = new ArrayList<>();
        private final ActionKey operation;

        private OperationState(ActionKey operation) {
            this.operation = operation;
        }

        public void addPreOperation(ActionKey preOperation) {
            preOperations.add(preOperation);
        }

        /**
         * Maps each original pre-operation to the replacement created for it.
         */
        public Map<ActionKey, ActionKey> replacementPreOperations = new HashMapWithValidation<>(new ElementConstraint<ActionKey>() {
            @Override
            public boolean isAcceptable(ActionKey element) {
                return ActionKey.EXPR_SECOND_PART.contains(element.getType());
            }
        });
    }
}
