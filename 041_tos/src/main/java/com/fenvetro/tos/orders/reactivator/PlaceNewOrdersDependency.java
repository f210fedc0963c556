/*
 * Callback the reactivator uses to place a list of new orders against the locked accounts, with a
 * consumer that receives orders.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.data.OrderData;

import java.util.List;
import java.util.function.Consumer;

public interface PlaceNewOrdersDependency {

    void placeNewOrders(ILockedAccounts accounts, List<OrderData> newOrders,
                        Consumer<OrderData> consumer);
}
