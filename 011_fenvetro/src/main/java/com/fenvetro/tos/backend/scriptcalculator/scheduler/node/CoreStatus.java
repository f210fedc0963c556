/*
 * Read-only view of a core's alive, rejected and processing entities, plus a lifetime rejection
 * count.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import java.util.Collection;

public interface CoreStatus {
    Collection<CalculationEntity> getAliveEntities();
    Collection<CalculationEntity> getRejectedEntities();
    Collection<CalculationEntity> getProcessingEntities();
    int getTotalRejectedAmount();
}
