// Stand-in for the chart engine (com.fenvetro.toschart): calculates the thinkScript studies of a chart.
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.common.server.PriceAggregationDataProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.correction.api.MutableCorrectionsModel;
import com.fenvetro.toschart.facade.ExternalNotificationService;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;

import java.util.concurrent.ExecutorService;

public class SingleThreadThinkscriptCalculation {
    private final ScriptsStorage scriptsStorage;
    private final ThinkscriptApi thinkscriptApi;
    private final ExecutorService executor;
    private final ChartMarketCentral central;
    private final SubscriptionCentral<ValueType> subscriptionCentral;
    private final MutableCorrectionsModel correctionsModel;
    private final ChartContext context;
    private final ExternalNotificationService notificationService;
    private final UserInfoProvider userInfoProvider;
    private final PriceAggregationDataProvider priceAggregationDataProvider;

    public SingleThreadThinkscriptCalculation(ScriptsStorage scriptsStorage, ThinkscriptApi thinkscriptApi,
                                              ExecutorService executor, ChartMarketCentral central,
                                              SubscriptionCentral<ValueType> subscriptionCentral,
                                              MutableCorrectionsModel correctionsModel, ChartContext context,
                                              ExternalNotificationService notificationService,
                                              UserInfoProvider userInfoProvider,
                                              PriceAggregationDataProvider priceAggregationDataProvider) {
        this.scriptsStorage = scriptsStorage;
        this.thinkscriptApi = thinkscriptApi;
        this.executor = executor;
        this.central = central;
        this.subscriptionCentral = subscriptionCentral;
        this.correctionsModel = correctionsModel;
        this.context = context;
        this.notificationService = notificationService;
        this.userInfoProvider = userInfoProvider;
        this.priceAggregationDataProvider = priceAggregationDataProvider;
    }

    /**
     * For the calculations of other chart modes, which keep their own inputs; their steps run on
     * the calling thread.
     */
    protected SingleThreadThinkscriptCalculation() {
        this(null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Runs a step of the calculation on the one thread all steps of the chart's studies run on.
     */
    public void submit(Runnable step) {
        if (executor == null) {
            step.run();
        } else {
            executor.execute(step);
        }
    }

    public ScriptsStorage getScriptsStorage() {
        return scriptsStorage;
    }

    public ThinkscriptApi getThinkscriptApi() {
        return thinkscriptApi;
    }

    public ChartMarketCentral getCentral() {
        return central;
    }

    public SubscriptionCentral<ValueType> getSubscriptionCentral() {
        return subscriptionCentral;
    }

    public MutableCorrectionsModel getCorrectionsModel() {
        return correctionsModel;
    }

    public ChartContext getContext() {
        return context;
    }

    public ExternalNotificationService getNotificationService() {
        return notificationService;
    }

    public UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public PriceAggregationDataProvider getPriceAggregationDataProvider() {
        return priceAggregationDataProvider;
    }
}
