/*
 * Rebuilds bid and ask entity lists from an order book model whenever the model changes, but no
 * more than once per delay window. modelChanged first checks the throttle, then fills tempHolder
 * from the model's buy and sell orders through addEntity, copies the result into holder with
 * setFrom, and clears tempHolder so the next rebuild starts empty. Consumers read the lists
 * through getHolder.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.tos.ui.user.centrals.quotes.FullBookOrderEntity;
import com.dxfeed.event.market.Order;
import com.dxfeed.event.market.OrderSource;
import com.dxfeed.event.market.Side;
import com.dxfeed.model.market.OrderBookModel;
import com.dxfeed.model.market.OrderBookModelListener;

/**
 * Represents listener for order book change events.
 * Updates associated holder not often than the given delay OR if the delay is zero.
 * Skips invalid orders when updating
 **/
public class FullBookChangeListener implements OrderBookModelListener {
    private final FullBookEntityListsHolder holder = new FullBookEntityListsHolder();
    private final FullBookEntityListsHolder tempHolder = new FullBookEntityListsHolder();
    private final long delayMillis;
    /**
     * Starts at zero, so the first change passes the throttle for any realistic delay.
     */
    private long lastUpdateMillis;

    public FullBookChangeListener(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public FullBookEntityListsHolder getHolder() {
        return holder;
    }

    @Override
    public void modelChanged(Change change) {
        // Changes that arrive inside the window are dropped, not deferred, so holder reflects the
        // book only as of the last accepted change.
        if (!updateDelayHavePast())
            return;
        OrderBookModel model = change.getSource();
        for (Order order : model.getBuyOrders())
            addEntity(tempHolder, order);
        for (Order order : model.getSellOrders())
            addEntity(tempHolder, order);
        // The book is assembled in tempHolder first, so holder is only touched once per list,
        // after the full pass over both sides.
        holder.setFrom(tempHolder);
        tempHolder.clear();
    }

    private boolean updateDelayHavePast() {
        long currentMillis = System.currentTimeMillis();
        // Example: delay 3000, last update at 10000, now 12500 gives 2500 < 3000 and the change is
        // skipped; at 13000 it passes and the timestamp moves to 13000.
        if (currentMillis - lastUpdateMillis < delayMillis)
            return false;
        lastUpdateMillis = currentMillis;
        return true;
    }

    private static void addEntity(FullBookEntityListsHolder holder, Order order) {
        OrderSource orderSource = order.getSource();
        Side orderSide = order.getOrderSide();
        // Orders with no source or with zero lots are not shown.
        if (orderSource == null || FullBookOrderEntity.hasZeroLots(order))
            return;
        FullBookOrderEntity entity = new FullBookOrderEntity(order);
        // The same composite entity instance is added to both the NASDAQ and the BATS_EDGE list
        // for its side.
        if (orderSource == OrderSource.COMPOSITE_BID || orderSource == OrderSource.COMPOSITE_ASK) {
            holder.getEntityList(orderSide, LevelIIMode.NASDAQ).add(entity);
            holder.getEntityList(orderSide, LevelIIMode.BATS_EDGE).add(entity);
            return;
        }
        // Other sources are mapped by the holder's source sets; a source in neither set makes
        // getEntityList throw IllegalArgumentException, which leaves modelChanged before setFrom
        // runs.
        holder.getEntityList(orderSide, orderSource).add(entity);
    }
}
