/*
 * Startup settings the script calculator reads: addresses, thread counts, cache sizes, timeouts
 * and SLA scheduler tuning.
 */
package com.fenvetro.tos.backend.scriptcalculator;

public interface ScriptCalculatorProperties {
    String getAgentAddress();
    String getDistributorAddress();
    int getCompileThreadCount();
    int getClassCacheMaxSize();
    int getCodePortProperty();
    int getMaximumAmountRequest();
    /**
     * Used both as the slow core's timeout and by the expiration manager.
     */
    int getCalculationTimeoutMillis();

    int getSLASchedulerCoreThreads();
    int getSLASchedulerSlowCoreThreads();
    int getSLASchedulerSLACoreRejectionTimeOutMS();
    /**
     * Turnover period for the SLA core, logged in milliseconds.
     */
    int getSLASchedulerSLATurnover();
    boolean logDistributionMessage();
}
