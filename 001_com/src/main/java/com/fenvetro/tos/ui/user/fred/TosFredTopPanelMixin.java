/*
 * Wraps a FRED chart so that a top bar sits above it. The chart fills the center, and the north
 * side shows the symbol selector. A FredChartTopPanel, built from the stored data-info provider,
 * models, navigation controller and sharing service, is added into that selector as a resizable
 * component. The fields are only passed through to that top panel.
 */
package com.fenvetro.tos.ui.user.fred;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.SharingService;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionMutableModel;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredNavigationController;
import com.fenvetro.toschart.fred.ui.chart.FredSourceDataInfoProvider;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsMutableModel;
import com.fenvetro.toschart.fred.ui.chart.toppanel.FredChartTopPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

class TosFredTopPanelMixin extends WholeComponentMixin<FredLookAndFeel> {

    private final FredSourceDataInfoProvider sourceDataInfoProvider;

    private final FredSubscriptionMutableModel subscriptionModel;

    private final FredPaintingSettingsMutableModel paintingModel;

    private final FredNavigationController navigationController;

    private final DescriptiveSymbolSelector symbolSelector;

    private final SharingService sharingService;

    public TosFredTopPanelMixin(
            FredSourceDataInfoProvider sourceDataInfoProvider,
            FredSubscriptionMutableModel subscriptionModel,
            FredPaintingSettingsMutableModel paintingModel,
            FredNavigationController navigationController,
            DescriptiveSymbolSelector symbolSelector,
            final SharingService sharingService) {
        this.sourceDataInfoProvider = sourceDataInfoProvider;
        this.subscriptionModel = subscriptionModel;
        this.paintingModel = paintingModel;
        this.navigationController = navigationController;
        this.symbolSelector = symbolSelector;
        this.sharingService = sharingService;
    }

    /**
     * Every call builds a new wrapper and a new top panel, but adds them to the same symbol
     * selector instance held in the field.
     */
    @Override
    public CloseableBufferedComponent wrapChart(JComponent chart, FredLookAndFeel laf) {
        final JPanel result = UIName.set(new JPanel(new BorderLayout()), "TosFredTopPanelMixin.1");
        result.add(chart, BorderLayout.CENTER);
        result.add(createTopPanel(laf), BorderLayout.NORTH);
        // The wrapper has no close action and no buffer trigger, so closing or buffering it does
        // nothing beyond the wrapped chart.
        return new CloseableBufferedComponent(result, CloseableValue.DO_NOTHING, BufferTrigger.NOTHING);
    }

    /**
     * This returns the selector, not the top panel, because the top panel is shown inside the
     * selector.
     */
    private Component createTopPanel(FredLookAndFeel laf) {
        final FredChartTopPanel managePanel = UIName.set(new FredChartTopPanel(laf, sourceDataInfoProvider, subscriptionModel,
                paintingModel, navigationController, sharingService), "TosFredTopPanelMixin.2");
        // The 600 and 800 match the values FredTabPanelBuilder uses for the catalogue's
        // home-button panel.
        symbolSelector.addResizableComponent(managePanel, 600, 800);
        return symbolSelector;
    }
}
