package com.fenvetro.tos.orders;

import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.data.OrderData;

import java.rmi.RemoteException;

import org.jetbrains.annotations.NotNull;

/**
 * Read access to single orders by id; an unknown id is signalled by OrderNotFoundException.
 */
public interface SimpleOrderSource {
    /**
     * Returns order corresponding to given <code>id</code>
     *
     * @throws OrderNotFoundException if no such order
     */
    @NotNull
    OrderData getOrder(long id) throws RemoteException, OrderNotFoundException;

    /**
     * Retrieves data for the specified order
     * @param orderId order id
     * @return order data
     * @throws OrderNotFoundException if there is no order with the provided id
     */
    OrderData getNgOmsOrder(long orderId) throws RemoteException, OrderNotFoundException;
}
