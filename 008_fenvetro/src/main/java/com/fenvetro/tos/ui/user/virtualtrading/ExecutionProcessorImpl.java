/*
 * Adapts the model to the ExecutionProcessor interface. Each report passed to processExecution
 * goes straight to VirtualTradingModelImpl.clearExecution, with no filtering and no state of its
 * own.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.orders.autoexecutor.processing.ExecutionProcessor;

class ExecutionProcessorImpl implements ExecutionProcessor {
    private VirtualTradingModelImpl model;

    ExecutionProcessorImpl(VirtualTradingModelImpl model) {
        this.model = model;
    }

    @Override
    public void processExecution(ExecutionData executionReport) {
        model.clearExecution(executionReport);
    }
}
