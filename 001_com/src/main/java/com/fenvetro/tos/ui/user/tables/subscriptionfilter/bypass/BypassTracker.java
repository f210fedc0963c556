/*
 * Contract for components that update a shared bypass-flag set between start and stop.
 */
package com.fenvetro.tos.ui.user.tables.subscriptionfilter.bypass;

import com.fenvetro.tos.util.ListenableEnumSet;

public interface BypassTracker {
    void start(ListenableEnumSet<FilterBypassFlag> bypassFlags);
    void stop();
}
