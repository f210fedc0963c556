// Stand-in for the chart engine (com.fenvetro.toschart): builds an economic data chart; the host
// program's subclass says where the data comes from.
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionMutableModel;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsMutableModel;

import java.util.Optional;

/**
 * The models exist from the start, so a subclass can hand them to its top panel before the chart
 * is built.
 */
public abstract class FredChartBuilder {
    private final FredLookAndFeel laf;
    private final FredSubscriptionMutableModel subscriptionModel = new FredSubscriptionMutableModel();
    private final FredPaintingSettingsMutableModel paintingModel = new FredPaintingSettingsMutableModel();
    private final FredSourceDataInfoProvider sourceDataInfoProvider = () -> {
        FredInstrument instrument = subscriptionModel.getSubscriptionKey().getInstrument();
        return instrument == null ? "" : instrument.getFredUnits() + ", " + instrument.getFrequencyType();
    };

    protected FredChartBuilder(FredLookAndFeel laf) {
        this.laf = laf;
    }

    public FredChart buildChart() {
        return new FredChart(laf, createQdAgentProvider(), subscriptionModel, paintingModel, createTopPanelMixin());
    }

    /**
     * Where the chart subscribes its data.
     */
    protected abstract QdAgentProvider createQdAgentProvider();

    /**
     * The panel put above the chart; none by default.
     */
    protected Optional<WholeComponentMixin<FredLookAndFeel>> createTopPanelMixin() {
        return Optional.empty();
    }

    protected FredSourceDataInfoProvider getFredSourceDataInfoProvider() {
        return sourceDataInfoProvider;
    }

    protected FredSubscriptionMutableModel getSubscriptionModel() {
        return subscriptionModel;
    }

    protected FredPaintingSettingsMutableModel getPaintingModel() {
        return paintingModel;
    }
}
