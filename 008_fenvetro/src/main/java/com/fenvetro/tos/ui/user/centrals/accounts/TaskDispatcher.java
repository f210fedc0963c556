package com.fenvetro.tos.ui.user.centrals.accounts;

/**
 * Simple marker/strategy interface that determines how tasks should be processed, for example,
 * in second thread or immediately in the same thread.
 *
 */
public interface TaskDispatcher {
    /**
     * Implementations choose the thread. LiveAccountCalculatorThread sends listener notifications
     * through here.
     */
    void dispatch(Runnable task);
}
