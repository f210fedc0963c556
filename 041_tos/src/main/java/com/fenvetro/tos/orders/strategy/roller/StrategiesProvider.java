/*
 * Supplies an account's working order strategies, and its working orders for one instrument.
 */
package com.fenvetro.tos.orders.strategy.roller;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;

import java.util.Collection;
import java.util.List;

public interface StrategiesProvider {
    List<OrderStrategy> getWorkingStrategies(Account account);
    Collection<OrderData> getWorkingOrders(Account account, Instrument instrument);
}
