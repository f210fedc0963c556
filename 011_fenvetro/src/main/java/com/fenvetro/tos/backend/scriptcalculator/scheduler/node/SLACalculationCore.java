/*
 * Scheduling policy in which an entity is due only after the configured target turnover has passed
 * since its last calculation event, and only while it waits for calculation. Termination results
 * are published only when the configuration allows it. Terminated entities are never remembered.
 * Complex entities, and entities whose last time exceeded the timeout, are rejected.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.tos.backend.scriptcalculator.scheduler.CalculationResult;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState;
import com.fenvetro.tos.thinkscript.ComplexityType;

public class SLACalculationCore extends BaseCalculationCore {
    /**
     * Kept here for the policy checks below.
     */
    private final CoreConfiguration configuration;

    public SLACalculationCore(CoreConfiguration configuration, EntityCalculator calculator,
                              CoreStatusReporter statusReporter)
    {
        super(configuration, calculator, statusReporter);
        this.configuration = configuration;
    }

    /**
     * Scheduling uses the same test as recalculation.
     */
    @Override public boolean shouldBeScheduled(CalculationEntity entity) {
        return shouldBeRecalculated(entity);
    }

    @Override public boolean shouldBeRecalculated(CalculationEntity entity) {
        long currentTime = System.currentTimeMillis();
        long lastEntityCalculationTime = entity.getCalculationStatistics().geTimeOfLastCalculationEvent();

        // The comparison is strict: with a target turnover of 1000 and a last event at 5000, the
        // entity is due at 6001 (difference 1001) but not at 6000 (difference 1000), and only if
        // it is also waiting.
        return currentTime - lastEntityCalculationTime > configuration.getTargetTurnover() &&
                entity.currentState() == EntityState.WAITING_FOR_CALCULATION;
    }

    @Override public boolean shouldBePublished(CalculationEntity entity, CalculationResult result) {
        // Every result that is not a termination is published; a termination is published only
        // when the flag is set.
        return result.resultType() != CalculationResult.Type.TERMINATION ||
                configuration.isPublishTerminationResults();
    }

    /**
     * Left empty; together with hasBeenTerminatedOnce always returning false, no termination is
     * ever recorded.
     */
    @Override public void registerTerminatedEntity(CalculationEntity entity) {
    }

    @Override public boolean hasBeenTerminatedOnce(CalculationEntity entity) {
        return false;
    }

    @Override public boolean shouldBeRejected(CalculationEntity entity) {
        // The last time is compared directly with the timeout, so both must be in the same unit.
        return entity.getComplexity() == ComplexityType.COMPLEX ||
                entity.getCalculationStatistics().getLastTime() > configuration.getTimeout();
    }
}
