/*
 * Delivers stats packages to registered listeners on one background thread. Posting therefore
 * never runs listener code on the caller's stack, and listeners see packages one at a time in
 * posting order. Listeners may be added or removed from any thread at any time. close shuts the
 * thread down and waits briefly for deliveries already queued.
 */
package com.fenvetro.tos.analytics.stats.qd;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.stats.qd.data.ImmutableStatsPackage;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NonNls;

/**
 * Service for delivery of {@link ImmutableStatsPackage} to all {@link StatsListener}s.<br/>
 * This class is thread-safe.
 */
@ThreadSafe
public class StatsPackageBus implements StatsNotifier, StatsPublisher, AutoCloseable {
    private static final Logging log = Logging.getLogging(StatsPackageBus.class);
    @NonNls private static final String THREAD_NAME = "QDClientStatsBus";

    private final ExecutorService executor;
    private final List<StatsListener> statsListeners;

    public StatsPackageBus() {
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(THREAD_NAME));
        // Copy-on-write lets the delivery loop iterate over a snapshot while other threads add or
        // remove listeners without locking.
        this.statsListeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void postStats(ImmutableStatsPackage statsPackage) {
        // use executor to avoid chaotic stack and provide single-threaded messaging
        try {
            executor.execute(() -> {
                for (StatsListener listener : statsListeners) {
                    // A listener that throws ends this loop, so later listeners miss this package;
                    // the executor still accepts later packages.
                    listener.statsReceived(statsPackage);
                }
            });
        } catch (RejectedExecutionException e) {
            // Reached after close, because a shut-down executor refuses new tasks; the package is
            // dropped.
            log.warn("StatsPackage is not posted because of executor shutdown: " + statsPackage, e);
        }
    }

    @Override
    public void addStatsListener(StatsListener listener) {
        statsListeners.add(listener);
    }

    @Override
    public void removeStatsListener(StatsListener listener) {
        statsListeners.remove(listener);
    }

    @Override
    public void close() {
        executor.shutdown();
        try {
            // Tasks already queued still run after shutdown; this waits at most two seconds for
            // them and then returns either way.
            if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                log.warn("Not all tasks have completed after executor shutdown");
            }
        } catch (InterruptedException e) {
            log.warn("Executor termination interrupted", e);
        }
    }
}
