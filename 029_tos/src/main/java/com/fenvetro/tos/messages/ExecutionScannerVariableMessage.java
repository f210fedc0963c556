/*
 * Immutable message that pairs an execution scanner variable with an Operation and, like the rule
 * message, is filed under the EXECUTION_SCANNER category.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.ExecutionScannerVariable;
import com.fenvetro.tos.data.Operation;

public final class ExecutionScannerVariableMessage extends MessageBase {
    /**
     * Uses the same serialVersionUID value as ExecutionScannerRuleMessage; serialization checks it
     * per class, so the two do not clash.
     */
    private static final long serialVersionUID = 2146543090194068042L;

    private final ExecutionScannerVariable variable;
    private final Operation operation;

    public ExecutionScannerVariableMessage(ExecutionScannerVariable variable, Operation operation) {
        this.variable = variable;
        this.operation = operation;
    }

    public ExecutionScannerVariable getVariable() {
        return variable;
    }

    public Operation getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        return "ExecutionScannerVariableMSG(" + operation + ", " + variable + ")";
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.EXECUTION_SCANNER;
    }
}
