// Stand-in for the chart engine (com.fenvetro.toschart): everything a chart works with.
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.central.MarketItemData;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.control.mousehandling.CrossPointData;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.correction.api.MutableCorrectionsModel;
import com.fenvetro.toschart.describer.IndicatorManager;
import com.fenvetro.toschart.describer.client.ChartExclamation;
import com.fenvetro.toschart.describer.client.DescriberChartStateOwner;
import com.fenvetro.toschart.describer.client.DescriberMixinSettingsController;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.manualexpansion.ManualExpansionModel;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.ForexStyleSettings;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsSettings;
import com.fenvetro.toschart.monkeybarsexp.model.MonkeyBarsExpandedSettings;
import com.fenvetro.toschart.options.model.OptionModel;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * What a chart works with: its settings, look, commands, market data and the providers of the host
 * program. It is also the trigger that repaints the chart when its data change.
 */
public class ChartContext implements BufferTrigger, IndicatorManager {
    private final ConfigurationProviderWrapper configurationProvider;
    private final ChartModel chartModel;
    private final MutableCorrectionsModel correctionsModel = new MutableCorrectionsModel();
    private final ManualExpansionModel manualExpansionModel = new ManualExpansionModel();
    private final CrossPointData mouseData = new CrossPointData();
    private final Subgraph baseSubgraph = new Subgraph();
    private final List<Closeable> drawings = new CopyOnWriteArrayList<>();
    private final TickSizeProvider tickSizeProvider = TickSizeProvider.SYMBOL_BASED;
    private volatile ChartLookAndFeel lookAndFeel;
    private volatile StyleSettings styleSettings;
    private volatile ChartMarketCentral marketCentral;
    private volatile Chart chart;
    private volatile ChartEventManager eventManager;
    private volatile String symbol = "";
    private volatile double cachedTickSize = Double.NaN;
    private volatile ZoomState zoomState = ZoomState.ZOOM_AUTO;
    private volatile TimeZone timeZone = TimeZone.getDefault();
    private volatile boolean alertWizardMode;
    private volatile boolean thinkBackMode;
    private volatile String exclamationMessage;
    private final OptionModel optionModel = new OptionModel();
    private final MonkeyBarsSettings monkeyBarsSettings = new MonkeyBarsSettings();
    private final MonkeyBarsExpandedSettings monkeyBarsExpandedSettings = new MonkeyBarsExpandedSettings();

    public ChartContext(ChartLookAndFeel lookAndFeel, ConfigurationProvider configurationProvider, ChartModel chartModel) {
        this.lookAndFeel = lookAndFeel;
        this.configurationProvider = new ConfigurationProviderWrapper(configurationProvider);
        this.chartModel = chartModel;
        this.styleSettings = chartModel.getStyleSettings();
        this.symbol = chartModel.getSymbol();
    }

    /**
     * Joins the context to its chart; the chart builder calls this once.
     */
    public void setChart(Chart chart) {
        this.chart = chart;
        this.eventManager = new ChartEventManager(chart);
    }

    public Chart getChart() {
        return chart;
    }

    /**
     * The commands of the chart, null until the chart is built.
     */
    public ChartEventManager getCommands() {
        return eventManager;
    }

    public ChartEventManager getEventManager() {
        return eventManager;
    }

    public ChartMarketCentral getMarketCentral() {
        return marketCentral;
    }

    public void setMarketCentral(ChartMarketCentral marketCentral) {
        this.marketCentral = marketCentral;
    }

    public ConfigurationProviderWrapper getConfigurationProvider() {
        return configurationProvider;
    }

    public ChartModel getChartModel() {
        return chartModel;
    }

    public ChartLookAndFeel getLookAndFeel() {
        return lookAndFeel;
    }

    public void setLookAndFeel(ChartLookAndFeel lookAndFeel) {
        this.lookAndFeel = lookAndFeel;
        ChartLookAndFeel.setLookAndFeel(lookAndFeel);
        trigger();
    }

