package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.comparechart.model.EccExternalModel;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.List;
import java.util.Optional;

public class EarningsCompareAgent extends EarningsAgent {

    private final Listener listener;

    public EarningsCompareAgent(ContextDescriptor cd, Listener listener) {
        super(cd);
        Utils.checkEventDispatchThread();
        this.listener = listener;
    }

    @Override
    Optional<CandleSymbol> getTradeSubscription() {
        // Unlike the base agent, this agent asks for trade history of its symbol at the compare
        // period; without a symbol it asks for none, as it asks for no releases.
        return getReleasesSubscription().map(s -> CandleSymbol.valueOf(s, EarningsCentral.COMPARE_CANDLE_PERIOD));
    }

    @Override
    void onDataUpdated(EarningsCentralData data, boolean quartersUpdated) {
        // The quarter list is sent only when it changed; chart data is sent on every update.
        if (quartersUpdated) {
            listener.availableQuartersUpdated(data.composeAvailableQuarters());
        }
        listener.chartDataUpdated(data.composeCompareChartData());
    }

    @Override
    void setInitialData(EarningsCentralData data) {
        // Nothing is sent until quarters are known; the first update then comes from the central.
        if (data.hasAvailableQuarters()) {
            onDataUpdated(data, true);
        }
    }

    public interface Listener {

        void chartDataUpdated(EccExternalModel compareChartData);

        void availableQuartersUpdated(List<EarningsQuarter> quarters);

    }

}
