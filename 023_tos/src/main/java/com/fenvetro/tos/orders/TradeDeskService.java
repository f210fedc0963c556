package com.fenvetro.tos.orders;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.api.OrderUpdateException;
import com.fenvetro.tos.api.UsedByTATE;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.Routing;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

/**
 * Provides trading functionality for trading experts/traders.
 */
@RMIServiceInterface
@UsedByTATE
public interface TradeDeskService {
    /**
     * Locks or unlocks the order with the given id.
     *
     * @param routing which trade might have.
     * @param orderId id of order to lock or unlock.
     * @param lock    to lock if true and to unlock if false.
     */
    void lockOrder(Routing routing, long orderId, boolean lock) throws RemoteException, OrderUpdateException;

    /**
     * Confirms that the order identified by provided <code>orderId</code> was sent
     *
     * @param orderId order to update
     */
    void confirmSent(long orderId) throws RemoteException, OrderUpdateException;

    /**
     * Sets <code>routing</code> on order
     *
     * @param orderId         order identifier
     * @param routing         new routing
     * @param originalVenueId original exchange
     * @throws OrderUpdateException precondition fails
     * @throws RemoteException      communication errors
     */
    void routeOrder(long orderId, Routing routing, Exchange originalVenueId) throws RemoteException, OrderUpdateException;

    /**
     * Returns the orders that carry the given routing.
     */
    List<OrderData> getOrdersByRouting(Routing routing) throws RemoteException;

    /**
     * Returns executions whose orders carry the given routing.
     */
    List<ExecutionData> getExecutionsByOrderRouting(Routing routing) throws RemoteException;

    /**
     * Returns order by its identifier.
     *
     * @deprecated Use {@link #getOrderData(GetOrderDetailsRequest)} method.
     */
    @Deprecated
    OrderData getOrderData(long orderId) throws RemoteException, OrderNotFoundException;

    /**
     * Replaces the deprecated lookup that takes only an id.
     */
    OrderData getOrderData(GetOrderDetailsRequest request) throws RemoteException, OrderNotFoundException;

    /**
     * Bulk lookup by id; declares OrderNotFoundException for ids that cannot be resolved.
     */
    Collection<OrderData> getOrderData(Collection<Long> id) throws RemoteException, OrderNotFoundException;

    /**
     * Reports a cancellation of the order together with the id of that cancel report.
     */
    void reportCancelation(long orderId, long reportCancelId) throws RemoteException, OrderUpdateException;

    /**
     * Approves the order with the given id; fails with OrderUpdateException when the update cannot
     * be applied.
     */
    void approve(long orderId) throws RemoteException, OrderUpdateException;
}
