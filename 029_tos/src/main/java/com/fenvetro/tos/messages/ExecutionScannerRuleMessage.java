/*
 * Immutable message that pairs an execution scanner rule with an Operation and is always filed
 * under the EXECUTION_SCANNER message category.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.ExecutionScannerRule;
import com.fenvetro.tos.data.Operation;

public final class ExecutionScannerRuleMessage extends MessageBase {
    private static final long serialVersionUID = 2146543090194068042L;

    private final ExecutionScannerRule rule;
    private final Operation operation;

    public ExecutionScannerRuleMessage(ExecutionScannerRule rule, Operation operation) {
        this.rule = rule;
        this.operation = operation;
    }

    public ExecutionScannerRule getRule() {
        return rule;
    }

    public Operation getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        // Prints the operation before the rule, as "ExecutionScannerRuleMSG(<operation>, <rule>)".
        return "ExecutionScannerRuleMSG(" + operation + ", " + rule + ")";
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.EXECUTION_SCANNER;
    }
}
