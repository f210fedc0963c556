// Stand-in for com.dxfeed.model.market.OrderBookModel of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.model.market;

import com.dxfeed.api.DXFeed;
import com.dxfeed.api.DXFeedSubscription;
import com.dxfeed.event.market.Order;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The order book of one symbol, taken from the feeds it is attached to through a subscription of
 * its own; it holds no symbol until one is set.
 */
public class OrderBookModel {
    private final DXFeedSubscription<Object> subscription = new DXFeedSubscription<>();
    private String symbol;
    private OrderBookModelFilter filter = OrderBookModelFilter.ORDER;
    private final List<Order> buyOrders = new CopyOnWriteArrayList<>();
    private final List<Order> sellOrders = new CopyOnWriteArrayList<>();
    private final List<OrderBookModelListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Attaches the model's subscription to the feed.
     */
    public void attach(DXFeed feed) {
        feed.attachSubscription(subscription);
    }

    /**
     * Detaches the model's subscription from the feed.
     */
    public void detach(DXFeed feed) {
        feed.detachSubscription(subscription);
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Subscribes to the symbol instead of the one before; null subscribes to none.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
        subscription.setSymbols(symbol == null ? Collections.emptySet() : Collections.singleton(symbol));
    }

    public void setFilter(OrderBookModelFilter filter) {
        this.filter = filter;
    }

    /**
     * Drops the symbol and with it the orders of the book.
     */
    public void clear() {
        setSymbol(null);
    }

    /**
     * @return the buy orders of the book, best first
     */
    public List<Order> getBuyOrders() {
        return Collections.unmodifiableList(buyOrders);
    }

    /**
     * @return the sell orders of the book, best first
     */
    public List<Order> getSellOrders() {
        return Collections.unmodifiableList(sellOrders);
    }

    /**
     * Adds a listener told of each change of the orders.
     */
    public void addListener(OrderBookModelListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OrderBookModelListener listener) {
        listeners.remove(listener);
    }
}
