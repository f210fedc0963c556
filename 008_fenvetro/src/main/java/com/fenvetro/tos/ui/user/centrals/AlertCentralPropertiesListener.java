/*
 * Runs the given action once each time the context is connected, the agents flag is true and the
 * current user key is resolved. It checks all three on every change of those properties and once
 * from the constructor, and a disconnect re-arms the action so it runs again after reconnecting.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;

public class AlertCentralPropertiesListener implements PropertyListener {

    private final ContextDescriptor cd;
    private final Runnable request;
    private final PropertyKey<Boolean> agentsKey;

    private boolean requestIsNeeded;

    public AlertCentralPropertiesListener(ContextDescriptor cd, PropertyKey<Boolean> agentsKey, Runnable request) {
        this.cd = cd;
        this.request = request;
        this.agentsKey = agentsKey;

        cd.addListener(agentsKey, this);
        cd.addListener(ConnectionStatus.KEY, this);
        cd.addListener(CurrentUserProperty.KEY, this);
        this.requestIsNeeded = true;
        checkPropertiesAndCallAction();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        checkPropertiesAndCallAction();
    }

    private void checkPropertiesAndCallAction() {
        if (!ConnectionStatus.isConnected(cd)) {
            requestIsNeeded = true;
            return;
        }

        // Clearing the flag before running keeps later property events from repeating the action.
        if (requestIsNeeded && agentsKey.getValue(cd) && CurrentUserProperty.KEY.getUserKey(cd).isResolved()) {
           requestIsNeeded = false;
           request.run();
        }
    }
}
