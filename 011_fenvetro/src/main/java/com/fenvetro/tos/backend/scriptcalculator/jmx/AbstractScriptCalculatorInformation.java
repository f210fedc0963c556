/*
 * Exposes script calculator runtime figures and a few tuning settings over JMX by passing each
 * MBean call to a collaborator. The request publisher supplies publishing counts, and the gateway
 * holds the subscription limit. Static helpers cover the compile cache and the fast-update skip
 * ratio, and reflection on the QD history gives the agent count. The three collaborators are fixed
 * at construction, and getTotalAmountOfRequests is not implemented here, so each concrete subclass
 * must supply it.
 */
package com.fenvetro.tos.backend.scriptcalculator.jmx;

import com.fenvetro.monitoring.ParameterInfo;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.tos.backend.scriptcalculator.ScriptCalcRequestPublisher;
import com.fenvetro.tos.backend.scriptcalculator.init.ScriptCalcGateway;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.calculator.FastDataUpdateBundle;

public abstract class AbstractScriptCalculatorInformation
    implements ScriptCalculatorInformationMBean
{
    private final ScriptCalcRequestPublisher publisher;
    private final ScriptCalcGateway gateway;

    private final QDHistory history;

    /**
     * Nothing is checked for null here: a null publisher or gateway fails only when a call is
     * delegated to it, while a null history makes getQdAgentsCount return 0.
     */
    protected AbstractScriptCalculatorInformation(ScriptCalcRequestPublisher publisher, ScriptCalcGateway gateway,
                                                  QDHistory history)
    {
        this.publisher = publisher;
        this.gateway = gateway;
        this.history = history;
    }

    @Override
    public double getFastDataUpdateBundleSkipRatio() {
        return FastDataUpdateBundle.getSkipRatio();
    }

    @Override
    public void setSubscriptionLimit(
        @ParameterInfo(name = "limit", desc = "Maximim amount of requests allowed to hold for this node") int limit)
    {
        gateway.setSubscriptionLimit(limit);
    }

    @Override
    public int getSubscriptionLimit() {
        return gateway.getSubscriptionLimit();
    }

    @Override
    public void setCompilingMaxCacheSize(int size) {
        // A static call, so the new size is not tied to this bean instance but to the helper
        // shared across the process.
        ThinkScriptCompilingHelper.setMaxCacheSize(size);
    }

    @Override
    public int getCompilingActualCacheSize() {
        return ThinkScriptCompilingHelper.getCacheSize();
    }

    @Override
    public long getTotalPublishedForSession() {
        return publisher.totalPublishedForSession();
    }

    @Override
    public long getPublishingRateInMin() {
        return publisher.publishingInMin();
    }

    @Override
    public int getCompilingMaxCacheSize() {
        return ThinkScriptCompilingHelper.getMaxCacheSize();
    }

    @Override
    public int getQdAgentsCount() {
        return QDHistoryReflection.getAgentsArraySize(history);
    }
}
