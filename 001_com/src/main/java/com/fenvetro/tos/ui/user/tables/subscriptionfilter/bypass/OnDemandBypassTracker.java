/*
 * Keeps the ON_DEMAND_MODE flag in step with a context's on-demand state. start stores the shared
 * set and registers a property listener. Each notification re-reads the state from the context and
 * adds or removes the flag, so the set follows the current value rather than counting events.
 */
package com.fenvetro.tos.ui.user.tables.subscriptionfilter.bypass;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.util.ListenableEnumSet;

public class OnDemandBypassTracker implements BypassTracker {
    private final ContextDescriptor cd;
    private ListenableEnumSet<FilterBypassFlag> bypassFlags;
    /**
     * Held in a field because each evaluation of a method reference makes a new object; stop must
     * pass the same instance that start registered.
     */
    private final PropertyListener onDemandListener = this::onDemandModeChanged;

    public OnDemandBypassTracker(ContextDescriptor cd) {
        this.cd = cd;
    }

    @Override
    public void start(ListenableEnumSet<FilterBypassFlag> bypassFlags) {
        // Stored before the listener is registered, because the listener writes to this set.
        this.bypassFlags = bypassFlags;
        cd.addAndFireListener(OnDemandModeProperty.KEY, onDemandListener);
    }

    @Override
    public void stop() {
        cd.removeListener(OnDemandModeProperty.KEY, onDemandListener);
    }

    private void onDemandModeChanged(PropertyKey<?> key) {
        if (OnDemandModeProperty.KEY.isOnDemand(cd))
            bypassFlags.add(FilterBypassFlag.ON_DEMAND_MODE);
        else
            bypassFlags.remove(FilterBypassFlag.ON_DEMAND_MODE);
    }
}
