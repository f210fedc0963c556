// Stand-in for the chart engine (com.fenvetro.toschart): tells the user a chart has no Likefolio data.
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.facade.ExternalUiService;
import com.fenvetro.toschart.likefolio.model.LikefolioEmptyDataService;

public class DefaultLikefolioEmptyDataNotificationService implements LikefolioEmptyDataService {
    private final ChartContext context;

    public DefaultLikefolioEmptyDataNotificationService(ChartContext context) {
        this.context = context;
    }

    /**
     * Tells the user through the host program that the symbol has no Likefolio data.
     */
    @Override
    public void onEmptyData(String symbol) {
        ExternalUiService ui = context.getConfigurationProvider().getConfigurationProvider().getExternalUiService();
        if (ui != null) {
            ui.sendMessage("No Likefolio data for " + symbol);
        }
    }
}
