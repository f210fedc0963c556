package com.fenvetro.tos.ui.user.centrals.qd;

import com.fenvetro.qd.DataProvider;

/**
 * The interface that provides methods that must be invoked to notify listener
 * about ticker data availability.
 */
public interface TickerDataListener {

    /**
     * Notifies listener about ticker data availability.
     * @param provider the provider of the ticker data.
     */
    void tickerDataAvailable(DataProvider provider);
}
