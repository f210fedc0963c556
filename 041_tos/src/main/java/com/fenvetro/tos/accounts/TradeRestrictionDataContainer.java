/*
 * Collects one account's parsed restrictions, each paired with its action flag (true for add,
 * false for remove), in insertion order with duplicates kept.
 */
package com.fenvetro.tos.accounts;

import com.fenvetro.tos.data.restriction.AccountTradeRestriction;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class TradeRestrictionDataContainer {

    private final List<Pair<AccountTradeRestriction, Boolean>> instrumentTradeRestrictions = new ArrayList<>();

    public void addRestriction(boolean isToAdd, AccountTradeRestriction instrumentTradeRestriction) {
        instrumentTradeRestrictions.add(new Pair<>(instrumentTradeRestriction, isToAdd));
    }

    /**
     * Returns the internal list itself, so changes made by callers show up in this container.
     */
    public List<Pair<AccountTradeRestriction, Boolean>> getRestrictions() {
        return instrumentTradeRestrictions;
    }

    public void clearRestrictions() {
        instrumentTradeRestrictions.clear();
    }
}
