/*
 * Supplies auth info through an RMI proxy that is created on first use. When no RMI client was
 * given, a fallback implementation answers every request with a promise failed by
 * UnsupportedOperationException, so callers get the failure through the promise.
 */
package com.fenvetro.tos.ui.user.centrals.reportsandratings;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.tos.reports.api.auth.AuthInfo;
import com.fenvetro.tos.reports.api.auth.rmi.MarkitOAuthProvider;
import com.dxfeed.promise.Promise;

public class ClientRMIMarkitOAuthProvider implements MarkitOAuthProvider {

    private static final Logging log = Logging.getLogging(ClientRMIMarkitOAuthProvider.class);

    private final RMIClient rmiClient;
    /**
     * Null until the first getAuthInfo call; after that it is set and reused.
     */
    private MarkitOAuthProvider proxy;

    public ClientRMIMarkitOAuthProvider(RMIClient rmiClient) {
        this.rmiClient = rmiClient;
    }

    @Override
    public Promise<AuthInfo> getAuthInfo(String id) {
        initRmiIfNeeded();
        // Logs the requested id at info level on every call.
        log.info("Initiating RMI for MarkitOAuthProvider.getAuthInfo id=" + id);
        return proxy.getAuthInfo(id);
    }

    private void initRmiIfNeeded() {
        if (proxy != null) {
            return;
        }
        if (rmiClient == null) {
            // A lambda works here because MarkitOAuthProvider is used as a single-method
            // interface.
            proxy = id -> {
                Promise<AuthInfo> promise = new Promise<>();
                promise.completeExceptionally(new UnsupportedOperationException("Reports Auth functionality not supported!"));
                return promise;
            };
        } else {
            proxy = rmiClient.getProxy(MarkitOAuthProvider.class);
        }
    }
}
