/*
 * Contract for computing one entity and publishing the result, where ResultListener decides
 * whether each result gets published.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.tos.backend.scriptcalculator.scheduler.CalculationResult;

public interface EntityCalculator {
    boolean calculateAndPublish(final CalculationEntity entity, CoreConfiguration config, ResultListener listener);
    void publishTerminationResult(final CalculationEntity entity, ResultListener resultListener);

    interface ResultListener {
        boolean shouldBePublished(final CalculationEntity entity, CalculationResult result);
    }
}
