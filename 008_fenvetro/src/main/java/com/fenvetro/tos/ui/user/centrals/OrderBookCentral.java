package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.permissions.account.QuotePermission;
import com.fenvetro.tos.permissions.account.QuoteSource;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.dxfeed.model.market.OrderBookModel;
import com.dxfeed.model.market.OrderBookModelFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * For QuoteData: OrderBook access.
 *
 * <p>This central is used by {@link OrderBookAgent} to receive QuoteData
 **/
public class OrderBookCentral extends BaseCentral<OrderBookAgent> {

    /**
     * The property key under which this central is registered in a context; agents look the
     * central up through it.
     */
    public static final PropertyKey<OrderBookCentral> KEY =
        new PropertyKey<OrderBookCentral>(OrderBookCentral.class, false);

    /**
     * Keys are the symbols agents requested. A model's own symbol may differ and is null while the
     * LEVEL2 quote permission is not granted.
     */
    private final Map<String, OrderBookModel> subscription = new HashMap<String, OrderBookModel>();

    /**
     * Models that resubscribeNow dropped, by symbol. An agent that was hidden or suspended still
     * holds its model, which is attached again once the agent requests its symbol again.
     */
    private final Map<String, OrderBookModel> released = new HashMap<String, OrderBookModel>();

    private final QDCentralAgent qdAgent;


    public OrderBookCentral(ContextDescriptor cd) {
        super(cd, KEY);

        qdAgent = new QDCentralAgent(cd);

        // When the user passport changes, every model's symbol is recomputed from its map key, so
        // models follow the current LEVEL2 permission.
        cd.addListener(UserPassportProperty.KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                for (Map.Entry<String, OrderBookModel> modelEntry : subscription.entrySet()) {
                    modelEntry.getValue().setSymbol(getSubscriptionSymbol(modelEntry.getKey()));
                }
            }
        });

        // periodically clears all models and subscribes them again, once per hour
        Timer cleanupTimer = Threads.createTimer(3600000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each model's book is cleared, then its symbol is set again from the map key with
                // the current permission applied. The period is 3600000 ms, which is 60 minutes.
                for (Map.Entry<String, OrderBookModel> event : subscription.entrySet()) {
                    String modelSymbol = event.getKey();
                    OrderBookModel model = event.getValue();
                    model.clear();
                    model.setSymbol(getSubscriptionSymbol(modelSymbol));
                }
            }
        });
        cleanupTimer.start();
    }

    /**
     * Returns the order book model for the given symbol, creating and attaching it on first request.
     */
    public OrderBookModel getOrderBookModel(String symbol) {
        // Models are cached per symbol, so repeated calls for the same symbol return the same
        // instance.
        OrderBookModel model = subscription.get(symbol);
        if (model == null) {
            // A new model is attached to the QD feed, then given its symbol and the ORDER filter.
            model = new OrderBookModel();
            model.attach(qdAgent.getDXFeed());
            model.setSymbol(getSubscriptionSymbol(symbol));
            model.setFilter(OrderBookModelFilter.ORDER);
            subscription.put(symbol, model);
        }
        return model;
    }

    /**
     * Updates subscriptions of all our order book states according to current subscriptions of all agents.
     */
    @Override
    protected void resubscribeNow() {
        // Null subscriptions from agents are ignored. A symbol requested by several agents is kept
        // once.
        Set<String> newSubscription = new HashSet<String>();
        for (OrderBookAgent agent : agents) {
            String symbol = agent.getSubscription();
            if (symbol != null)
                newSubscription.add(symbol);
        }
        // These are models that no agent requests any more. Each is cleared and detached from the
        // feed before it is dropped, and kept in released for an agent that shows it again.
        Set<String> toRemove = new HashSet<String>(subscription.keySet());
        toRemove.removeAll(newSubscription);
        for (String s : toRemove) {
            OrderBookModel model = subscription.remove(s);
            if (model != null) {
                model.clear();
                model.detach(qdAgent.getDXFeed());
                released.put(s, model);
            }
        }
        // A dropped model whose symbol is requested again is attached and subscribed anew.
        for (String s : newSubscription) {
            OrderBookModel model = released.remove(s);
            if (model != null && !subscription.containsKey(s)) {
                model.attach(qdAgent.getDXFeed());
                model.setSymbol(getSubscriptionSymbol(s));
                subscription.put(s, model);
            }
        }

        // setSymbol is called only when the permission-adjusted symbol differs from the model's
        // current one.
        for (OrderBookModel model : subscription.values()) {
            // Re-subscribe to the models that have different currently allowed subscription
            String previousSymbol = model.getSymbol();
            String currentSymbol = getSubscriptionSymbol(model.getSymbol());
            if (!Objects.equals(previousSymbol, currentSymbol)) {
                model.setSymbol(currentSymbol);
            }
        }
    }

    /**
     * Returns the symbol unchanged when the context allows LEVEL2 quotes, otherwise null.
     */
    private String getSubscriptionSymbol(String symbol) {
        return UserPassportProperty.isAllowed(cd, QuotePermission.get(QuoteSource.LEVEL2)) ? symbol : null;
    }
}
