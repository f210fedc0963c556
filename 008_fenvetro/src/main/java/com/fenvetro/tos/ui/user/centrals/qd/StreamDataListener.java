package com.fenvetro.tos.ui.user.centrals.qd;

import com.fenvetro.qd.DataProvider;

/**
 * The interface that provides methods that must be invoked to notify listener
 * about stream data availability.
 */
public interface StreamDataListener {
        /**
     * Notifies listener about stream data availability.
     * @param provider the provider of the stream data.
     */

    void streamDataAvailable(DataProvider provider);
}
