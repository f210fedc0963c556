/*
 * Forwards EarningsCentralData to a Listener for either the Fit All or the Zoom chart, chosen by
 * Type. The type fixes one candle period that is used twice: to build the candle symbol for the
 * trade subscription and to compose the chart data, so both stay on the same period. Quarter lists
 * go out only when an update flags them as changed.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.List;
import java.util.Optional;

/**
 * Provides data for Earnings Fit All and Zoom charts
 */
public class EarningsFitAllZoomAgent extends EarningsAgent {
    private final Listener listener;
    private final Type type;

    public EarningsFitAllZoomAgent(ContextDescriptor cd, Listener listener, Type type) {
        super(cd);
        Utils.checkEventDispatchThread();
        this.listener = listener;
        this.type = type;
    }

    @Override
    Optional<CandleSymbol> getTradeSubscription() {
        // An empty releases subscription stays empty; otherwise the same symbol is wrapped with
        // this chart's candle period.
        return getReleasesSubscription().map(s -> CandleSymbol.valueOf(s, type.getCandlePeriod()));
    }

    @Override
    void onDataUpdated(EarningsCentralData earningsData, boolean quartersUpdated) {
        if (quartersUpdated) {
            listener.availableQuartersUpdated(earningsData.composeAvailableQuarters());
        }
        listener.chartDataUpdated(earningsData.composeFitAllZoomChartData(type.getCandlePeriod()));
    }

    @Override
    void setInitialData(EarningsCentralData earningsData) {
        // Sending starts only once available quarters exist, and the first call passes true so the
        // quarter list arrives with the chart data.
        if (earningsData.hasAvailableQuarters())
            onDataUpdated(earningsData, true);
    }

    public interface Listener {
        void chartDataUpdated(FitAllChartData chartData);

        void availableQuartersUpdated(List<EarningsQuarter> quarters);
    }

    public enum Type {
        FIT_ALL(EarningsCentral.FIT_ALL_CANDLE_PERIOD), ZOOM(EarningsCentral.ZOOM_CANDLE_PERIOD);

        private final CandlePeriod candlePeriod;

        Type(CandlePeriod period) {
            candlePeriod = period;
        }

        private CandlePeriod getCandlePeriod() {
            return candlePeriod;
        }
    }
}
