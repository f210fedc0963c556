package com.fenvetro.tos.thinkscript.runtime;

/**
 * This interface is used to notify when TimeMachine changes for given subscription
 */
public interface TimeMachineUpdateListener<T extends AbstractData> {
    /**
     * Receives the replacement data object when the time machine for a subscription changes.
     */
    void updateMiData(T newData);
}
