/*
 * Holds an account id together with order ids, transfer ids, open transfer ids and per-symbol
 * adjustment values, storing and returning the collections exactly as passed in. UNDEFINED is a
 * shared empty instance, and isUndefined also treats other instances as undefined when they carry
 * no usable account or ids.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TradeInfo {
    /**
     * Shared sentinel with account 0 and empty immutable collections; isUndefined is true for it
     * by identity alone.
     */
    public static final TradeInfo UNDEFINED = new TradeInfo(0,
        Collections.emptyList(), Collections.emptyList(),
        Collections.<Long>emptySet(),
        Collections.<String, Double>emptyMap());

    private final int accountId;
    private final List<Long> ordersIds;
    private final List<Long> transfersIds;
    private final Map<String, Double> symbolsToAdjustments;
    private final Set<Long> openTransfersIds;

    public TradeInfo(int accountId, List<Long> ordersIds, List<Long> transfersIds,
                     Set<Long> openTransfersIds, Map<String, Double> symbolsToAdjustments) {
        this.accountId = accountId;
        this.ordersIds = ordersIds;
        this.transfersIds = transfersIds;
        this.openTransfersIds = openTransfersIds;
        this.symbolsToAdjustments = symbolsToAdjustments;
    }

    public int getAccountId() {
        return accountId;
    }

    public List<Long> getOrdersIds() {
        return ordersIds;
    }

    public List<Long> getTransfersIds() {
        return transfersIds;
    }

    public Set<Long> getOpenTransfersIds() {
        return openTransfersIds;
    }

    public Map<String, Double> getSymbolsToAdjustments() {
        return symbolsToAdjustments;
    }

    /**
     * Example: account 5 with null orders and empty transfers is undefined, while account 5 with
     * one transfer is defined; open transfers and adjustments are never considered.
     */
    public boolean isUndefined() {
        return this == UNDEFINED || accountId == 0 ||
            ((ordersIds == null || ordersIds.isEmpty()) && (transfersIds == null || transfersIds.isEmpty()));
    }
}
