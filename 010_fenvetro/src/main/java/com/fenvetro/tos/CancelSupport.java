package com.fenvetro.tos;

/**
 * Optional cancellation support.
 * The common purpose is to notify some service to stop processing.
 */
public interface CancelSupport {
    /**
     * The actual implementation of the cancellation when the task was forced to stop.
     */
    void doCancel();
}
