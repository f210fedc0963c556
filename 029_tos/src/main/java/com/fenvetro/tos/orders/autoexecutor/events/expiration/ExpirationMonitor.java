/*
 * Declares ways to keep a set of tracked orders current: rebuild all, rebuild for given
 * instruments, or add or remove one order.
 */
package com.fenvetro.tos.orders.autoexecutor.events.expiration;

import com.fenvetro.tos.data.OrderData;

import java.util.Collection;

public interface ExpirationMonitor {
    void rebuildAll();
    void rebuildByInstruments(Collection<String> instruments);
    void addOrder(OrderData order);
    void removeOrder(OrderData order);
}
