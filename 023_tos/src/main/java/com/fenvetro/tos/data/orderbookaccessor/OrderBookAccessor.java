package com.fenvetro.tos.data.orderbookaccessor;

import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.VirtualOrder;
import com.fenvetro.util.IntSet;

import java.util.List;

/**
 * Read-only queries over one order book snapshot, created through OrderBookAccessorProvider.
 */
public interface OrderBookAccessor {
    /**
     * Returns order with the specified ID or <code>null</code> if no such order is currently contained in
     * the order book.
     *
     * @param  order_id order ID
     * @return order with the specified ID or <code>null</code>
     */
    OrderData getOrder(long order_id);

    VirtualOrder getVirtualOrder(long orderId);

    /**
     * The order book entities that are valid in tos context.
     * @return entities view
     */
    List<OrderBookEntity> getValidEntities();

    /**
     * The order book entities that are valid in OMS mode but should be hidden for tos
     * @return entities view
     */
    List<OrderBookEntity> getHiddenEntities();

    List<OrderBookEntity> getVirtualEntities();

    List<OrderData> getWorkingOrders();

    /**
     * The executions in the filled category that are not hidden
     * @return List of executions
     */
    List<ExecutionData> getFilledExecutions();

    /**
     * All executions contained in the order book.
     * @return view of executions list
     */
    List<ExecutionData> getExecutions();

    List<OrderStrategy> getOrderStrategies();

    /**
     * The working strategies from the list of strategies
     * @return view of working strategies list
     */
    List<OrderStrategy> getWorkingOrderStrategies();

    List<OrderData> getCancelledOrders();

    List<OrderData> getAllOrders();

    /**
     * Orders grouped under the given symbol. The shown implementations throw on null and return an
     * empty list for an unknown symbol.
     */
    List<OrderData> getMarginableOrders(String symbol);

    List<OrderData> getAllMarginableOrders();

    /**
     * Instrument ids of all legs of working orders with non-zero working quantity.
     */
    IntSet getWorkingInstrumentIds();

    /**
     * Working trailing-stop orders that have a non-zero order id.
     */
    List<OrderData> getWorkingTrailStopOrders();
}
