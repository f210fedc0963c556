/*
 * Calculation core that never rejects on demand and publishes every result. It schedules and
 * recalculates only entities in WAITING_FOR_CALCULATION. It also remembers the keys of entities
 * that ended terminated, so the base class publishes a termination result and rejects them when
 * they are dequeued again.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.tos.backend.scriptcalculator.scheduler.CalculationResult;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AllEntitiesCalculationCore extends BaseCalculationCore {

    /**
     * Concurrent set of keys. Nothing in this class removes them, so a key stays marked even after
     * its entity is added again.
     */
    private final Set<String> terminatedEntities = ConcurrentHashMap.newKeySet();

    public AllEntitiesCalculationCore(CoreConfiguration configuration, EntityCalculator calculator, CoreStatusReporter statusReporter) {
        super(configuration, calculator, statusReporter);
    }

    @Override
    public boolean shouldBeRejected(CalculationEntity entity) {
        return false;
    }

    @Override
    public boolean hasBeenTerminatedOnce(CalculationEntity entity) {
        return terminatedEntities.contains(entity.getKey());
    }

    @Override
    public void registerTerminatedEntity(CalculationEntity entity) {
        terminatedEntities.add(entity.getKey());
    }

    @Override
    public boolean shouldBeScheduled(CalculationEntity entity) {
        return entity.currentState() == EntityState.WAITING_FOR_CALCULATION;
    }

    @Override
    public boolean shouldBeRecalculated(CalculationEntity entity) {
        return entity.currentState() == EntityState.WAITING_FOR_CALCULATION;
    }

    @Override
    public boolean shouldBePublished(CalculationEntity entity, CalculationResult result) {
        return true;
    }
}
