/*
 * Callback that receives a CalculationResult for a given key.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

public interface ResultPublisher<T> {
    void publish(T key, CalculationResult result);
}
