package com.fenvetro.tos.orders.autoexecutor.processing;

import com.fenvetro.tos.data.ExecutionData;

/**
 * Special supporter for order execution processing.
 */
public interface ExecutionProcessor {
    /**
     * Called with a single execution; what processing does is up to implementations.
     */
    void processExecution(ExecutionData execution);
}
