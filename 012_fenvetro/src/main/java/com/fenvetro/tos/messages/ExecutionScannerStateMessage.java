/*
 * Immutable message carrying one flag. It reports the EXECUTION_SCANNER category itself and prints
 * the flag in toString.
 */
package com.fenvetro.tos.messages;

/**
 * Tells whether the execution scanner is scanning. Routed under the EXECUTION_SCANNER category.
 */
public final class ExecutionScannerStateMessage extends MessageBase {
    /**
     * Fixed, so serialized messages stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private final boolean enabled;

    public ExecutionScannerStateMessage(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "ExecutionScannerStateMSG(" + enabled + ")";
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.EXECUTION_SCANNER;
    }
}
