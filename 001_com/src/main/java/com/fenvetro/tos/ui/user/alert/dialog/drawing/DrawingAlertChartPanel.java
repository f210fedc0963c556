/*
 * Shows a preview chart for the drawing alert being edited and keeps it in step with the alert
 * model through two property listeners. When the context's drawing-alert node changes, the node is
 * converted into alert data held in a field, and the chart's symbol and aggregation are refreshed.
 * When the chart's charting becomes available, style and display settings are forced and the same
 * refresh runs. The chart is built with a custom configuration provider whose alert drawing
 * service reports only that one converted alert, plus an extra data provider that reserves bars on
 * the right. The field shared between the listener and the service links model changes to what the
 * chart draws.
 */
package com.fenvetro.tos.ui.user.alert.dialog.drawing;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertChartPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertChartingBuilder;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.TosChartingBuilder;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.FixedRightExpansionLoopbacks;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.core.ChartModesMixins;
import com.fenvetro.toschart.drawings.service.LocalDrawingsService;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.DefaultOrderAlertService;
import com.fenvetro.toschart.facade.OrderAlertService;
import com.fenvetro.toschart.facade.alertdrawing.AlertDrawingService;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertChartData;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.ExternalCommands;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.torbevel.tos.ui.user.techchart.TosChartUtils;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class DrawingAlertChartPanel extends AlertChartPanel implements PropertyListener {
    private static final int FIXED_EXPANSION = 60;
    /**
     * Each call ignores its agent and subgraph arguments and wraps a new loopbacks object for
     * FIXED_EXPANSION bars in a CloseableValue; createMixins below appends this provider to the
     * regular chart mixins.
     */
    private static final AdditionalDataProvider<ThinkscriptIndicatorModel> FIXED_EXPANSION_PROVIDER = (agent, subgraphModel) ->
        new CloseableValue<>(new FixedRightExpansionLoopbacks(FIXED_EXPANSION));

    /**
     * Both fields are assigned before the listeners are registered because propertyFired reads cd
     * and alertModel; the panel listens to the chart's own context for CHARTING and to the dialog
     * context for the drawing-alert key.
     */
    public DrawingAlertChartPanel(ContextDescriptor cd, DrawingAlertModel alertModel) {
        super(cd);
        this.cd = cd;
        this.alertModel = alertModel;
        this.chart.setAlertMenuEnabled(false);
        this.chart.getContextDescriptor().addListener(ChartGadget.CHARTING, this);

        cd.addListener(DrawingAlertModel.CONTEXT_KEY, this);
    }

    /**
     * Points the chart at the model's base symbol and at a tick-or-time aggregation built from the
     * model's chart range and candle period. It returns early while charting is null, because the
     * drawing-alert key can change before the chart is built.
     */
    private void updateAggregationAndSymbolSettings() {
        if (chart.getCharting() == null) {
            return;
        }

        CandlePeriod period = alertModel.getCandleSymbol().getPeriod();
        ChartAggregationPeriod aggregationPeriod = ChartAggregationPeriod.create(period);
        TimeFrameAggregationSettings settings = TimeFrameAggregationSettings.createTickOrTimeAggregation(alertModel.getChartRange(), aggregationPeriod);

        ExternalCommands chartCommands = chart.getCharting().getCommands();
        chartCommands.setSymbol(alertModel.getCandleSymbol().getBaseSymbol());
        chartCommands.applyChartAggregationOnlyIfChanged(settings);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // A null node clears the fake alert data, and the alert drawing service then returns an
        // empty list; otherwise the node is converted to alert data before the chart is refreshed.
        if (key == DrawingAlertModel.CONTEXT_KEY) {
            OrderDataNode orderDataNode = DrawingAlertModel.CONTEXT_KEY.getValue(cd);
            fakeAlertData = orderDataNode == null ? null : orderDataNode.convertAsAlert();
            updateAggregationAndSymbolSettings();

            // Tells the chart its charted orders changed, after the fake alert field has been
            // updated; skipped while charting does not exist yet.
            if (chart.getCharting() != null) {
                chart.getCharting().chartedOrdersChanged();
            }
        }

        if (key == ChartGadget.CHARTING) {
            // Alerts are fitted to the screen and log scale is turned off; orders are then hidden
            // and volume is overlaid.
            CommonStyleSettings commonStyleSettings = chart.getContext().getCommonStyleSettings();
            commonStyleSettings.setFitAlertsToScreen(true);
            commonStyleSettings.setLogScale(false);
            ExternalCommands chartCommands = chart.getCharting().getCommands();
            updateAggregationAndSymbolSettings();

            chartCommands.setOrderShowMode(OrderShowType.DO_NOT_SHOW);
            chartCommands.setOverlappedVolume(true);

            ChartPaintingType chartPaintingType = commonStyleSettings.getChartMode().getChartPaintingType();
            // Any chart mode other than regular, and Heikin-Ashi or Equivolume painting in regular
            // mode, is switched to candle painting. For example, a regular chart painted as bars
            // keeps its type, while a regular Heikin-Ashi chart becomes candles.
            if (!commonStyleSettings.getChartModeName().equals(ChartModeName.REGULAR) ||
                chartPaintingType.equals(ChartPaintingType.HEIKIN_ASHI) ||
                chartPaintingType.equals(ChartPaintingType.EQUIVOLUME)) {
                chartCommands.setChartPaintingType(ChartPaintingType.CANDLE);
            }

            chart.getCharting().chartedOrdersChanged();
        }
    }

    /**
     * Supplies a charting builder that swaps in the single-alert configuration provider and
     * extends the regular mixins with the fixed expansion provider.
     */
    @Override
    protected TosChartingBuilder getAlertChartingBuilder(ContextDescriptor chartingCD, ChartGadget panel) {
        return new AlertChartingBuilder(chartingCD, panel, null) {
            @Override
            protected ConfigurationProvider createConfigurationProvider() {
                return new SingleDrawingAlertTosConfigurationProvider(cd, this.panel);
            }

            @Override
            protected ChartModesMixins<RealMonkeyBarsValue, SimpleChartProfileValue> createMixins(
                ChartContext context,
                ChartMarketCentral central,
                ExecutorService thinkScriptExecutor
            ) {
                // The default mixins are rebuilt rather than changed: the regular providers are
                // copied into a new list with the fixed expansion provider appended. A new
                // ChartMixins is then assembled from the other regular parts, and a new
                // ChartModesMixins passes seasonality and both monkey bars mixins through
                // unchanged. Only regular mode gets the right-side expansion.
                ChartModesMixins<RealMonkeyBarsValue, SimpleChartProfileValue> mixins = super.createMixins(context, central, thinkScriptExecutor);

                ChartMixins<ThinkscriptIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> regularMixins =
                    mixins.getRegularMixins();
                List<AdditionalDataProvider<ThinkscriptIndicatorModel>> regularProviders = regularMixins.getProviders();
                List<AdditionalDataProvider<ThinkscriptIndicatorModel>> newRegularProviders = new ArrayList<>(regularProviders);
                newRegularProviders.add(FIXED_EXPANSION_PROVIDER);
                ChartMixins<ThinkscriptIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> newRegularMixins =
                    new ChartMixins(regularMixins.getSubgraphMixins(), regularMixins.getWholeComponentMixins(),
                        regularMixins.getMainDataProvider(), newRegularProviders);

                return new ChartModesMixins(mixins.getSeasonalityMixins(), newRegularMixins,
                    mixins.getMonkeyBarsMixins(), mixins.getMonkeyBarsExpandedMixins());
            }
        };
    }

    private final ContextDescriptor cd;
    private final DrawingAlertModel alertModel;
    /**
     * Alert data converted from the current drawing-alert node, or null when there is none. It is
     * written by propertyFired and read by getDrawingAlerts.
     */
    private AlertData fakeAlertData;

    /**
     * Configuration provider for the preview, built with a LocalDrawingsService, a
     * DefaultOrderAlertService and an alert drawing service that reports at most one alert.
     */
    private class SingleDrawingAlertTosConfigurationProvider extends TosConfigurationProvider {
        private SingleDrawingAlertTosConfigurationProvider(ContextDescriptor cd, ChartGadget panel) {
            super(cd, panel, new LocalDrawingsService());
        }

        @Override
        protected OrderAlertService createOrderAlertService() {
            return new DefaultOrderAlertService();
        }

        @Override
        protected AlertDrawingService createAlertDrawingService() {
            // Drawing alerts are reported as enabled, but creating an alert does nothing and
            // deletion always returns false, so the chart cannot add or remove alerts through this
            // service.
            return new AlertDrawingService() {
                @Override
                public boolean isDrawingAlertEnabled() {
                    return true;
                }

                @Override
                public void createAlert(DrawingAlertCreationData drawingAlertData) {
                    // No-op
                }

                // Returns an empty list when there is no current account or no fake alert data.
                // Otherwise it returns a single drawing built from the fake alert data.
                @Override
                public Collection<DrawingAlertChartData> getDrawingAlerts(CandleSymbol symbol) {
                    Account account = AccountAgent.getCurrentAccount(DrawingAlertChartPanel.this.cd);
                    if (account == null) {
                        return Collections.emptyList();
                    }

                    if (fakeAlertData == null) {
                        return Collections.emptyList();
                    }

                    return Collections.singletonList(TosChartUtils.createDrawingDataFromAlertData(fakeAlertData));
                }

                @Override
                public boolean deleteDrawingAlert(long drawingAlertId) {
                    return false;
                }
            };
        }
    }
}
