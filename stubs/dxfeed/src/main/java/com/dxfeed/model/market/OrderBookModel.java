// Stand-in for com.dxfeed.model.market.OrderBookModel of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.model.market;

import com.dxfeed.api.DXFeed;
import com.dxfeed.api.DXFeedSubscription;
import com.dxfeed.event.market.Order;
import com.dxfeed.event.market.Side;
import com.fenvetro.qd.ng.EventFlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The order book of one symbol, taken from the feeds it is attached to through a subscription of
 * its own to {@link Order} events; it holds no symbol until one is set. An order is kept by its
 * source and index until one of them comes removed or without size; the first order of a new
 * snapshot of a source drops the orders kept of that source. The listeners are told after each
 * batch of orders that changed the book, and when the symbol changes.
 */
public class OrderBookModel {
    private static final Comparator<Order> BEST_BUY_FIRST = Comparator.comparingDouble(Order::getPrice).reversed();
    private static final Comparator<Order> BEST_SELL_FIRST = Comparator.comparingDouble(Order::getPrice);

    private final DXFeedSubscription<Order> subscription = new DXFeedSubscription<>(Order.class);
    private String symbol;
    private OrderBookModelFilter filter = OrderBookModelFilter.ORDER;
    private final Map<List<Object>, Order> orders = new LinkedHashMap<>();
    private volatile List<Order> buyOrders = Collections.emptyList();
    private volatile List<Order> sellOrders = Collections.emptyList();
    private final List<OrderBookModelListener> listeners = new CopyOnWriteArrayList<>();

    public OrderBookModel() {
        subscription.addEventListener(this::ordersReceived);
    }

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

    public synchronized String getSymbol() {
        return symbol;
    }

    /**
     * Subscribes to the symbol instead of the one before, whose orders are dropped; null
     * subscribes to none.
     */
    public void setSymbol(String symbol) {
        boolean changed;
        synchronized (this) {
            changed = !Objects.equals(this.symbol, symbol);
            this.symbol = symbol;
            if (changed) {
                orders.clear();
                buyOrders = Collections.emptyList();
                sellOrders = Collections.emptyList();
            }
        }
        subscription.setSymbols(symbol == null ? Collections.emptySet() : Collections.singleton(symbol));
        if (changed)
            fireModelChanged();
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
        return buyOrders;
    }

    /**
     * @return the sell orders of the book, best first
     */
    public List<Order> getSellOrders() {
        return sellOrders;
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

    private void ordersReceived(List<Order> received) {
        synchronized (this) {
            boolean changed = false;
            for (Order order : received) {
                if (!order.getEventSymbol().equals(symbol))
                    continue;
                String source = String.valueOf(order.getSource());
                if (EventFlag.SNAPSHOT_BEGIN.in(order.getEventFlags()))
                    changed |= orders.keySet().removeIf(key -> key.get(0).equals(source));
                List<Object> key = List.of(source, order.getIndex());
                if (EventFlag.REMOVE_EVENT.in(order.getEventFlags()) || order.getSize() == 0) {
                    changed |= orders.remove(key) != null;
                } else {
                    orders.put(key, order);
                    changed = true;
                }
            }
            if (!changed)
                return;
            buyOrders = sorted(Side.BUY, BEST_BUY_FIRST);
            sellOrders = sorted(Side.SELL, BEST_SELL_FIRST);
        }
        fireModelChanged();
    }

    private List<Order> sorted(Side side, Comparator<Order> bestFirst) {
        List<Order> result = new ArrayList<>();
        for (Order order : orders.values())
            if (order.getOrderSide() == side)
                result.add(order);
        result.sort(bestFirst);
        return Collections.unmodifiableList(result);
    }

    private void fireModelChanged() {
        OrderBookModelListener.Change change = new OrderBookModelListener.Change(this);
        for (OrderBookModelListener listener : listeners)
            listener.modelChanged(change);
    }
}
