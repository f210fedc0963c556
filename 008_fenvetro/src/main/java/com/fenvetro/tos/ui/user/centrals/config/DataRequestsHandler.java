/*
 * Sends one data request through the supplied provider once the root context and this context are
 * both connected and the current user is resolved. The result is handed to the consumer. A flag
 * blocks duplicate sends while a request is outstanding. The flag is cleared when the reply
 * arrives, so a later connection or user event can send the request again.
 */
package com.fenvetro.tos.ui.user.centrals.config;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;

import java.util.Collection;
import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;

/**
 * Handler responsible to properly send data request service based on the current user
 * and connection status.
 */
public class DataRequestsHandler<T> {

    @NonNls
    private static final Logging log = Logging.getLogging(UserSharedConfigCentral.class);

    private final ContextDescriptor cd;
    private final DataRequestProvider dataRequestProvider;
    private final Consumer<Collection<T>> dataConsumer;

    private boolean requestWasSent = false;

    public DataRequestsHandler(ContextDescriptor cd,
                               DataRequestProvider dataRequestProvider,
                               Consumer<Collection<T>> dataConsumer) {
        this.cd = cd;
        this.dataRequestProvider = dataRequestProvider;
        this.dataConsumer = dataConsumer;

        // Only the user listener is fired immediately, so the readiness check runs once at
        // construction; after that, either property change re-runs it.
        cd.addListener(ConnectionStatus.KEY, this::propertyFired);
        cd.addAndFireListener(CurrentUserProperty.KEY, this::propertyFired);
    }

    private void propertyFired(PropertyKey<?> key) {
        if (!SystemContext.ROOT.isConnected(cd)) {
            return;
        }
        // All three conditions must hold; for example, a connected context whose user is not yet
        // resolved sends nothing until the user property fires.
        if (isUserResolved() && ConnectionStatus.isConnected(cd) && !requestWasSent) {
            sendDataRequest();
        }
    }

    protected void sendDataRequest() {
        dataRequestProvider.createDataRequest()
                .setListener(this::dataRequestCallback)
                .send();

        requestWasSent = true;
    }

    private void dataRequestCallback(Request request) {
        if (request.checkError()) {
            log.error("Failed to get data." +
                    "\nReason: " + request.getError());
        } else {
            // Unchecked cast: the request's result is assumed to be a collection of T.
            dataConsumer.accept((Collection<T>) request.getResult());
        }
        // Cleared on success and on error alike, so a failed request can be retried on the next
        // property event.
        requestWasSent = false;
    }

    private boolean isUserResolved() {
        return CurrentUserProperty.KEY.getUserKey(cd).isResolved();
    }

    interface DataRequestProvider {
        Request createDataRequest();
    }
}
