/*
 * Rescales option delta and gamma by the ratio of a position's beta price to the beta price of a
 * chosen weighting symbol, and notifies weakly held listeners when the weighting may have changed.
 * The symbol comes from SymbolProperty in the context. Each change stores it, resubscribes the
 * FullQuoteBetaAgent, and turns weighting on for a non-blank symbol. A configuration point saves
 * and restores the symbol under the given key.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NonNls;

public class BetaWeightingModel implements PropertyListener, FullQuoteListener {
    @NonNls
    private static final Node<String> WEIGHTING_SYMBOL = Node.ofString("WEIGHTING_SYMBOL");
    /**
     * Listeners are the weak keys and the values are unused, so a listener with no other strong
     * reference may be dropped; callers must keep their own reference.
     */
    private final Map<WeakBetaWeightingListener, Object> weakListenerList = new WeakHashMap<>();
    private boolean useBetaWeighting;
    private String symbol;
    protected final ContextDescriptor cd;
    private final FullQuoteBetaAgent fullQuoteBetaAgent;
    private Set<String> subscription = Collections.emptySet();

    public BetaWeightingModel(ContextDescriptor cd, @NonNls String configKey) {
        this.cd = cd;
        fullQuoteBetaAgent = new FullQuoteBetaAgent(cd);

        cd.addListener(SymbolProperty.KEY, this);
        fullQuoteBetaAgent.setListener(this);

        registerConfigurationPoint(cd, configKey);
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    protected void registerConfigurationPoint(ContextDescriptor cd, String configKey) {
        // configurable implementation
        Configurable configurable = new Configurable() {
            @Override
            public void loadConfiguration(Preferences node) {
                // Restores by setting the context property; the listener added on
                // SymbolProperty.KEY in the constructor is what updates this model from it.
                SymbolProperty.KEY.setValue(cd, node.get(WEIGHTING_SYMBOL)); // set property as saved in preferences
            }

            @Override
            public void storeConfiguration(Preferences node) {
                // Saves only an active weighting that has a symbol; otherwise the key is removed
                // so no stale symbol is kept.
                if (isUseBetaWeighting() && symbol != null)
                    node.put(WEIGHTING_SYMBOL, symbol);
                else
                    node.remove(WEIGHTING_SYMBOL.getName());
            }
        };

        ConfigurationPoint.registerUniqChildComponent(cd, configurable, configKey);
    }

    public double calculateRelativeDelta(double delta, double betaPrice) {
        // Returns delta unchanged when weighting is off, no symbol is set, or delta is zero.
        // Returns NaN when either beta price is zero, avoiding division by zero. Example: delta
        // 50, betaPrice 200 and a symbol beta price of 400 give 50 * 200 / 400 = 25.
        if (!useBetaWeighting || symbol == null || delta == 0) return delta;

        if (betaPrice == 0 || fullQuoteBetaAgent.getBetaPrice(symbol) == 0)
            return Double.NaN;

        return delta * betaPrice / fullQuoteBetaAgent.getBetaPrice(symbol);
    }

    public double calculateRelativeGamma(double gamma, double betaPrice) {
        if (!useBetaWeighting || symbol == null || gamma == 0) return gamma;

        if (betaPrice == 0 || fullQuoteBetaAgent.getBetaPrice(symbol) == 0)
            return Double.NaN;

        // The ratio is squared for gamma: gamma 2, betaPrice 200 and a symbol beta price of 400
        // give 2 * 0.5 * 0.5 = 0.5.
        double beta_ratio = betaPrice / fullQuoteBetaAgent.getBetaPrice(symbol);
        return gamma * beta_ratio * beta_ratio;
    }

    public boolean isUseBetaWeighting() {
        return useBetaWeighting;
    }

    public boolean isWeightedOnSymbol() {
        return useBetaWeighting && symbol != null;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setUseBetaWeighting(boolean useBetaWeighting) {
        if (this.useBetaWeighting == useBetaWeighting) return;

        this.useBetaWeighting = useBetaWeighting;
        fireBetaWeightingChanged();
    }

    private void updateSymbol(String newSymbol) {
        this.symbol = newSymbol;
        doSubscription();
    }

    public void addWeakBetaWeightingListener(BetaWeightingModel.WeakBetaWeightingListener listener) {
        if (listener == null)
            return;
        synchronized (weakListenerList) {
            weakListenerList.put(listener, null);
        }
    }

    public void removeBetaWeightingListener(BetaWeightingModel.WeakBetaWeightingListener listener) {
        if (listener == null)
            return;
        synchronized (weakListenerList) {
            weakListenerList.remove(listener);
        }
    }

    protected void fireBetaWeightingChanged() {
        synchronized (weakListenerList) {
            // Iterates over a snapshot of the keys, so a callback that adds or removes a listener
            // does not disturb the loop; callbacks run while the lock is held.
            List<WeakBetaWeightingListener> list = new ArrayList<>(weakListenerList.keySet());
            for (WeakBetaWeightingListener listener : list) {
                 listener.betaWeightingChanged();
            }
        }
    }

    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Visual-only updates are ignored. Other updates re-notify only while weighting is on.
        if (updateType.isVisual()) {
            return;
        }
        if (isUseBetaWeighting())
            fireBetaWeightingChanged();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            updateSymbol(SymbolProperty.KEY.getValue(cd));
            // Sets the field directly instead of calling setUseBetaWeighting, so at most one
            // notification follows. A blank or null symbol never turns weighting off here.
            if (symbol != null && !symbol.trim().isEmpty())
                useBetaWeighting = true;
            if (isUseBetaWeighting())
                fireBetaWeightingChanged();
        }
    }

    public void doSubscription() {
        // Builds the extra symbols followed by the weighting symbol. Because it is a list, the
        // weighting symbol appears twice if it is also among the extras.
        List<String> newSubscription = new ArrayList<>(subscription);
        if (symbol != null)
            newSubscription.add(symbol);
        fullQuoteBetaAgent.setSubscription(newSubscription);
    }

    public void setSubscription(Set<String> subscription) {
        this.subscription = subscription;
        doSubscription();
    }

    public interface WeakBetaWeightingListener extends EventListener {
        void betaWeightingChanged();
    }
}
