// Stand-in for the chart engine (com.fenvetro.toschart): the user's trade executions on the chart's
// symbol.
package com.fenvetro.toschart.tradehistory.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.settings.TradeHistorySettings;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.Collections;

public class TradeExecutionHistoryDataProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel> {
    private final TradeExecutionHistoryQDWrapper qdWrapper;
    private final UserInfoProvider userInfoProvider;
    private final ChartContext context;
    private final TradeHistorySettings settings;
    private final ChartContext symbolOwner;

    public TradeExecutionHistoryDataProvider(TradeExecutionHistoryQDWrapper qdWrapper,
            UserInfoProvider userInfoProvider, ChartContext context, TradeHistorySettings settings,
            ChartContext symbolOwner) {
        this.qdWrapper = qdWrapper;
        this.userInfoProvider = userInfoProvider;
        this.context = context;
        this.settings = settings;
        this.symbolOwner = symbolOwner;
    }

    /**
     * The stand-in chart does not draw trades, so nothing is subscribed for the area.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, ThinkscriptIndicatorModel subgraphModel) {
        return new CloseableValue<>(Collections.emptyList());
    }
}
