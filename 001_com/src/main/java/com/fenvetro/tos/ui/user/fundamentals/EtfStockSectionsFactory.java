/*
 * Reuses the stock section layout but replaces its top panels with an ETF overview followed by a
 * fund-weighting panel, both created anew for the given context on each call.
 */
package com.fenvetro.tos.ui.user.fundamentals;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.FundWeightingSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.etf.EtfOverviewSectionPanel;

import java.util.Arrays;
import java.util.List;

/**
 * Factory for ETF symbols.
 */
class EtfStockSectionsFactory extends StockSectionsFactory {

    @Override
    protected List<AbstractSectionPanel> getTopPanels(ContextDescriptor cd) {
        return Arrays.asList(
            new EtfOverviewSectionPanel(cd),
            new FundWeightingSectionPanel(cd)
        );
    }
}
