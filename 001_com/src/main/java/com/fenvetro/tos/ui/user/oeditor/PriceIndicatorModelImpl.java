/*
 * Holds the price indicator state taken from one order and tells listeners when it changes. update
 * derives the natural and middle prices through FullQuoteAgent, the order price and buy side from
 * the order itself, and keeps the order as the composite used for price formatting. Listeners are
 * notified only when at least one price or the side differs from the stored value.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PriceIndicatorModelImpl implements PriceIndicatorModel {
    private final ContextDescriptor cd;
    /**
     * Start at 0.0 and false until the first update call.
     */
    private double natural_price;
    private double middle_price;
    private double order_price;
    private boolean is_buy_order;
    private Composite<?> composite;
    /**
     * Created on first notification and reused for every later one.
     */
    private ChangeEvent change_event;
    /**
     * Copy-on-write, so a listener may add or remove listeners while update is iterating without a
     * ConcurrentModificationException.
     */
    private final List<ChangeListener> listenerList = new CopyOnWriteArrayList<>();

    public PriceIndicatorModelImpl(ContextDescriptor cd) {
        this.cd = cd;
    }

    @Override
    public double getNaturalPrice() {
        return natural_price;
    }

    @Override
    public double getMiddlePrice() {
        return middle_price;
    }

    @Override
    public double getOrderPrice() {
        return order_price;
    }

    @Override
    public boolean isBuyOrder() {
        return is_buy_order;
    }

    @Override
    public Composite<?> getComposite() {
        return composite;
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        if (listener == null) {
            return;
        }
        listenerList.add(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        if (listener == null) {
            return;
        }
        listenerList.remove(listener);
    }

    /**
     * A null order sets all three prices to NaN and treats the side as buy.
     */
    public void update(OrderData o) {
        // Natural and middle come from the same quote calculation, called with 0 and 0.5.
        double new_natural_price = o == null ? Double.NaN : FullQuoteAgent.calculatePriceIndicatorPrice(cd, o, 0);
        double new_middle_price = o == null ? Double.NaN : FullQuoteAgent.calculatePriceIndicatorPrice(cd, o, 0.5d);
        // NaN when the order type carries no price or is AMOUNT, which makes the indicator's
        // slider empty.
        double new_order_price = o == null || !o.getType().hasPrice() || o.getType() == OrderType.AMOUNT ? Double.NaN : o.getPrice();
        // A quantity of zero counts as a buy.
        boolean new_is_buy_order = o == null || o.getQuantity() >= 0;
        // Set before the change check, so a new composite is kept even when no listener is
        // notified.
        composite = (Composite<?>) o;
        boolean changed = false;
        // Because NaN != NaN is true, a NaN old and new price still counts as a change, so updates
        // with a null order notify listeners every time.
        if (new_natural_price != natural_price) {
            natural_price = new_natural_price;
            changed = true;
        }
        if (new_middle_price != middle_price) {
            middle_price = new_middle_price;
            changed = true;
        }
        if (new_order_price != order_price) {
            order_price = new_order_price;
            changed = true;
        }
        if (new_is_buy_order != is_buy_order) {
            is_buy_order = new_is_buy_order;
            changed = true;
        }
        if (!changed) {
            return;
        }
        for (ChangeListener listener : listenerList) {
            if (change_event == null) {
                change_event = new ChangeEvent(this);
            }
            listener.stateChanged(change_event);
        }
    }
}
