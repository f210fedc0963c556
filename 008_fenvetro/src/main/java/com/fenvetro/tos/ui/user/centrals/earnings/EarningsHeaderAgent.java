/*
 * Forwards the next earnings release time from EarningsCentralData to a Listener for the earnings
 * header.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.ui.net.ContextDescriptor;

/**
 * Provides data for Earnings header
 */
public class EarningsHeaderAgent extends EarningsAgent {
    private final Listener listener;

    public EarningsHeaderAgent(ContextDescriptor cd, Listener listener) {
        super(cd);
        Utils.checkEventDispatchThread();
        this.listener = listener;
    }

    @Override
    void onDataUpdated(EarningsCentralData earningsData, boolean quartersUpdated) {
        // The quartersUpdated flag is ignored; every update recomposes and sends the next release
        // time.
        listener.nextEarningUpdated(earningsData.composeNextEarning());
    }

    @Override
    void setInitialData(EarningsCentralData earningsData) {
        // Nothing is sent before earning dates are present.
        if(earningsData.hasEarningDates())
            onDataUpdated(earningsData, true);
    }

    public interface Listener {
        void nextEarningUpdated (Long releaseTime);
    }
}
