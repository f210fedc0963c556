/*
 * Contract for queueing keyed entities, processing them stepwise, and removing keys.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

public interface ScriptCalculator<T> {

    void pushForRecalculation(T key, ScriptCalculatorEntity entity);

    boolean processNext();

    void remove(T key);

}
