/*
 * Looks up where an order should be routed, given the locked accounts.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.data.OrderData;

public interface RouteDestinationResolver {
    RouteDestination findRouteDestination(ILockedAccounts accounts, OrderData order);
}
