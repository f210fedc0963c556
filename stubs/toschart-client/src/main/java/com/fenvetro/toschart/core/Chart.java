// Stand-in for the chart engine (com.fenvetro.toschart): a chart.
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.control.CandlesPanel;
import com.fenvetro.toschart.control.ChartPanel;
import com.fenvetro.toschart.control.ChartView;
import com.fenvetro.toschart.drawings.SymbolDrawings;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.ExternalUiService;
import com.fenvetro.toschart.facade.event.ChartEvent;
import com.fenvetro.toschart.facade.event.ChartEventListener;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

public class Chart {
    private final ChartContext context;
    private final ChartModesMixins<?, ?> mixins;
    private final CandlesPanel allSubgraphsPanel;
    private final ChartView chartView;
    private final SymbolDrawings symbolDrawings;
    private final Map<String, Charting.PriceLevel> priceLevels = new ConcurrentHashMap<>();
    private final List<Indicator> indicators = new CopyOnWriteArrayList<>();
    private final List<ChartEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile BroadcastingGroup broadcastingGroup = BroadcastingGroup.SHARED;
    private volatile boolean closed;

    public Chart(ChartContext context, ChartModesMixins<?, ?> mixins, ChartPainter painter) {
        this.context = context;
        this.mixins = mixins;
        this.allSubgraphsPanel = new CandlesPanel(context, painter);
        this.chartView = new ChartView(allSubgraphsPanel);
        ConfigurationProvider provider = context.getConfigurationProvider().getConfigurationProvider();
        this.symbolDrawings = new SymbolDrawings(provider == null ? null : provider.getDrawingsService(), context,
            throwable -> {
                ExternalUiService ui = provider.getExternalUiService();
                if (ui != null) {
                    ui.sendMessage("Drawings: " + throwable.getMessage());
                }
            });
    }

    public ChartContext getContext() {
        return context;
    }

    public ChartModesMixins<?, ?> getMixins() {
        return mixins;
    }

    public ChartView getChartView() {
        return chartView;
    }

    public ChartPanel getChartPanel() {
        return chartView.getChartPanel();
    }

    /**
     * The feature of the given class among those of the regular mode's chart areas, or null.
     */
    public <T> T getSubgraphMixin(Class<T> type) {
        for (Object mixin : mixins.getRegularMixins().getSubgraphMixins()) {
            if (type.isInstance(mixin)) {
                return type.cast(mixin);
            }
        }
        return null;
    }

    /**
     * The drawings of the chart's symbol.
     */
    public SymbolDrawings getSymbolDrawings() {
        return symbolDrawings;
    }

    /**
     * The price lines the chart shows, by name; the map is the chart's own.
     */
    public Map<String, Charting.PriceLevel> getPriceLevels() {
        return priceLevels;
    }

    /**
     * The component in which the chart's areas are drawn.
     */
    public JComponent getAllSubgraphsPanel() {
        return allSubgraphsPanel;
    }

    /**
     * Lays the chart out anew and repaints it.
     */
    public void prepareLayout() {
        chartView.revalidate();
        chartView.repaint();
    }

    public BroadcastingGroup getBroadcastingGroup() {
        return broadcastingGroup;
    }

    public void setBroadcastingGroup(BroadcastingGroup broadcastingGroup) {
        this.broadcastingGroup = broadcastingGroup;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Lets go of the chart's market data and listeners.
     */
    public void close() {
        closed = true;
        listeners.clear();
        context.close();
    }

    /**
     * The chart's indicators, as a copy.
     */
    public List<Indicator> takeIndicators() {
        return new ArrayList<>(indicators);
    }

    public List<Study> takeStudies() {
        List<Study> studies = new ArrayList<>();
        for (Indicator indicator : indicators) {
            if (indicator instanceof Study) {
                studies.add((Study) indicator);
            }
        }
        return studies;
    }

    /**
     * The thinkScript indicators that are not studies.
     */
    public List<ThinkscriptBasedIndicator> takeSwamiIndicators() {
        List<ThinkscriptBasedIndicator> result = new ArrayList<>();
        for (Indicator indicator : indicators) {
            if (indicator instanceof ThinkscriptBasedIndicator && !(indicator instanceof Study)) {
                result.add((ThinkscriptBasedIndicator) indicator);
            }
        }
        return result;
    }

    public void addIndicator(Indicator indicator) {
        indicators.add(indicator);
        prepareLayout();
        recalculateStudies();
    }

    public void removeIndicators(Collection<? extends Indicator> removed) {
        indicators.removeAll(removed);
        prepareLayout();
        recalculateStudies();
    }

    /**
     * Calculates the studies anew, as after their scripts changed.
     */
    public void recalculateStudies() {
        Object dataProvider = context.getDataProvider();
        if (dataProvider instanceof ThinkscriptDataProvider) {
            ((ThinkscriptDataProvider) dataProvider).recalculateStudies();
        }
    }

    /**
     * The first study of the name, or null.
     */
    public Study findStudyByName(String name) {
        for (Study study : takeStudies()) {
            if (name.equals(study.getName())) {
                return study;
            }
        }
        return null;
    }

    public void addChartEventListener(ChartEventListener listener) {
        listeners.add(listener);
    }

    public void removeChartEventListener(ChartEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners of the event; a repaint event also repaints the chart.
     */
    public void fireChartEvent(ChartEventType type, Object data) {
        if (type == ChartEventType.BACKGROUND_REPAINT) {
            chartView.repaint();
        }
        ChartEvent event = new ChartEvent(type, data);
        for (ChartEventListener listener : listeners) {
            listener.handleEvent(event);
        }
    }
}
