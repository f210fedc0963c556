// Stand-in for the chart engine (com.fenvetro.toschart): the trade history settings of a chart.
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.OrderShowType;

public class TradeHistorySettings {
    private final ChartContext context;

    public TradeHistorySettings(ChartContext context) {
        this.context = context;
    }

    /**
     * The chart the settings are read from.
     */
    public ChartContext getContext() {
        return context;
    }

    /**
     * Whether the chart shows the user's trades.
     */
    public boolean isShowTrades() {
        return context.getCommonStyleSettings().getOrderShowMode() == OrderShowType.SHOW;
    }
}
