/*
 * Checks that an RMI endpoint answers, reconnecting and retrying when the check fails with an
 * RMIException. checkWithTemporaryTimeout is the entry point: it shortens the client's request
 * running timeout for the duration of the check and restores it afterwards. It then drives a loop
 * around the subclass's check method. VOID is a no-op checker used until a real one is supplied.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.rmi.RMIException;

public abstract class ConnectionChecker {
    private static final String CHECKING_TIMEOUT_PROPERTY_NAME = "qdrmi.running.timeout";
    private static final long DEFAULT_CHECKING_TIMEOUT_MS = 10000L;
    /**
     * Accepts every endpoint without contacting it, so a connector holding VOID treats any connect
     * as successful.
     */
    public static final ConnectionChecker VOID = new ConnectionChecker() {
        public void checkWithTemporaryTimeout(RMIEndpoint endpoint, int maxMoreRetries, Logging log) throws ConnectionException {
        }

        public String check(RMIEndpoint endpoint) throws Exception {
            return "";
        }
    };

    public ConnectionChecker() {
    }

    private static long getCheckingTimeout() {
        // The system property can override the 10000 ms default; a missing or unparsable value
        // falls back to it.
        return Long.getLong("qdrmi.running.timeout", 10000L);
    }

    public void checkWithTemporaryTimeout(RMIEndpoint endpoint, int maxMoreRetries, Logging log) throws ConnectionException {
        RMIClient client = endpoint.getClient();
        long durationSaved = client.getRequestRunningTimeout();
        client.setRequestRunningTimeout(getCheckingTimeout());

        try {
            this.checkAndReconnect(endpoint, maxMoreRetries, log);
        } finally {
            // Restored in finally so a failed check does not leave the shortened timeout on a
            // client other code shares.
            client.setRequestRunningTimeout(durationSaved);
        }

    }

    private void checkAndReconnect(RMIEndpoint endpoint, int maxMoreRetries, Logging log) throws ConnectionException {
        int rem = maxMoreRetries;

        // Allows maxMoreRetries + 1 checks; with maxMoreRetries = 2 there are up to three checks
        // and two reconnects before the last RMIException is wrapped. A negative value skips the
        // loop and returns without checking.
        while(rem >= 0) {
            try {
                String result = this.check(endpoint);
                log.debug("Server info: " + result);
                return;
            } catch (RMIException e) {
                if (rem <= 0) {
                    throw new ConnectionException(e);
                }

                log.debug("Reconnecting... " + rem + " attempts remain");
                endpoint.reconnect();
                --rem;
            } catch (Exception e) {
                throw new ConnectionException(e);
            }
        }

    }

    protected abstract String check(RMIEndpoint endpoint) throws Exception;
}
