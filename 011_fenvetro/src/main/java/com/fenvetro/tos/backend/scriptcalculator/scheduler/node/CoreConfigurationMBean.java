/*
 * Declares the management view of a core configuration: six read operations and two write
 * operations, each tagged with an MBeanOperation impact and a description for the monitoring
 * layer. CoreConfiguration implements it, so timeout and target turnover are the only values a
 * console can change.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.monitoring.MBeanOperation;

import javax.management.MBeanOperationInfo;

@SuppressWarnings("unused")
public interface CoreConfigurationMBean {
    @MBeanOperation(impact = MBeanOperationInfo.ACTION_INFO, desc = "Returns the name for the core")
    String getName();

    @MBeanOperation(impact = MBeanOperationInfo.ACTION_INFO, desc = "Returns the entity rejection timeout for the core")
    long getTimeout();

    @MBeanOperation(impact = MBeanOperationInfo.ACTION_INFO, desc = "Returns the number of cpus for the core")
    int getCpuCores();

    @MBeanOperation(impact = MBeanOperationInfo.ACTION_INFO, desc = "Returns the target turnover for the core")
    long getTargetTurnover();

    @MBeanOperation(impact = MBeanOperationInfo.ACTION_INFO, desc = "Returns whether the core publishes termination results")
    boolean isPublishTerminationResults();

    @MBeanOperation(impact = MBeanOperationInfo.ACTION_INFO, desc = "Returns the time to poll for the next entity to recalculate")
    long getRecalcInterval();

    /**
     * Stored in an AtomicLong by CoreConfiguration, so the next getTimeout call on any thread
     * returns the new value.
     */
    @MBeanOperation(impact = MBeanOperationInfo.ACTION, desc = "Updates the entity rejection timeout for the core")
    void setTimeout(long timeout);

    @MBeanOperation(impact = MBeanOperationInfo.ACTION, desc = "Updates the turnover time for the core")
    void setTargetTurnover(long targetTurnover);
}
