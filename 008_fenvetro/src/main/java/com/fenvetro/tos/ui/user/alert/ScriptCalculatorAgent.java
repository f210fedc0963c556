/*
 * Per-client link to ScriptCalculatorCentral. It holds one set of symbol-and-expression strings
 * and forwards the calculated values to a single listener. Changing the set pushes already known
 * values for the new entries and asks the central to resubscribe later. After that resubscription
 * the listener gets NaN for entries the central dropped, and processChanges forwards fresh values
 * as the central receives them. Every path checks for a missing central or listener.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.util.CompositeSymbol;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class ScriptCalculatorAgent extends BaseAgent<ScriptCalculatorCentral> {

    /**
     * Starts empty, so the first call with an empty set does nothing.
     */
    private Set<String> subscription = Collections.emptySet();

    private ScriptCalculatorListener listener;

    public ScriptCalculatorAgent(ContextDescriptor cd) {
        super(cd, ScriptCalculatorCentral.KEY);
    }

    public boolean isSubscriptionDropped(String symbol) {
        return central != null && central.isSubscriptionDropped(symbol);
    }

    public void setSubscription(Set<String> subscription) {
        if (subscription.equals(this.subscription))
            return;
        // Runs before the field is replaced, so the new entries are found by comparing with the
        // old set.
        processNewSubscription(subscription);
        // The view wraps the passed set rather than copying it, so later changes by the caller
        // show through here.
        this.subscription = Collections.unmodifiableSet(subscription);
        if (central != null) {
            central.resubscribeLater(afterResubscription);
        }
    }

    private void processNewSubscription(Set<String> subscription) {
        if (listener == null || central == null) {
            return;
        }

        Set<String> newSubscription = new HashSet<>(subscription);
        newSubscription.removeAll(this.subscription);

        for (String symbol : newSubscription) {
            ThinkScriptRequest.parse(symbol);

            double value = central.getValue(symbol);
            // Entries with no result yet are skipped here. They reach the listener later through
            // processChanges.
            if (!Double.isNaN(value)) {
                listener.valueUpdated(symbol, value);
            }
        }
    }

    protected Collection<String> getSubscription() {
        return subscription;
    }

    /**
     * Tells the listener which of this agent's entries fell over the central's subscription limit
     * by sending NaN for them.
     */
    private final Runnable afterResubscription = new Runnable() {
        public void run() {
            if (central == null || listener == null) {
                return;
            }
            for (String symbol : subscription)
                if (isSubscriptionDropped(symbol))
                    listener.valueUpdated(symbol, Double.NaN);
        }
    };

    /**
     * Only entries that are both subscribed here and present in updated are reported.
     */
    public void processChanges(Set<String> updated) {
        if (listener == null || central == null) {
            return;
        }
        for (String symbol : subscription) {
            if (!updated.contains(symbol))
                continue;
            listener.valueUpdated(symbol, central.getValue(symbol));
        }
    }

    public void setListener(ScriptCalculatorListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    public double getValue(String symbolAndExpression) {
        // A null expression or a missing central yields NaN instead of a lookup.
        return symbolAndExpression == null || central == null ? Double.NaN : central.getValue(symbolAndExpression);
    }

    public static double getValue(ContextDescriptor cd, String symbolAndExpression) {
        ScriptCalculatorCentral central = ScriptCalculatorCentral.KEY.getValue(cd);
        return central == null ? Double.NaN : central.getValue(symbolAndExpression);
    }

    /**
     * Returns null both for a null symbol and for one that CompositeSymbol cannot parse.
     */
    public static String getNormalized(String symbol) {
        if (symbol == null) {
            return null;
        }
        try {
            return CompositeSymbol.parseSymbol(symbol).getNormalized().toString();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    @NonNls
    public String toString() {
        return "ScriptCalculatorAgent{" +
            "subscription=" + subscription.size() +
            '}';
    }
}
