/*
 * Forwards EarningsCentralData to a Listener for the earnings dialog: each update pushes freshly
 * composed estimates, and pushes the quarter list only when the update flags it as changed.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

import java.util.List;

/**
 * Provides data for Earnings dialog
 */
public class EarningsDialogAgent extends EarningsAgent {
    private final Listener listener;

    public EarningsDialogAgent(ContextDescriptor cd, Listener listener) {
        super(cd);
        Utils.checkEventDispatchThread();
        this.listener = listener;
    }

    @Override
    void onDataUpdated(EarningsCentralData earningsData, boolean quartersUpdated) {
        if (quartersUpdated) {
            listener.availableQuartersUpdated(earningsData.composeAvailableQuarters());
        }
        listener.estimatesUpdated(earningsData.composeEstimates());
    }

    @Override
    void setInitialData(EarningsCentralData earningsData) {
        // Nothing is sent until dialog estimates exist; the first delivery passes true so the
        // listener receives the quarter list along with the estimates.
        if(earningsData.hasEstimatesForDialog())
            onDataUpdated(earningsData, true);
    }

    public interface Listener {
        void estimatesUpdated(Estimates estimates);

        void availableQuartersUpdated(List<EarningsQuarter> quarters);
    }
}
