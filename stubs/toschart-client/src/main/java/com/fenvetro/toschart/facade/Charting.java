// Stand-in for the chart engine (com.fenvetro.toschart): the facade of the chart engine.
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.persistence.PersistenceFacade;
import com.dxfeed.event.candle.CandlePrice;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JComponent;

/**
 * The entry to the chart engine: it reads stored chart objects and holds the user's data
 * corrections, which all charts share.
 */
public class Charting {
    private static volatile String corrections = "";

    private final Chart chart;
    private final ConfigurationProvider configurationProvider;
    private final JComponent chartComponent;
    private final List<Consumer<CandlePrice>> priceTypeListeners = new CopyOnWriteArrayList<>();
    private volatile Collection<ChartedOrder> chartedOrders = Collections.emptyList();
    private volatile String marketCode = "";

    /**
     * The facade of a built chart; its component is the chart's view with the whole-component
     * features of the regular mode put around it.
     */
    public Charting(Chart chart, ConfigurationProvider configurationProvider) {
        this.chart = chart;
        this.configurationProvider = configurationProvider;
        JComponent component = chart.getChartView();
        ChartLookAndFeel laf = chart.getContext().getLookAndFeel();
        for (WholeComponentMixin<ChartLookAndFeel> mixin : chart.getMixins().getRegularMixins().getWholeComponentMixins()) {
            component = mixin.wrapChart(component, laf).getComponent();
        }
        this.chartComponent = component;
    }

    /**
     * Reads a chart object stored as text. Text that holds none fails with
     * {@link IllegalArgumentException}; an object of another type than the caller expects fails with
     * {@link ClassCastException}.
     */
    @SuppressWarnings("unchecked")
    public static <T> T decodeNode(String encoded) {
        return (T) NodeCodec.decode(encoded);
    }

    /**
     * Returns the data corrections as they were last set, empty at first.
     */
    public static String getCorrections() {
        return corrections;
    }

    public static void setCorrections(String corrections) {
        Charting.corrections = corrections;
    }
    public Chart getChart() {
        return chart;
    }

    public ChartEventManager getCommands() {
        return chart.getContext().getCommands();
    }

    public ConfigurationProvider getConfigurationProvider() {
        return configurationProvider;
    }

    /**
     * The component to show the chart in.
     */
    public JComponent getChartComponent() {
        return chartComponent;
    }

    /**
     * Reads the orders and alerts of the chart's symbol anew from the host program and repaints.
     */
    public void chartedOrdersChanged() {
        OrderAlertService service = configurationProvider == null ? null : configurationProvider.getOrderAlertService();
        String symbol = chart.getContext().getSymbolName();
        chartedOrders = service == null || symbol.isEmpty() ? Collections.emptyList() : service.getChartedOrders(symbol);
        chart.getContext().trigger();
    }

    /**
     * The orders and alerts the chart shows, as last read.
     */
    public Collection<ChartedOrder> getChartedOrders() {
        return chartedOrders;
    }

    /**
     * Tells the listener the price type of the chart's bars, now and each time it changes.
     */
    public void addPriceTypeListener(Consumer<CandlePrice> listener) {
        priceTypeListeners.add(listener);
        listener.accept(chart.getContext().getForexStyleSettings().getPriceType());
    }

    /**
     * Puts the study defaults of the host program on the chart.
     */
    public void applyChartDefault() {
        SetConfigurationProvider sets = configurationProvider == null ? null : configurationProvider.getSetConfigurationProvider();
        List<Indicator> defaults = sets == null ? null : sets.getStudiesDefaults();
        if (defaults != null) {
            chart.removeIndicators(chart.takeIndicators());
            for (Indicator indicator : defaults) {
                chart.addIndicator(indicator);
            }
        }
    }

    /**
     * The chart as stored text: its model with the indicators it has now.
     */
    public String encodeToString() {
        ChartModel model = chart.getContext().getChartModel();
        model.getIndicators().clear();
        model.getIndicators().addAll(chart.takeIndicators());
        return PersistenceFacade.encodeToString(model);
    }

    /**
     * Any serializable object as stored text, which {@link #decodeNode} reads back.
     */
    public String encodeNode(Object node) {
        return PersistenceFacade.encodeToString(node);
    }

    /**
     * The chart as text to share with other users.
     */
    public String share() {
        return encodeToString();
    }

    /**
     * The market the chart's symbol trades in, empty when unknown.
     */
    public String getMarketCode() {
        return marketCode;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
        chart.getContext().trigger();
    }

    /**
     * Shows a line at the price, labeled with the name, in place of any line of that name.
     */
    public void addPriceLevel(Double price, long time, String name) {
        chart.getPriceLevels().put(name, new PriceLevel(price, time));
        chart.getContext().trigger();
    }

    public void removePriceLevel(String name) {
        if (chart.getPriceLevels().remove(name) != null) {
            chart.getContext().trigger();
        }
    }

    /**
     * The price lines shown, by name.
     */
    public Map<String, PriceLevel> getPriceLevels() {
        return Collections.unmodifiableMap(chart.getPriceLevels());
    }

    /**
     * A price line and the time it starts at.
     */
    public static final class PriceLevel {
        private final Double price;
        private final long time;

        PriceLevel(Double price, long time) {
            this.price = price;
            this.time = time;
        }

        public Double getPrice() {
            return price;
        }

        public long getTime() {
            return time;
        }
    }
}
