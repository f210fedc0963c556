/*
 * Sends orders from the shared order central to a virtual trading model on a later UI-thread turn,
 * ignoring strategy, force and share options, and leaves allocation and strategy placement or
 * cancelling as no-ops.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.PlaceOrdersRequest;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualTradingModel;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class OrderCentralHistoricalImpl extends OrderCentral {

    private final VirtualTradingModel tradingModel;

    public OrderCentralHistoricalImpl(ContextDescriptor cd, VirtualTradingModel tradingModel) {
        super(cd);
        this.tradingModel = tradingModel;
    }

    @Override
    protected void placeOrders(final PlaceOrdersRequest.Builder requestBuilder, boolean createStrategy,
                               ForceOrderData forceData, ShareOrderRequest shareOrderRequest) {
        // The builder is read only when the task runs, so it holds whatever orders were set on it
        // by then.
        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The model receives an unmodifiable view of the builder's orders.
                tradingModel.placeOrders(Collections.unmodifiableCollection(requestBuilder.getOrders()));
            }
        });
    }

    @Override
    protected void allocateTrades(Collection<? extends ExecutionData> trades, Map<AccountKey, Number> toAccounts) {}

    @Override
    protected void placeOrderStrategiesImpl(Collection<OrderStrategy> orderStrategies) {}

    @Override
    protected void cancelOrderStrategiesImpl(Collection<OrderStrategy> orderStrategies) {}
}
