/*
 * Sink for per-entity timing samples, split into initial and incremental response, queue and
 * calculation times. CalculationCoreStatusMBean implements it, dropping negative values and
 * feeding each kind into its own holder.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

public interface CalculationEntityStatusReporter {

    void reportIncrementalTimeInQueue(String key, long id, long timeToRecalculation);

    void reportIncrementalResponseTime(String key, long id, long incrementalResponseTime);

    void reportIncrementalCalculationTime(String key, long id, long incrementalCalculationTime);

    void reportInitialResponseTime(String key, long id, long initialResponseTime);

    void reportInitialTimeInQueue(String key, long id, long initialTimeInQueue);

    void reportInitialCalculationTime(String key, long id, long initialCalculationTime);

}
