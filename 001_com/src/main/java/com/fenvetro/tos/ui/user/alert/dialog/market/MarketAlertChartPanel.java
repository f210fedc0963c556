/*
 * Shows a chart preview of a single market alert and lets the user move its price by dragging the
 * alert line. The constructor subscribes to the model's entity list, so every change queues a
 * high-priority refresh of charted orders and aggregation on a PrioritizedAwtInvoker that is also
 * handed to the charting builder. The order-alert service turns the model's first alert into the
 * only charted order. During a drag it sets the shared draggingInProcess flag and forces the order
 * node's price-fixed flag; on drop it writes the rounded chart price back to the model. The
 * drawing-alert service reports drawing alerts as disabled.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertChartPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertChartingBuilder;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteCentral;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.TosChartingBuilder;
import com.fenvetro.toschart.drawings.service.LocalDrawingsService;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.DefaultOrderAlertService;
import com.fenvetro.toschart.facade.OrderAlertService;
import com.fenvetro.toschart.facade.alertdrawing.AlertDrawingService;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertChartData;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.dxfeed.event.candle.CandleSymbol;
import com.torbevel.tos.ui.user.techchart.TosChartUtils;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;

public class MarketAlertChartPanel extends AlertChartPanel {
    /**
     * Fallback aggregation used by getTimeFrame when the model has no chart time frame, built from
     * the DAY1 range and the MIN1 period.
     */
    public static final TimeFrameAggregationSettings DAY_MIN_AGGREGATION_SETTINGS = TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.DAY1, ChartAggregationPeriod.MIN1);

    private final MarketAlertModel alertModel;
    /**
     * One invoker serves both updatePreviewAlert and the AlertChartingBuilder created in
     * getAlertChartingBuilder, so preview refreshes and chart work share it.
     */
    private final PrioritizedAwtInvoker prioritizedAwtInvoker = new PrioritizedAwtInvoker();
    /**
     * True from onAlertDragStarted until the drop or cancel. While it is set, updatePreviewAlert
     * returns early, so model changes made during a drag do not refresh the charted orders under
     * the pointer.
     */
    private boolean draggingInProcess;

    public MarketAlertChartPanel(ContextDescriptor cd, MarketAlertModel alertModel) {
        super(cd);
        this.alertModel = alertModel;
        // The time frame is read again on each list change, so a new chart time frame in the model
        // is picked up by the next refresh.
        alertModel.getEntityAgent().getEntityList().addEntityListListener((list, changedEntities) -> updatePreviewAlert(getTimeFrame()));
    }

    /**
     * A non-null model time frame is converted with createFromTimeFrame; a null one gives
     * DAY_MIN_AGGREGATION_SETTINGS.
     */
    private TimeFrameAggregationSettings getTimeFrame() {
        TimeFrame chartTimeFrame = alertModel.getChartTimeFrame();
        if (chartTimeFrame != null) {
            return TimeFrameAggregationSettings.createFromTimeFrame(chartTimeFrame);
        }
        return DAY_MIN_AGGREGATION_SETTINGS;
    }

    private void updatePreviewAlert(TimeFrameAggregationSettings timeFrameAggregationSettings) {
        if (draggingInProcess) {
            return;
        }

        // refresh charted orders and aggregation as a high priority AWT task
        prioritizedAwtInvoker.addHighProprityTask(() -> {
            // The chart may have no Charting yet, for example before it is built; in that case the
            // queued task does nothing.
            Charting charting = chart.getCharting();
            if (charting != null) {
                charting.chartedOrdersChanged();
                charting.getCommands().applyChartAggregationOnlyIfChanged(timeFrameAggregationSettings);
            }
        });
    }

    @Override
    protected TosChartingBuilder getAlertChartingBuilder(ContextDescriptor chartingCD, ChartGadget panel) {
        return new AlertChartingBuilder(chartingCD, panel, prioritizedAwtInvoker) {
            @Override
            protected ConfigurationProvider createConfigurationProvider() {
                return new SingleMarketAlertTosConfigurationProvider(cd, this.panel);
            }
        };
    }

    private class SingleMarketAlertTosConfigurationProvider extends TosConfigurationProvider {
        private SingleMarketAlertTosConfigurationProvider(ContextDescriptor cd, ChartGadget panel) {
            super(cd, panel, new LocalDrawingsService());
        }

        @Override
        protected OrderAlertService createOrderAlertService() {
            return new DefaultOrderAlertService() {
                // Holds the node's price-fixed value from drag start, so that a cancel can put it
                // back.
                private boolean cachedPriceFixed;

                @Override
                public void updateChartedOrders(Collection<ChartedOrder> orders, MouseEvent me) {
                    // The flag is cleared before the updatePreviewAlert call at the end of this
                    // method; otherwise that refresh would be skipped.
                    draggingInProcess = false;

                    AlertData alert = getAlert();
                    if (alert != null) {
                        // Only the first order is read, because getChartedOrders returns at most
                        // one. An empty collection would make next() throw NoSuchElementException.
                        double price = orders.iterator().next().getChartPrice();
                        alertModel.updateAlertPriceFromChart(FullQuoteCentral.roundChartedAlertPrice(alert, price));
                    }

                    // On drop, the price-fixed flag keeps the value forced at drag start; only
                    // onAlertDragCanceled restores cachedPriceFixed.
                    updatePreviewAlert(getTimeFrame());
                }

                @Override
                public String getDescription(ChartedOrder order) {
                    AlertData alert = getAlert();
                    if (alert == null) {
                        return "";
                    } else {
                        // The price is written into the model's first AlertData itself, so its
                        // toString, and any later reader of that alert, sees the rounded price
                        // under the pointer.
                        alert.setPrice(FullQuoteCentral.roundChartedAlertPrice(alert, order.getChartPrice()));
                        return alert.toString();
                    }
                }

                @Override
                public Collection<ChartedOrder> getChartedOrders(String symbol) {
                    // A null result, also possible when there is no alert, gives an empty list, so
                    // the chart shows no order line.
                    ChartedOrder chartedOrder = TosChartUtils.alertDataAsChartedOrder(MarketAlertChartPanel.this.cd, getAlert());
                    if (chartedOrder == null) {
                        return Collections.emptyList();
                    }
                    chartedOrder.setStatus(1);
                    return Collections.singletonList(chartedOrder);
                }

                @Override
                public void onAlertDragStarted(long orderId) {
                    draggingInProcess = true;
                    cachedPriceFixed = alertModel.getOrderDataNode().isPriceFixed();
                    // The node's price is forced fixed for the length of the drag; the previous
                    // value is cached first so that a cancel can restore it.
                    alertModel.getOrderDataNode().setPriceFixed(true);
                }

                @Override
                public void onAlertDragCanceled(long orderId) {
                    draggingInProcess = false;
                    alertModel.getOrderDataNode().setPriceFixed(cachedPriceFixed);
                }

                private AlertData getAlert() {
                    // Returns the first alert of the model, or null when the list is empty; every
                    // method of this service uses this to read its single alert.
                    return alertModel.getAlerts().isEmpty() ? null : alertModel.getAlerts().get(0);
                }
            };
        }

        @Override
        protected AlertDrawingService createAlertDrawingService() {
            // Drawing alerts are switched off: the enabled check is false and the list is empty.
            // Create and delete throw UnsupportedOperationException.
            return new AlertDrawingService() {
                @Override
                public boolean isDrawingAlertEnabled() {
                    return false;
                }

                @Override
                public void createAlert(DrawingAlertCreationData drawingAlertData) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public Collection<DrawingAlertChartData> getDrawingAlerts(CandleSymbol symbol) {
                    return Collections.emptyList();
                }

                @Override
                public boolean deleteDrawingAlert(long drawingAlertId) {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }
}
