/*
 * Registers a per-window client with FundamentalsCentral and forwards the data the central
 * delivers to two optional listeners. The constructor must run on the event dispatch thread, and
 * it calls init with the central's key before returning. setSubscription normalizes the requested
 * symbols and asks the central to reprocess this agent only when the resulting set actually
 * differs, and getSubscriptionSymbols exposes the current set.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.fundamentals.IFundamentalHistoryData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Agent working with a fundamentals central
 */
public class FundamentalsAgent extends BaseAgent<FundamentalsCentral> {

    /**
     * Replaced as a whole by setSubscription and never modified in place; because it starts empty,
     * an empty first request triggers no central call.
     */
    private Set<String> subscriptions = new HashSet<>();

    private final FundamentalsCurrentInfoListener currentInfoListener;
    private final FundamentalsHistoryListener historyListener;
    /**
     * Only stored and returned by this class; nothing here reads it.
     */
    private boolean secondary;

    public FundamentalsAgent(ContextDescriptor cd, FundamentalsCurrentInfoListener currentInfoListener,
                             FundamentalsHistoryListener historyListener) {
        super(cd);
        this.currentInfoListener = currentInfoListener;
        this.historyListener = historyListener;

        Utils.checkEventDispatchThread();
        init(FundamentalsCentral.KEY);
    }

    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    public boolean isSecondary() {
        return secondary;
    }

    /**
     * Set agent subscription
     *
     * @param newSubscription symbols collection
     */
    public void setSubscription(Set<String> newSubscription) {
        // Drops nulls, trims whitespace and discards blank entries, so {" ABC", "ABC ", "", null}
        // becomes {"ABC"}, and the comparison below then sees no change.
        newSubscription = newSubscription.stream()
            .filter(Objects::nonNull).map(String::trim).filter(s -> !s.isEmpty())
            .collect(Collectors.toSet());
        if (!subscriptions.equals(newSubscription)) {
            subscriptions = newSubscription;
            // When central is null the new set is still stored, but no reprocessing is requested.
            if (central != null)
                central.processAgentSubscription(this);
        }
    }

    /**
     * Get agent subscription
     *
     * @return symbols collection
     */
    protected Set<String> getSubscriptionSymbols() {
        return subscriptions;
    }

    public void notifyFundamentalsCurrentInfoListener(String symbol, FundamentalInfoData fundamentalInfoData) {
        // Either listener may be passed as null to the constructor; notifications for a missing
        // listener are silently dropped.
        if (currentInfoListener != null) {
            currentInfoListener.processFundamentalsCurrentInfoData(symbol, fundamentalInfoData);
        }
    }

    public void notifyFundamentalsHistoryListener(String symbol, IFundamentalHistoryData fundamentalHistoryData) {
        if (historyListener != null) {
            historyListener.processFundamentalsHistoryData(symbol, fundamentalHistoryData);
        }
    }



}
