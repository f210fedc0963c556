/*
 * Satisfies the ExpirationMonitor interface without tracking any orders or instruments. Each
 * callback only writes its arguments to a debug log and keeps nothing.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.orders.autoexecutor.events.expiration.ExpirationMonitor;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;

/**
 * Stub monitor that only logs the calls it receives.
 */
class ExpirationMonitorImpl implements ExpirationMonitor {
    @NonNls
    private static final Logging log = Logging.getLogging(ExpirationMonitorImpl.class);

    @Override
    public void rebuildAll() {
        log.debug("rebuildAll()");
    }

    @Override
    public void rebuildByInstruments(Collection<String> symbols) {
        log.debug("rebuildByInstruments(" + symbols + ")");
    }

    @Override
    public void addOrder(OrderData order) {
        log.debug("addOrder(" + order + ")");
    }

    @Override
    public void removeOrder(OrderData order) {
        log.debug("removeOrder(" + order + ")");
    }

    static {
        // Debug output is configured off when the class loads. The message strings are still built
        // on every call, because the calls have no debugEnabled check.
        log.configureDebugEnabled(false);
    }
}
