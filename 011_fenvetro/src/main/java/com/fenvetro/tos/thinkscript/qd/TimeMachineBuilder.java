/*
 * Creates the time machine of type T that serves a given trade-history subscription within a data
 * context.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.DataContext;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;

public interface TimeMachineBuilder<T extends TimeMachine> {
    T createMiData(TradeHistorySubscription subscription, DataContext dataContext);
}