    public StyleSettings getStyleSettings() {
        return styleSettings;
    }

    public void setStyleSettings(StyleSettings styleSettings) {
        this.styleSettings = styleSettings;
        chartModel.setStyleSettings(styleSettings);
        trigger();
    }

    public CommonStyleSettings getCommonStyleSettings() {
        return styleSettings.getCommonStyleSettings();
    }

    public ForexStyleSettings getForexStyleSettings() {
        return styleSettings.getForexStyleSettings();
    }

    /**
     * The time frame and aggregation the chart shows: the ones set, else a day of five-minute bars.
     */
    public TimeFrameAggregationSettings takeCurrentAggregationSettings() {
        TimeFrameAggregationSettings settings = styleSettings.getChartAggregationSettings().getTimeAggregationSettings();
        return settings != null ? settings
            : TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.DAY1, ChartAggregationPeriod.MIN5);
    }

    public SubscriptionCentral<ValueType> getSubscriptionCentral() {
        return configurationProvider.getConfigurationProvider().getMarketConfigurationService().getSubscriptionCentral();
    }

    public MutableCorrectionsModel getCorrectionsModel() {
        return correctionsModel;
    }

    public ManualExpansionModel getManualExpansionModel() {
        return manualExpansionModel;
    }

    public CrossPointData getMouseData() {
        return mouseData;
    }

    /**
     * Bubbles are anchored to the close of the bars.
     */
    public AnchorKeyProvider getAnchorKeyProvider() {
        return () -> SymbolUtil.CLOSE;
    }

    public TickSizeProvider getTickSizeProvider() {
        return tickSizeProvider;
    }

    /**
     * The tick size of the symbol shown, kept from the last time it was read.
     */
    public double getCachedCurrentTickSize() {
        double tickSize = cachedTickSize;
        if (Double.isNaN(tickSize)) {
            tickSize = tickSizeProvider.getTickSize(symbol);
            cachedTickSize = tickSize;
        }
        return tickSize;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public String getSymbolName() {
        return symbol;
    }

    /**
     * The symbol shown, with the period of its bars and their price.
     */
    public ChartSymbol getChartSymbol() {
        String candleSymbol = takeCurrentAggregationSettings().getAggregationPeriod().getPeriod().changeAttributeForSymbol(symbol);
        candleSymbol = getForexStyleSettings().getPriceType().changeAttributeForSymbol(candleSymbol);
        return new ChartSymbol(CandleSymbol.valueOf(candleSymbol));
    }

    /**
     * Shows the symbol and asks for its bars.
     */
    public void setSymbol(String symbol) {
        String newSymbol = symbol == null ? "" : symbol;
        if (!newSymbol.equals(this.symbol)) {
            this.symbol = newSymbol;
            this.cachedTickSize = Double.NaN;
            chartModel.setSymbol(newSymbol);
        }
        reloadData();
        Chart current = chart;
        if (current != null) {
            current.getSymbolDrawings().setSymbol(newSymbol);
        }
    }

    /**
     * Asks the market data for the bars of the symbol and time frame and hands them to the chart
     * data when they come; without a symbol the chart is left without bars.
     */
    public void reloadData() {
        OldApiDataProvider dataProvider = getDataProvider();
        ChartMarketCentral central = marketCentral;
        if (dataProvider == null || central == null) {
            return;
        }
        SimpleChartData chartData = (SimpleChartData) dataProvider.getChartData();
        String requested = symbol;
        if (requested.isEmpty()) {
            chartData.setBars(Collections.emptyList());
            fireDataState(ChartDataState.empty());
            return;
        }
        fireDataState(ChartDataState.waitingForData(null));
        central.requestBars(requested, takeCurrentAggregationSettings(), bars -> {
            if (!requested.equals(symbol)) {
                return;
            }
            chartData.setBars(bars);
            fireDataState(bars.isEmpty() ? ChartDataState.noData(null) : ChartDataState.hasData());
            ChartEventManager manager = eventManager;
            if (manager != null) {
                manager.fireDataArrived(new MarketItemData(requested, bars.size()));
            }
        });
    }

    private void fireDataState(ChartDataState state) {
        Chart current = chart;
        if (current != null) {
            SwingUtilities.invokeLater(() -> current.getChartView().fireDataStateChanged(state));
        }
    }

    /**
     * The provider of the bars of the regular mode, null until the chart is built.
     */
    public OldApiDataProvider getDataProvider() {
        Chart current = chart;
        return current == null ? null : current.getMixins().getRegularMixins().getMainDataProvider();
    }

    public int getDataAmount() {
        OldApiDataProvider dataProvider = getDataProvider();
        return dataProvider == null ? 0 : dataProvider.getChartData().getBars().size();
    }

    public BaseModel getBaseModel() {
        OldApiDataProvider dataProvider = getDataProvider();
        return new BaseModel(dataProvider == null ? new SimpleChartData() : dataProvider.getChartData());
    }

    public Subgraph getBaseSubgraph() {
        return baseSubgraph;
    }

    public YAxisModel createYModel(boolean autoScale) {
        return new YAxisModel(autoScale);
    }

    /**
     * The drawings of the chart; closing them removes them.
     */
    public Closeable getDrawingStorage() {
        return () -> {
            for (Closeable drawing : drawings) {
                drawing.close();
            }
            drawings.clear();
        };
    }

    public ZoomState getZoomState() {
        return zoomState;
    }

    public void setZoomState(ZoomState zoomState) {
        this.zoomState = zoomState;
        trigger();
    }

    public boolean isAlertWizardMode() {
        return alertWizardMode;
    }

    public void setAlertWizardMode(boolean alertWizardMode) {
        this.alertWizardMode = alertWizardMode;
    }

    public boolean isThinkBackMode() {
        return thinkBackMode;
    }

    public void setThinkBackMode(boolean thinkBackMode) {
        this.thinkBackMode = thinkBackMode;
    }

    /**
     * Adds the study of the name to the chart.
     */
    @Override
    public void addStudy(String studyName) {
        eventManager.addIndicator(studyName);
    }

    public IndicatorManager createIndicatorManager() {
        return this;
    }

    public DescriberMixinSettingsController getDescriberMixinSettingsController() {
        return new DescriberMixinSettingsController() {
        };
    }

    /**
     * The state of the chart the describer describes: its symbol.
     */
    public DescriberChartStateOwner createDescriberChartStateOwner() {
        return this::getSymbolName;
    }

    /**
     * Where the chart shows a warning to the user.
     */
    public ChartExclamation getExclamation() {
        return new ChartExclamation() {
            @Override
            public void show(String message) {
                exclamationMessage = message;
                trigger();
            }

            @Override
            public void clear() {
                exclamationMessage = null;
                trigger();
            }
        };
    }

    /**
     * The warning shown on the chart, or null.
     */
    public String getExclamationMessage() {
        return exclamationMessage;
    }

    public OptionModel getOptionModel() {
        return optionModel;
    }

    public MonkeyBarsSettings getMonkeyBarsSettings() {
        return monkeyBarsSettings;
    }

    public MonkeyBarsExpandedSettings getMonkeyBarsExpandedSettings() {
        return monkeyBarsExpandedSettings;
    }

    /**
     * Repaints the chart, on the Swing event thread.
     */
    @Override
    public void trigger() {
        Chart current = chart;
        if (current != null) {
            SwingUtilities.invokeLater(() -> current.getChartView().repaint());
        }
    }

    /**
     * Lets go of the market data.
     */
    public void close() {
        ChartMarketCentral central = marketCentral;
        if (central != null) {
            central.close();
        }
    }
}
