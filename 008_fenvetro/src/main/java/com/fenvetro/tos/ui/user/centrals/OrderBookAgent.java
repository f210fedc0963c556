package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;
import com.fenvetro.tos.util.Suspension;
import com.dxfeed.model.market.OrderBookModel;

/**
 * Holds one order book symbol and reports it to OrderBookCentral only while visible and not
 * suspended.
 */
public class OrderBookAgent extends BaseAgent<OrderBookCentral> {
    private String subscription;

    public OrderBookAgent(ContextDescriptor cd) {
        super(cd, OrderBookCentral.KEY);
        // These states change what getSubscription returns, so the central has to recompute.
        cd.addListener(VisibilityStatus.IS_SUBSCRIBED, key -> resubscribeCentral());
        cd.addListener(Suspension.SUSPENDED, key -> resubscribeCentral());
    }

    /**
     * Sets symbol subscription and returns order book model for the symbol.
     * @return order book model for the symbol or null if symbol is not specified (null or empty)
     */
    public OrderBookModel setSubscription(String symbol) {
        // The symbol is kept even without a central, so it is used once one appears.
        this.subscription = symbol;
        OrderBookModel model = null;
        if (central != null) {
            if (symbol != null && !symbol.isEmpty())
                model = central.getOrderBookModel(symbol);
            central.resubscribeLater();
        }
        return model;
    }

    private void resubscribeCentral() {
        if (central != null) {
            central.resubscribeLater();
        }
    }

    public String getSubscription() {
        // Reports null while hidden or suspended but keeps the symbol, which comes back when the
        // state clears.
        return VisibilityStatus.isSubscribed(cd) && !Suspension.isSuspended(cd) ? subscription : null;
    }
}
