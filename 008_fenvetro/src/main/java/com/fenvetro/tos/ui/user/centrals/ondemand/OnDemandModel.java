/*
 * Contract for on-demand replay: storing and restoring configuration through Preferences, feeding
 * a subscription, registering state and data listeners, exposing the data availability window, and
 * reading or setting the time position and the play state. Agents reach it through
 * OnDemandCentral.
 */
package com.fenvetro.tos.ui.user.centrals.ondemand;

import com.fenvetro.qd.SubscriptionBuffer;
import com.fenvetro.tos.ui.user.config.Preferences;

public interface OnDemandModel {
    void configure(Preferences prefs);

    void storeConfiguration(Preferences prefs);

    void setSubscription(SubscriptionBuffer sb);

    void addStateListener(OnDemandModelStateListener listener);

    void addDataListener(OnDemandModelDataListener listener);

    long getDataAvailabilityStart();

    long getDataAvailabilityEnd();

    boolean isPrebuffering();

    long getTimePosition();

    void setTimePosition(long timePosition);

    void resetTimePosition();

    OnDemandState getState();

    void setState(OnDemandState state);

    boolean isServiceAvailable();
}
