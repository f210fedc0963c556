/*
 * Exposes the chart query request manager over JMX. The INFO operations report active
 * subscriptions, listener counts, the subscription limit and cached responses, and the two ACTION
 * operations change the limit or drop all subscriptions. Each subscription is named by symbol,
 * aggregation period short name and extra bar count, which ChartQueryRequestManager joins into one
 * key string separated by semicolons.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.monitoring.MBeanDescription;
import com.fenvetro.monitoring.MBeanOperation;
import com.fenvetro.monitoring.ParameterInfo;

import java.util.Set;

import javax.management.MBeanOperationInfo;

@MBeanDescription("Chart query request manager content")
public interface ChartQueryRequestManagerMBean {

    /**
     * The shown implementation returns every subscription key that contains the argument as a
     * substring, so a short text can match keys for several symbols.
     */
    @MBeanOperation(impact = MBeanOperationInfo.INFO,
        desc = "Number of active ChartQuery subscriptions for symbol")
    Set<String> getActiveSubscriptions(@ParameterInfo(name = "symbol") String symbol);

    /**
     * The short name is resolved with ChartAggregationPeriod.getPeriodByShortName, and the key is
     * built the same way as in makeRequest, so the symbol must be given in CompositeCandleSymbol
     * string form to match; an empty symbol throws IllegalArgumentException.
     */
    @MBeanOperation(impact = MBeanOperationInfo.INFO,
        desc = "Checks manager has subscribed to ChartQuery subscription")
    boolean hasSubscription(@ParameterInfo(name = "symbol") String symbol,
        @ParameterInfo(name = "aggregationPeriodShortName") String aggregationPeriodShortName,
        @ParameterInfo(name = "extraBarsQuantity") int extraBarsQuantity);

    @MBeanOperation(impact = MBeanOperationInfo.INFO,
        desc = "Number of active ChartQuery subscriptions")
    int getNumActiveSubscriptions();

    /**
     * Returns a readable message instead of null when nothing is cached for the key.
     */
    @MBeanOperation(impact = MBeanOperationInfo.INFO,
        desc = "Fetches cached ChartQueryResponse for the subscription")
    String getCachedChartQueryResponse(@ParameterInfo(name = "symbol") String symbol,
        @ParameterInfo(name = "aggregationPeriodShortName") String aggregationPeriodShortName,
        @ParameterInfo(name = "extraBarsQuantity") int extraBarsQuantity);

    @MBeanOperation(impact = MBeanOperationInfo.INFO,
        desc = "Maximum number of subscriptions allowed")
    int getNumMaxSubscriptions();

    @MBeanOperation(impact = MBeanOperationInfo.INFO,
        desc = "Number of active listeners for the subscription")
    int getNumActiveListeners(@ParameterInfo(name = "symbol") String symbol,
        @ParameterInfo(name = "aggregationPeriodShortName") String aggregationPeriodShortName,
        @ParameterInfo(name = "extraBarsQuantity") int extraBarsQuantity);

    @MBeanOperation(impact = MBeanOperationInfo.ACTION,
        desc = "Sets the maximum number of ChartQuery subcriptions")
    void setNumMaxSubscriptions(@ParameterInfo(name = "maxSubscriptions") int maxSubscriptions);

    @MBeanOperation(impact = MBeanOperationInfo.ACTION,
        desc = "Clears all active ChartQuery subscriptions")
    void clearSubscriptions();
}
