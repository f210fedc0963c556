// Stand-in for the chart engine (com.fenvetro.toschart): the commands of a chart.
package com.fenvetro.toschart.control;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.central.MarketItemData;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.message.DefaultExplanationMessage;
import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartMode;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Commands;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Carries out the commands given to a chart and tells of the data that arrives for it.
 */
public class ChartEventManager implements Commands {
    private final Chart chart;
    private final List<Consumer<MarketItemData>> dataArrivedListeners = new CopyOnWriteArrayList<>();
    private final List<DefaultExplanationMessage> explanationMessages = new CopyOnWriteArrayList<>();
    private volatile boolean overlappedVolume;
    private volatile boolean keepTimeZoom;
    private volatile boolean corpActionsHidden;
    private volatile boolean videoHidden;
    private volatile boolean openInterestShown;
    private volatile boolean expFridayHidden;
    private volatile boolean bubblesHidden;
    private volatile ChartingPoint crosshairPosition;

    public ChartEventManager(Chart chart) {
        this.chart = chart;
    }

    @Override
    public Chart getChart() {
        return chart;
    }

    private ChartContext getContext() {
        return chart.getContext();
    }

    @Override
    public void setSymbol(String symbol) {
        getContext().setSymbol(symbol);
    }

    @Override
    public void applyChartAggregationOnlyIfChanged(TimeFrameAggregationSettings settings) {
        ChartAggregationSettings aggregation = getContext().getStyleSettings().getChartAggregationSettings();
        if (!settings.equals(aggregation.getTimeAggregationSettings())) {
            aggregation.setTimeAggregationSettings(settings);
            getContext().reloadData();
        }
    }

    @Override
    public void setChartPaintingType(ChartPaintingType chartPaintingType) {
        CommonStyleSettings settings = getContext().getCommonStyleSettings();
        settings.setChartMode(new ChartMode(settings.getChartModeName(), chartPaintingType));
        getContext().trigger();
    }

    @Override
    public void setOverlappedVolume(boolean overlappedVolume) {
        this.overlappedVolume = overlappedVolume;
    }

    public boolean isOverlappedVolume() {
        return overlappedVolume;
    }

    @Override
    public void setOrderShowMode(OrderShowType orderShowMode) {
        getContext().getCommonStyleSettings().setOrderShowMode(orderShowMode);
    }

    @Override
    public void setAlertShowMode(AlertShowType alertShowMode) {
        getContext().getCommonStyleSettings().setAlertShowMode(alertShowMode);
    }

    @Override
    public void setPlaybackMode(boolean playbackMode) {
        ChartMarketCentral central = getContext().getMarketCentral();
        if (central != null) {
            central.setPlaybackMode(playbackMode);
        }
    }

    @Override
    public Collection<Study> getChartStudies() {
        return chart.takeStudies();
    }

    @Override
    public void addIndicator(String name) {
        chart.addIndicator(new Study(new ScriptCode(name, new ScriptEssence(name, ""))));
    }

    @Override
    public void setCorpActionsHide(boolean hide) {
        corpActionsHidden = hide;
    }

    public boolean isCorpActionsHidden() {
        return corpActionsHidden;
    }

    @Override
    public void setVideoHide(boolean hide) {
        videoHidden = hide;
    }

    public boolean isVideoHidden() {
        return videoHidden;
    }

    @Override
    public void setShowOpenInterest(boolean show) {
        openInterestShown = show;
    }

    public boolean isOpenInterestShown() {
        return openInterestShown;
    }

    @Override
    public void setExpFridayHide(boolean hide) {
        expFridayHidden = hide;
    }

    public boolean isExpFridayHidden() {
        return expFridayHidden;
    }

    @Override
    public void setBubblesHide(boolean hide) {
        bubblesHidden = hide;
    }

    public boolean isBubblesHidden() {
        return bubblesHidden;
    }

    /**
     * Whether the chart keeps its time zoom when the symbol changes.
     */
    public void setKeepTimeZoom(boolean keepTimeZoom) {
        this.keepTimeZoom = keepTimeZoom;
    }

    public boolean isKeepTimeZoom() {
        return keepTimeZoom;
    }

    /**
     * Shows all bars again.
     */
    public void resetZoom() {
        OldApiDataProvider dataProvider = getContext().getDataProvider();
        if (dataProvider != null) {
            dataProvider.getVisibleData().setVisibleInterval(0, dataProvider.getVisibleData().getAllItemsCount());
        }
        getContext().trigger();
    }

    public void setCrosshairPosition(ChartingPoint crosshairPosition) {
        this.crosshairPosition = crosshairPosition;
        getContext().trigger();
    }

    public void removeCrosshair() {
        setCrosshairPosition(null);
    }

    /**
     * Where the crosshair is, null when it is not shown.
     */
    public ChartingPoint getCrosshairPosition() {
        return crosshairPosition;
    }

    public void addExplanationMessage(DefaultExplanationMessage message) {
        explanationMessages.add(message);
        refreshExplanationMessages();
    }

    /**
     * The messages the chart shows: those added and not disabled.
     */
    public List<DefaultExplanationMessage> getShownExplanationMessages() {
        List<DefaultExplanationMessage> shown = new ArrayList<>();
        for (DefaultExplanationMessage message : explanationMessages) {
            if (!message.isDisabled()) {
                shown.add(message);
            }
        }
        return shown;
    }

    public void refreshExplanationMessages() {
        getContext().trigger();
    }

    /**
     * Tells the chart that the list of its warnings changed.
     */
    public void fireExclamationListUpdate() {
        chart.fireChartEvent(ChartEventType.BACKGROUND_REPAINT, null);
    }

    /**
     * Tells the listener each time data arrives for a symbol of the chart.
     */
    public void addDataArrivedListener(Consumer<MarketItemData> listener) {
        dataArrivedListeners.add(listener);
    }

    /**
     * Tells the listeners that data arrived, and the chart's listeners too.
     */
    public void fireDataArrived(MarketItemData data) {
        for (Consumer<MarketItemData> listener : dataArrivedListeners) {
            listener.accept(data);
        }
        chart.fireChartEvent(ChartEventType.CHART_DATA_ARRIVED, data);
    }

    /**
     * Takes in a change of the chart's state.
     */
    public void stateChanged(ChartChangeEvent event) {
        chart.prepareLayout();
    }
}
