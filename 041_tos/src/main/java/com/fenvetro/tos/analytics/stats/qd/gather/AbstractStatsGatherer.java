/*
 * Runs a subclass's postPackages on one dedicated scheduled thread every aggregationMillis, with
 * the first run one full interval after construction. executeAsync queues extra work on that same
 * thread, so that work never overlaps a postPackages run. close stops any further runs.
 */
package com.fenvetro.tos.analytics.stats.qd.gather;

import com.fenvetro.tos.analytics.stats.qd.StatsPublisher;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AbstractStatsGatherer implements StatsGatherer {

    private final ScheduledExecutorService executor;

    protected final StatsPublisher publisher;
    protected final long aggregationMillis;

    protected AbstractStatsGatherer(StatsPublisher publisher, long aggregationMillis, String threadName) {
        this.publisher = publisher;
        this.aggregationMillis = aggregationMillis;

        executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(threadName));
        // A zero or negative interval makes scheduleAtFixedRate throw IllegalArgumentException, so
        // construction fails.
        executor.scheduleAtFixedRate(this::postPackages, aggregationMillis, aggregationMillis, TimeUnit.MILLISECONDS);
    }

    protected abstract void postPackages();

    protected void executeAsync(Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            // Work offered after close is dropped without error. A rejection while the executor is
            // still running is rethrown.
            if (!executor.isShutdown())
                throw e;
        }
    }

    @Override
    public void close() {
        executor.shutdown();
    }
}
