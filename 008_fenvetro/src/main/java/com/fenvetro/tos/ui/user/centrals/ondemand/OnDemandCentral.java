/*
 * Holds the on-demand model and virtual trading model for one context, registered under KEY, and
 * relays model state changes to agents. The constructor subscribes to the model so that each
 * stateUpdated(major) is forwarded to every agent in the inherited agents collection. Agents reach
 * the two models through the package-private getters.
 */
package com.fenvetro.tos.ui.user.centrals.ondemand;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualTradingModel;

public class OnDemandCentral extends BaseCentral<OnDemandAgent> {
    public static final PropertyKey<OnDemandCentral> KEY = new PropertyKey<>(OnDemandCentral.class, false);

    private final OnDemandModel model;
    private final VirtualTradingModel tradingModel;

    public OnDemandCentral(ContextDescriptor cd, OnDemandModel model, VirtualTradingModel tradingModel) {
        super(cd, KEY);
        this.model = model;
        this.tradingModel = tradingModel;
        model.addStateListener(new OnDemandModelStateListener() {
            @Override
            public void stateUpdated(boolean major) {
                fireUpdate(major);
            }
        });
    }

    OnDemandModel getModel() {
        return model;
    }

    VirtualTradingModel getTradingModel() {
        return tradingModel;
    }

    private void fireUpdate(boolean major) {
        // agents comes from BaseCentral; each one forwards the flag to its own listener.
        for (OnDemandAgent agent : agents)
            agent.fireUpdate(major);
    }
}
