/*
 * Keeps one process-wide stats pipeline: a bus with a single log-writing listener, fed by the RMI
 * and record gatherers at the configured aggregation period. start and stop are synchronized on
 * the class and guard the shared instance. A repeated start or stop therefore does nothing until
 * the opposite call has run.
 */
package com.fenvetro.tos.analytics.stats.qd;

import com.fenvetro.tos.analytics.stats.qd.log.QDClientStatsLogWriter;
import com.fenvetro.tos.ui.net.RMIStatsGatherer;
import com.fenvetro.tos.ui.net.RecordStatsGatherer;

import java.util.Arrays;
import java.util.List;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.Nullable;

@ThreadSafe
public class QDClientStatsManager implements AutoCloseable {
    @GuardedBy("QDClientStatsManager.class")
    private static @Nullable QDClientStatsManager instance;

    private final StatsPackageBus statsPackageBus;
    private final List<StatsListener> statsListeners;

    private QDClientStatsManager(StatsListener... listeners) {
        // Fixed-size view over the varargs array; close removes this same set of listeners from
        // the bus.
        this.statsListeners = Arrays.asList(listeners);
        this.statsPackageBus = new StatsPackageBus();

        for (StatsListener listener : statsListeners)
            statsPackageBus.addStatsListener(listener);
    }

    @Override
    public void close() {
        for (StatsListener listener : statsListeners)
            statsPackageBus.removeStatsListener(listener);
        statsPackageBus.close();
    }

    public StatsPackageBus getStatsPackageBus() {
        return statsPackageBus;
    }

    public static void runOnStartup() {
        if (QDClientStatsOptions.isStatsEnabled()) {
            start();
            // The hook is registered only when stats are enabled, so stop runs at JVM exit and
            // close can wait for packages already queued.
            Runtime.getRuntime().addShutdownHook(new Thread(QDClientStatsManager::stop));
        }
    }

    public synchronized static void start() {
        if (instance == null) {
            instance = new QDClientStatsManager(new QDClientStatsLogWriter());
            // The long literal makes the multiplication long arithmetic; 60 seconds gives 60000
            // ms.
            long aggregationMillis = QDClientStatsOptions.getAggregationSeconds() * 1000L;
            RMIStatsGatherer.start(instance.getStatsPackageBus(), aggregationMillis);
            RecordStatsGatherer.start(instance.getStatsPackageBus(), aggregationMillis);
        }
    }

    public synchronized static void stop() {
        if (instance != null) {
            // The gatherers are stopped before the bus is closed so that they stop posting first;
            // a package posted after close is rejected and logged by the bus.
            RMIStatsGatherer.stop();
            RecordStatsGatherer.stop();
            instance.close();
            instance = null;
        }
    }
}
