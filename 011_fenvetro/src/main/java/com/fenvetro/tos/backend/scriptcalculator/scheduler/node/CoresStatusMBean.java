/*
 * Management interface exposing per-core statistics: entity counts, calculation queue size, and
 * minimum, maximum and average timings. The timings are split into incremental and initial cases,
 * each measured as time in queue, calculation time and response time. The String-returning
 * operations take a key or script fragment and return text for a console. clear is declared
 * without an MBeanOperation annotation.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.monitoring.MBeanDescription;
import com.fenvetro.monitoring.MBeanOperation;

import javax.management.MBeanOperationInfo;

@MBeanDescription("Script calculator core information")
@SuppressWarnings("unused")
public interface CoresStatusMBean {

    @MBeanOperation(impact = MBeanOperationInfo.INFO)
    String getCoreName();

    /**
     * Counts all scripts in the core, whatever their state; the alive and rejected figures below
     * split that population.
     */
    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Total amount of scripts in the core")
    int getTotalScriptsAmount();

    /**
     * Lifetime counter that keeps growing over the core's life. getCurrentRejectionListSize counts
     * only entities held as rejected right now; in MultiCoresNode rejected entities are moved on
     * or closed on each scheduling tick.
     */
    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Total amount of rejections for the core lifetime")
    int getRejectedScriptsAmount();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Total amount of rejected scripts in the core")
    int getCurrentRejectionListSize();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Total amount of alive scripts in the core")
    int getAliveScriptsAmount();

    /**
     * Matches the value pushed through CoreStatusReporter.calculationQueueSize; an implementation
     * is expected to keep the last reported size.
     */
    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Current size of the calculation queue")
    int getCalculationQueueSize();

    /**
     * Unqualified average time in queue, covering recalculations in general rather than only the
     * incremental or initial split below.
     */
    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Average time in queue before recalculation")
    long getAverageTimeInQueue();

    /**
     * The three incremental response-time figures aggregate values reported through
     * reportIncrementalResponseTime, measured from incremental data arrival to publishing.
     */
    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Minimum time between incremental data arrival and publishing response data")
    long getMinimumIncrementalResponseTime();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Maximum time between incremental data arrival and publishing response data")
    long getMaximumIncrementalResponseTime();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Average time between incremental data arrival and publishing response data")
    long getAverageIncrementalResponseTime();

    /**
     * The incremental time-in-queue trio corresponds to reportIncrementalTimeInQueue: from data
     * arrival until recalculation starts.
     */
    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Minimum time between incremental data arrival and recalculation")
    long getMinimumIncrementalTimeInQueue();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Maximum time between incremental data arrival and recalculation")
    long getMaximumIncrementalTimeInQueue();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Average time between incremental data arrival and recalculation")
    long getAverageIncrementalTimeInQueue();

    /**
     * The incremental calculation-time trio corresponds to reportIncrementalCalculationTime and
     * covers only the calculation itself.
     */
    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Minimum incremental calculation time")
    long getMinimumIncrementalCalculationTime();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Maximum incremental calculation time")
    long getMaximumIncrementalCalculationTime();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Average incremental calculation time")
    long getAverageIncrementalCalculationTime();

    /**
     * The initial trios mirror the incremental ones but cover the first request for an entity;
     * they correspond to the reportInitial callbacks.
     */
    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Minimum time between initial request and publishing data")
    long getMinimumInitialResponseTime();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Maximum time between initial request and publishing data")
    long getMaximumInitialResponseTime();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Average time between initial request and publishing data")
    long getAverageInitialResponseTime();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Minimum time in queue data arrival and starting calculation")
    long getMinimumInitialTimeInQueue();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Maximum time in queue data arrival and starting calculation")
    long getMaximumInitialTimeInQueue();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Average time in queue data arrival and starting calculation")
    long getAverageInitialTimeInQueue();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Minimum initial calculation time")
    long getMinimumInitialCalculationTime();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Maximum initial calculation time")
    long getMaximumInitialCalculationTime();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Average initial calculation time")
    long getAverageInitialCalculationTime();

    /**
     * Matches on a substring of the key, so one call can return several entities as a single
     * String.
     */
    @MBeanOperation(impact = MBeanOperationInfo.ACTION_INFO, desc = "Lookup enities by key substring")
    String lookupEntityByKey(String key);

    /**
     * Same as lookupEntityByKey, but matches against script text instead of the key.
     */
    @MBeanOperation(impact = MBeanOperationInfo.ACTION_INFO, desc = "Lookup enites by script substring")
    String lookupEntityByScript(String script);

    @MBeanOperation(impact = MBeanOperationInfo.ACTION_INFO, desc = "List all alive entities")
    String listAllAliveEntities();

    @MBeanOperation(impact = MBeanOperationInfo.ACTION_INFO, desc = "List all rejected entities")
    String listAllRejectedEntities();

    /**
     * Takes the whole key rather than a substring and returns the description of that one entity.
     */
    @MBeanOperation(impact = MBeanOperationInfo.ACTION_INFO, desc = "Return entity information by key (subscription symbol")
    String entityInfo(String key);

    /**
     * The only method without an MBeanOperation annotation, so it gets no impact or description
     * metadata from that annotation.
     */
    void clear();
}
