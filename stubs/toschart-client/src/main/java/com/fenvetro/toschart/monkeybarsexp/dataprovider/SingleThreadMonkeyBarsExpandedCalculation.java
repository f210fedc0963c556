// Stand-in for the chart engine (com.fenvetro.toschart): calculates the studies and the expanded
// Monkey Bars of a chart on the study thread.
package com.fenvetro.toschart.monkeybarsexp.dataprovider;

import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.correction.api.MutableCorrectionsModel;
import com.fenvetro.toschart.facade.ExternalNotificationService;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.monkeybarsexp.model.MonkeyBarsExpandedSettings;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.dataprovider.SingleThreadThinkscriptCalculation;

import java.util.concurrent.ExecutorService;

public class SingleThreadMonkeyBarsExpandedCalculation extends SingleThreadThinkscriptCalculation {
    private final MonkeyBarsExpandedSettings settings;
    private final ExecutorService executor;
    private final ScriptsStorage scriptsStorage;
    private final ThinkscriptApi thinkscriptApi;
    private final ChartMarketCentral central;
    private final SubscriptionCentral<ValueType> subscriptionCentral;
    private final MutableCorrectionsModel correctionsModel;
    private final ChartContext context;
    private final ExternalNotificationService notificationService;

    public SingleThreadMonkeyBarsExpandedCalculation(MonkeyBarsExpandedSettings settings,
            ExecutorService executor, ScriptsStorage scriptsStorage, ThinkscriptApi thinkscriptApi,
            ChartMarketCentral central, SubscriptionCentral<ValueType> subscriptionCentral,
            MutableCorrectionsModel correctionsModel, ChartContext context,
            ExternalNotificationService notificationService) {
        this.settings = settings;
        this.executor = executor;
        this.scriptsStorage = scriptsStorage;
        this.thinkscriptApi = thinkscriptApi;
        this.central = central;
        this.subscriptionCentral = subscriptionCentral;
        this.correctionsModel = correctionsModel;
        this.context = context;
        this.notificationService = notificationService;
    }
}
