package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.ExpressionState;

/**
 * Holds the expression state of the current calculation and its interruption flag.
 */
public class CalculationContext {

    private ExpressionState currentExpressionState;
    /**
     * Volatile so an interrupt from another thread is seen by the calculating thread; only this
     * flag is volatile.
     */
    private volatile boolean isInterrupted;

    /**
     * Replaces the current expression state.
     *
     * @param state - new expression state
     * @return previous expression state
     */
    public ExpressionState updateExpressionState(ExpressionState state) {
        ExpressionState prevExpressionState = currentExpressionState;
        currentExpressionState = state;
        return prevExpressionState;
    }

    /**
     * Leaves the interruption flag as it is.
     */
    public void clearContext() {
        currentExpressionState = null;
    }

    public void clearInterruptionFlag() {
        isInterrupted = false;
    }

    public void interrupt() {
        isInterrupted = true;
    }

    public boolean isInterrupted() {
        return isInterrupted;
    }
}
