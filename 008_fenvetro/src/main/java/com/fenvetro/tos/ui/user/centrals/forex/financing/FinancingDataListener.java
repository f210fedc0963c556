/*
 * Callbacks for when a day's financing data is complete or profiles change.
 */
package com.fenvetro.tos.ui.user.centrals.forex.financing;

public interface FinancingDataListener {
    void financingDataReceived(int dayId);
    void profilesUpdated();
}
