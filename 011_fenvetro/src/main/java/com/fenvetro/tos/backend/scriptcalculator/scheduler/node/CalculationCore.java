/*
 * Contract for a calculation core: a keyed store of entities with a rejected side, plus
 * scheduling, one-step calculation and the policy hooks that decide rejection, scheduling,
 * recalculation and publishing.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.tos.backend.scriptcalculator.scheduler.CalculationResult;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.utils.RejectionBucket;

public interface CalculationCore extends RejectionBucket<String, CalculationEntity>, CoreStatus {
    @Override
    void add(String key, CalculationEntity entity);

    @Override
    void remove(String key, CalculationEntity entity);

    void scheduleEntity(CalculationEntity entity);

    void calculateNextEntity();

    void rejectEntity(CalculationEntity entity);

    boolean shouldBeRejected(CalculationEntity entity);

    boolean shouldBeScheduled(CalculationEntity entity);

    boolean shouldBeRecalculated(CalculationEntity entity);

    boolean shouldBePublished(CalculationEntity entity, CalculationResult result);

    /**
     * BaseCalculationCore calls this after rejecting an entity that ended TERMINATED, and consults
     * hasBeenTerminatedOnce before recalculating.
     */
    void registerTerminatedEntity(CalculationEntity entity);

    boolean hasBeenTerminatedOnce(CalculationEntity entity);
}
