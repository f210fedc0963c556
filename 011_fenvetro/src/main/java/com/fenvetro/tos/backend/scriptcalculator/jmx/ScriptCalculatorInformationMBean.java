/*
 * Declares the management view of a script calculator node, exposing each method over JMX through
 * the monitoring annotations. Operations tagged INFO only read figures, ACTION ones change node
 * settings, and annotated get and set pairs appear as attributes.
 */
package com.fenvetro.tos.backend.scriptcalculator.jmx;

import com.fenvetro.monitoring.MBeanAttribute;
import com.fenvetro.monitoring.MBeanOperation;
import com.fenvetro.monitoring.ParameterInfo;

import javax.management.MBeanOperationInfo;

public interface ScriptCalculatorInformationMBean {

    @MBeanOperation(impact = MBeanOperationInfo.INFO)
    int getTotalAmountOfRequests();

    @MBeanOperation(impact = MBeanOperationInfo.INFO)
    double getFastDataUpdateBundleSkipRatio();

    @MBeanOperation(impact = MBeanOperationInfo.ACTION)
    void setSubscriptionLimit(
        @ParameterInfo(name = "limit", desc = "Maximim amount of requests allowed to hold for this node") int limit);

    @MBeanOperation(impact = MBeanOperationInfo.ACTION)
    int getSubscriptionLimit();

    /**
     * Paired with getCompilingMaxCacheSize, so both read and write the same compile cache limit
     * attribute.
     */
    @MBeanAttribute
    void setCompilingMaxCacheSize(int size);

    @MBeanAttribute
    int getCompilingMaxCacheSize();

    @MBeanAttribute
    int getCompilingActualCacheSize();

    /**
     * @return Total amount of published results in the session
     */
    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Total amount of published results")
    long getTotalPublishedForSession();

    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Amount of published requests in minute")
    long getPublishingRateInMin();

    /**
     * The count comes from reflection on the QD history, and a negative value marks a lookup
     * failure rather than a size.
     */
    @MBeanOperation(impact = MBeanOperationInfo.INFO, desc = "Collector.agent array size")
    int getQdAgentsCount();
}
