/*
 * Supplies the working strategies and working orders of an account, read through OrderAgent in the
 * context given at construction.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.orders.strategy.roller.StrategiesProvider;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StrategiesProviderImpl implements StrategiesProvider {
    private final ContextDescriptor cd;

    public StrategiesProviderImpl(ContextDescriptor cd) {
        this.cd = cd;
    }

    @Override
    public List<OrderStrategy> getWorkingStrategies(Account account) {
        return OrderAgent.getWorkingOrderStrategies(cd, account.getAccountId());
    }

    @Override
    public Collection<OrderData> getWorkingOrders(Account account, Instrument underlying) {
        Collection<OrderData> orders = new ArrayList<OrderData>();
        // Starts from OrderAgent's filtered orders for the account, skips orders that are not
        // working, and keeps an order only when its underlying has the same instrument id as the
        // given one.
        for (OrderData order : OrderAgent.getFilteredOrders(cd, account.getAccountId())) {
            if (!OrderBook.isWorking(order))
                continue;
            Instrument orderUnderlying = order.getUnderlyingInstrument();
            // Orders without an underlying are dropped. The given underlying is dereferenced for
            // every working order, so it must not be null whenever any order is working.
            if (orderUnderlying != null && underlying.getInstrumentId() == orderUnderlying.getInstrumentId())
                orders.add(order);
        }
        return orders;
    }
}
