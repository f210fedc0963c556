/*
 * Limits account-change requests to one in flight per AccountKey. send records the newest wanted
 * version and request and sends it if nothing is running or the running request is stale. When the
 * running request completes and a newer one was recorded in the meantime, sending it is scheduled
 * through Threads.invokeLater. Every completion is forwarded to the outer listener.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that ensures only one request per account is sent from UI triggered by changes of account.
 *
 */
public class SingleRequest {

    /**
     * Age in milliseconds, measured with System.currentTimeMillis, after which a running request
     * no longer blocks the next one.
     */
    private static final long MAX_REQUEST_INTERVAL = 30000; // 30 sec

    private final RequestListener listener;
    /**
     * One history per account key. Entries are never removed.
     */
    private final Map<AccountKey, RequestHistory> deltaRequested = new HashMap<>();

    public SingleRequest(RequestListener listener) {
        this.listener = listener;
    }

    public void send(AccountVersion wanted, Request request) {
        RequestHistory history = deltaRequested.get(wanted.getAccountKey());
        if (history == null) {
            deltaRequested.put(wanted.getAccountKey(), history = new RequestHistory());
        }
        // Overwrites any request that has not been sent yet, so only the newest request per
        // account is ever sent.
        history.setLatest(wanted, request);
        history.sendRequestIfNeeded();
    }

    protected void scheduleNext(RequestHistory history) {
        Threads.invokeLater(new Runnable() {
            @Override public void run() {
                history.sendRequestIfNeeded();
            }
        });
    }

    protected class RequestHistory implements RequestListener {

        private Request latest;
        private Request running;
        AccountVersion awaited;
        AccountVersion wanted;

        void setLatest(AccountVersion wanted, Request latest) {
            this.wanted = wanted;
            this.latest = latest;
        }

        private void sendLatest() {
            // latest is not cleared here. It stays until a completion shows that the same object
            // has finished.
            running = latest;
            awaited = wanted;
            latest.setListener(this).send();
        }

        void sendRequestIfNeeded() {
            if (hasNext() && readyToSend())
                sendLatest();
        }

        public boolean hasNext() {
            return latest != null;
        }

        /**
         * Example: a request placed at time t no longer blocks at t+31000. While getTimePlaced is
         * 0, the running request always blocks.
         */
        public boolean readyToSend() {
            // make sure we're not blocked by one request that doesn't get answered
            return running == null ||
                running.getTimePlaced() > 0 && System.currentTimeMillis() - running.getTimePlaced() > MAX_REQUEST_INTERVAL;
        }

        @Override public void requestCompleted(Request completed) {
            if (running == completed) {
                running = null;
                // If the completed request is still the latest, nothing is pending. Otherwise a
                // newer request arrived while this one was running and is scheduled for sending.
                if (latest == completed) {
                    latest = null;
                } else {
                    scheduleNext(this);
                }
            }
            // Forwarded even when the completed request is no longer the running one.
            listener.requestCompleted(completed);
        }
    }
}
