/*
 * Callback contract for entity lifecycle events: add, scheduling, calculation start and end,
 * rejection, removal and queue size. It also inherits the per-entity timing reports of
 * CalculationEntityStatusReporter. STUB implements every method as a no-op.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

public interface CoreStatusReporter extends CalculationEntityStatusReporter {
    /**
     * Stateless shared instance for callers that need a reporter but want no output; it can be
     * reused anywhere.
     */
    CoreStatusReporter STUB = new CoreStatusReporter() {
        @Override
        public void onAdd(String key, CalculationEntity entity) {}

        @Override
        public void onRemove(String key, long id) {}

        @Override
        public void onEntitySchedule(String key, long id) {}

        @Override
        public void onCalculationBegins(String key, CalculationEntity entity) {}

        @Override
        public void onCalculationEnds(String key, long id, long time, long averageTime) {}

        @Override
        public void onCalculationEnds(String key, long id) {}

        @Override
        public void onEntityRejection(String key, long id) {}

        @Override
        public void calculationQueueSize(int size) {}

        @Override
        public void reportIncrementalTimeInQueue(String key, long id, long timeToRecalculation) {}

        @Override
        public void reportIncrementalResponseTime(String key, long id, long timeToRecalculation) {}

        @Override
        public void reportIncrementalCalculationTime(String key, long id, long timeToRecalculation) {}

        @Override
        public void reportInitialResponseTime(String key, long id, long initialResponseTime) {}

        @Override
        public void reportInitialTimeInQueue(String key, long id, long initialResponseTime) {}

        @Override
        public void reportInitialCalculationTime(String key, long id, long initialResponseTime) {}
    };

    void onAdd(String key, CalculationEntity value);
    void onRemove(String key, long id);
    void onEntitySchedule(String key, long id);
    void onCalculationBegins(String key, CalculationEntity entity);
    /**
     * The four-argument form carries the run time and the running average, which LogStatusReporter
     * prints in milliseconds. The two-argument overload below marks a run that ended without
     * results.
     */
    void onCalculationEnds(String key, long id, long time, long averageTime);
    void onCalculationEnds(String key, long id);
    void onEntityRejection(String key, long id);
    void calculationQueueSize(int size);
}
