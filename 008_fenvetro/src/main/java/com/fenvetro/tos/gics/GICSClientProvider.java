/*
 * Keeps a client-side GICS list current. The constructor sends a first request for all industries
 * with a null version and subscribes to "AllIndustryGICSList" cache messages. A message schedules
 * a one-shot timer with a random delay, unless a timer is already pending. When the timer fires,
 * it cancels the pending request, sends a new one with the message's version, and starts retrieval
 * on a new thread. retrieveAllIndustry blocks on whichever request is current, localizes the
 * result and passes it to updateGICS.
 */
package com.fenvetro.tos.gics;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.api.UnexpectedException;
import com.fenvetro.tos.invoker.beans.GICSDescriptor;
import com.fenvetro.tos.messages.CacheMessage;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;

import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * Provides and caches GICS list on client side
 */
public class GICSClientProvider extends GICSListProvider {

    private static final Logging log = Logging.getLogging(GICSClientProvider.class);
    private final ContextDescriptor cd;
    /**
     * The request retrieveAllIndustry waits on; the timer replaces it, so a later retrieval reads
     * the newest request.
     */
    private CompletionStage<GICSList> completable;

    /**
     * Non-null while a re-request is scheduled; cache messages arriving meanwhile schedule
     * nothing, and their data is not used.
     */
    private Timer requestTimer;
    /**
     * Exclusive upper bound, in milliseconds, of the random delay; 300000 is five minutes.
     */
    private int maxWaitTime = 300000;

    public GICSClientProvider(ContextDescriptor cd) {
        this.cd = cd;
        MessageAgent messageAgent = new MessageAgent(cd);
        messageAgent.setCacheSubscription(
            "AllIndustryGICSList",
            this::waitAndRequestGICS);

        completable = Request.send(cd, GICSDescriptor.GET_ALL_INDUSTRY, new Object[] { null });
    }

    private void waitAndRequestGICS(CacheMessage cm) {
        Object data = cm.getData();
        if (requestTimer == null) {
            // re-request after a random delay so that clients do not all hit the server at once
            requestTimer = Threads.createTimer(
                ThreadLocalRandom.current().nextInt(100, maxWaitTime),
                event -> {
                    completable.toCompletableFuture().cancel(true);
                    // The message payload becomes the version argument only when it is a Long;
                    // otherwise null is sent, as in the constructor's first request.
                    Long version = (data instanceof Long) ? (Long) data : null;
                    completable = Request.send(cd, GICSDescriptor.GET_ALL_INDUSTRY, new Object[] { version });
                    requestTimer.stop();
                    // Clearing the field lets the next cache message schedule a new timer.
                    requestTimer = null;

                    new Thread(this::retrieveAllIndustry).start();
                });
            requestTimer.setRepeats(false);
            requestTimer.start();
        }
    }

    protected void retrieveAllIndustry() {
        try {
            if (Threads.checkThread()) {
                throw new UnexpectedException("GICSList should not be retrieved in GUI thread");
            }
            GICSList result = completable.toCompletableFuture().get();
            updateGICS(GICSListConstantProvider20230317.getLocalizedList(result));
        } catch (InterruptedException e) {
            log.info("GICS Retrieval has been interrupted (possibly due to cache clear message)");
        } catch (ExecutionException e) {
            log.error("Unexpected exception while processing chunk", e);
        }
    }

    void setMaxWaitTime(int maxTime, TimeUnit units) {
        // For example, (2, SECONDS) gives 2000; the value must exceed 100, or nextInt(100, bound)
        // throws IllegalArgumentException.
        maxWaitTime = (int) units.toMillis(maxTime);
    }
}
