/*
 * Builds a FRED chart like TosFredChartBuilder and also adds a top panel mixin. In the built
 * chart, the given symbol selector, carrying the chart's top panel, sits above the chart, and that
 * panel works with the given navigation controller and sharing service.
 */
package com.fenvetro.tos.ui.user.fred;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.SharingService;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredNavigationController;

import java.util.Optional;

class TosSymbolSelectorFredChartBuilder extends TosFredChartBuilder {

    private final FredNavigationController navigationController;

    private final DescriptiveSymbolSelector symbolSelector;

    private final SharingService sharingService;

    public TosSymbolSelectorFredChartBuilder(
            ContextDescriptor cd,
            FredLookAndFeel laf,
            FredNavigationController navigationController,
            DescriptiveSymbolSelector symbolSelector,
            final SharingService sharingService) {
        super(cd, laf);
        this.navigationController = navigationController;
        this.symbolSelector = symbolSelector;
        this.sharingService = sharingService;
    }

    /**
     * Always returns a present mixin. The data-info provider and the subscription and painting
     * models come from the base builder's getters, and the rest are this builder's own constructor
     * arguments.
     */
    @Override
    protected Optional<WholeComponentMixin<FredLookAndFeel>> createTopPanelMixin() {
        final TosFredTopPanelMixin topPanelMixin = new TosFredTopPanelMixin(getFredSourceDataInfoProvider(),
                            getSubscriptionModel(), getPaintingModel(), navigationController, symbolSelector, sharingService);
        return Optional.of(topPanelMixin);
    }
}
