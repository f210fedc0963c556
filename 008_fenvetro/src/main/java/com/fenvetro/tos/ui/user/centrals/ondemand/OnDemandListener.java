/*
 * Receives on-demand updates from an agent; major marks the larger changes.
 */
package com.fenvetro.tos.ui.user.centrals.ondemand;

public interface OnDemandListener {
    void onDemandUpdated(boolean major);
}
