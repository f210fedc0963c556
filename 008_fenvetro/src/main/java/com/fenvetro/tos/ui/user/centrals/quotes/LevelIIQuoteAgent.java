/*
 * Connects one consumer to the shared Level II central found in the context, moving its
 * registration whenever that central property changes and pushing the current book for its symbol.
 * Visibility and suspension changes only ask the central to resubscribe; getSymbol returns null
 * while hidden or suspended, which makes the central skip this agent.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;
import com.fenvetro.tos.util.Suspension;

import java.util.Map;

public class LevelIIQuoteAgent implements PropertyListener {

    private final ContextDescriptor cd;
    private LevelIIQuoteCentral l2c;

    private LevelIIQuoteListener listener;
    private String symbol;

    public LevelIIQuoteAgent(ContextDescriptor cd) {
        this.cd = cd;
        // addAndFire runs propertyFired at once, so a central already in the context is picked up
        // during construction.
        cd.addAndFireListener(LevelIIQuoteCentral.KEY, this);
        cd.addListener(VisibilityStatus.IS_SUBSCRIBED, key -> resubscribeCentral());
        cd.addListener(Suspension.SUSPENDED, key -> resubscribeCentral());
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == LevelIIQuoteCentral.KEY) {
            // Unregistering from the old central first keeps this agent from being listed in two
            // centrals.
            if (l2c != null)
                l2c.unregisterAgent(this);

            l2c = LevelIIQuoteCentral.lookup(cd);
            if (l2c != null) {
                l2c.registerAgent(this);
                processLevelIIQuotes(l2c.getLevelIIQuotes(symbol));
            }
        }
    }

    private void resubscribeCentral() {
        if (l2c != null)
            l2c.resubscribeLater();
    }

    public void setListener(LevelIIQuoteListener listener) {
        this.listener = listener;
        if (l2c != null)
            processLevelIIQuotes(l2c.getLevelIIQuotes(symbol));
    }

    public String getSymbol() {
        return VisibilityStatus.isSubscribed(cd) && !Suspension.isSuspended(cd) ? symbol : null;
    }

    /**
     * The symbol is stored before resubscribing so both the scheduled resubscription and the
     * immediate push use the new symbol.
     */
    public void setSubscription(String symbol) {
        this.symbol = symbol;
        if (l2c != null) {
            l2c.resubscribeLater();
            processLevelIIQuotes(l2c.getLevelIIQuotes(symbol));
        }
    }

    void processLevelIIQuotes(Map<LevelIIQuoteCentral.MMKey, FullQuote> updates) {
        if (listener != null) {
            listener.levelIIQuoteUpdated(symbol, updates);
        }
    }
}
