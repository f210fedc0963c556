/*
 * Lays a local beta weighting setting over an outer model. The local setting is an inner model
 * stored under configKey plus "_INNER"; while it is on, that inner model answers every delegated
 * query, otherwise the outer model does. Setting the flag always writes to the inner model only. A
 * change in either model is re-fired to this model's own listeners, which is how a
 * BetaWeightingControl learns of it.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;

import java.util.Map;

public class CompoundBetaWeightingModel extends BetaWeightingModel implements BetaWeightingModel.WeakBetaWeightingListener {
    private final BetaWeightingModel first;
    private final BetaWeightingModel second;

    CompoundBetaWeightingModel(ContextDescriptor cd, BetaWeightingModel first, String configKey) {
        super(cd, configKey);
        this.first = first;
        // The inner model is given a new ContextDescriptor built from cd and its own configuration
        // key, so its state is kept apart from the outer model.
        this.second = new BetaWeightingModel(new ContextDescriptor(cd), configKey + "_INNER");
        // fire listeners when either self model or first model change
        first.addWeakBetaWeightingListener(this);
        second.addWeakBetaWeightingListener(this);
    }

    private BetaWeightingModel getActiveModel() {
        // Example: outer on and inner off gives the outer model, so isUseBetaWeighting is true
        // while isUseBetaWeightingLocally is false.
        return second.isUseBetaWeighting() ? second : first;
    }

    public double calculateRelativeDelta(double delta, double beta_price) {
        return getActiveModel().calculateRelativeDelta(delta, beta_price);
    }

    public double calculateRelativeGamma(double gamma, double beta_price) {
        return getActiveModel().calculateRelativeGamma(gamma, beta_price);
    }

    public boolean isUseBetaWeighting() {
        return getActiveModel().isUseBetaWeighting();
    }

    public boolean isUseBetaWeightingLocally() {
        return second.isUseBetaWeighting();
    }

    public boolean isWeightedOnSymbol() {
        return getActiveModel().isWeightedOnSymbol();
    }

    public String getSymbol() {
        return getActiveModel().getSymbol();
    }

    public void setUseBetaWeighting(boolean use_beta_weighting) {
        second.setUseBetaWeighting(use_beta_weighting);
    }

    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // redirect
        getActiveModel().propertyFired(key);
    }

    public void betaWeightingChanged() {
        // listen for any model update
        fireBetaWeightingChanged();
    }
}
