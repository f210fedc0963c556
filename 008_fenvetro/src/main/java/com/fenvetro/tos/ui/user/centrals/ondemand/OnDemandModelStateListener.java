/*
 * Receives model state changes; major marks larger changes.
 */
package com.fenvetro.tos.ui.user.centrals.ondemand;

public interface OnDemandModelStateListener {
    void stateUpdated(boolean major);
}
