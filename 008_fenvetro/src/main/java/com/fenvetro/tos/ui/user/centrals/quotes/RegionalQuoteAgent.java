/*
 * Holds one client's set of regional-quote items; RegionalQuoteCentral merges the items of all its
 * agents whenever it resubscribes.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collection;
import java.util.HashSet;

public class RegionalQuoteAgent extends BaseAgent<RegionalQuoteCentral> {

    private HashSet<Object> items;

    public RegionalQuoteAgent(ContextDescriptor cd) {
        super(cd, RegionalQuoteCentral.KEY);
        this.items = new HashSet<Object>();
    }

    public HashSet<Object> getItems() {
        return items;
    }

    /**
     * Replaces the whole set with a copy of the given collection. If a central is attached, it is
     * asked to resubscribe later.
     */
    public void setSubscription(Collection<Object> items) {
        this.items = new HashSet<Object>(items);
        if (central != null) {
            central.resubscribeLater();
        }
    }
}
