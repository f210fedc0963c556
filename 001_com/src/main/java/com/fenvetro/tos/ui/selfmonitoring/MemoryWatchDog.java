/*
 * Measures heap use on one background thread and publishes two context flags. LOW_MEMORY is raised
 * when total heap use stays above 80% for more than 10 minutes. CRITICAL_LOW_MEMORY is raised when
 * the long-lived pool's usage after collection exceeds 90%, or when total heap use exceeds 95% if
 * no such pool is found. The static start binds and clears both flags, schedules the checks, and
 * creates the LowMemoryAction that reacts to the critical flag. Checks repeat every 30 s, or every
 * 10 s while a problem is detected, and a collection-threshold notification can add a one-off
 * immediate check.
 */
package com.fenvetro.tos.ui.selfmonitoring;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryManagerMXBean;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.management.NotificationEmitter;

import org.jetbrains.annotations.NonNls;

public class MemoryWatchDog {

    public static final BooleanKey LOW_MEMORY = new BooleanKey();
    public static final BooleanKey CRITICAL_LOW_MEMORY = new BooleanKey();

    @NonNls
    private static final Logging log = Logging.getLogging(MemoryWatchDog.class);
    private static final long CHECK_INTERVAL = 30_000L; // 30 sec
    private static final long ATTENTIVE_CHECK_INTERVAL = 10_000L; // 10 sec
    private static final long LOW_MEMORY_DELAY = 10 * 60_000L; // 10 min
    private static final int LOW_MEMORY_THRESHOLD = 80; // 80%
    private static final int CRITICAL_MEMORY_LONG_LIVED_THRESHOLD = 90; // 90%
    private static final int CRITICAL_MEMORY_TOTAL_HEAP_THRESHOLD = 95; // 95%
    /**
     * These names are compared exactly with the names the JVM reports for its pools, and the first
     * matching pool is used.
     */
    private static final List<String> LONG_LIVED_POOLS =
            Arrays.asList("PS Old Gen", "CMS Old Gen", "Tenured Gen", "G1 Old Gen", "Java heap");

    /**
     * Never cleared, so every start call after the first is ignored.
     */
    private static MemoryWatchDog instance;

    private final ContextDescriptor cd;
    private MemoryProblem lowMemory;
    private MemoryProblem criticalLowMemory;
    /**
     * A single thread runs every check in sequence, so the MemoryProblem state is touched only
     * from this thread once checks are scheduled.
     */
    private final ScheduledThreadPoolExecutor checkMemoryExecutor =
            new ScheduledThreadPoolExecutor(1, r -> new Thread(r, "MemoryWatchDog"));

    private MemoryWatchDog(ContextDescriptor cd) {
        checkMemoryExecutor.setMaximumPoolSize(1);
        this.cd = cd;
        // When the root context disconnects, the executor is shut down and stops accepting new
        // checks.
        cd.addListener(SystemContext.ROOT, key -> {
            if (!SystemContext.ROOT.isConnected(cd) && !checkMemoryExecutor.isShutdown())
                checkMemoryExecutor.shutdown();
        });
    }

    public static void start(ContextDescriptor cd) {
        if (instance != null) {
            log.info("Already started");
            return;
        }
        // Both keys are bound and set to false before any check runs, so listeners start from a
        // defined value.
        cd.bind(LOW_MEMORY);
        cd.bind(CRITICAL_LOW_MEMORY);
        LOW_MEMORY.setValue(cd, false);
        CRITICAL_LOW_MEMORY.setValue(cd, false);
        instance = new MemoryWatchDog(cd);
        instance.start();

        new LowMemoryAction(cd);
        logGcsAndPools();
    }

    private void start() {
        MemoryMeasurementStrategy longLivedStrategy = new LongLivedMeasurementStrategy();
        MemoryMeasurementStrategy totalHeapStrategy = new TotalHeapMeasurementStrategy();

        // Total-heap measurement is required because the low-memory problem always uses it and the
        // critical problem may fall back to it.
        if (!totalHeapStrategy.isSupported()) { // will not work at all
            log.error("Cannot start: no way to measure memory");
            return;
        }

        lowMemory = new MemoryProblem(
            "Low memory",
            totalHeapStrategy,
            LOW_MEMORY_THRESHOLD,
            LOW_MEMORY_DELAY);
        // A delay of 0 makes the critical problem fire on a single reading over its threshold.
        criticalLowMemory = longLivedStrategy.isSupported()
            ? new MemoryProblem("Critical low memory", longLivedStrategy, CRITICAL_MEMORY_LONG_LIVED_THRESHOLD, 0L)
            : new MemoryProblem("Critical low memory", totalHeapStrategy, CRITICAL_MEMORY_TOTAL_HEAP_THRESHOLD, 0L);

        MemoryMeasurementStrategy criticalMemoryLowStrategy = criticalLowMemory.getMeasurementStrategy();
        if (criticalMemoryLowStrategy instanceof LongLivedMeasurementStrategy) {
            boolean added;
            // the listener triggers a single immediate check; periodic checks come from the schedule
            added = ((LongLivedMeasurementStrategy) criticalMemoryLowStrategy).addThresholdListener(
                criticalLowMemory.getThreshold(), // %
                () -> scheduleCheckMemory(0L, false));
            if (!added)
                log.warn("Cannot add listener to critical low memory condition. Will check via timer.");
        }

        // The first periodic check runs after 30 s, and each check schedules the next one itself.
        scheduleCheckMemory(CHECK_INTERVAL, true);
        log.info("Started");
    }

    private void scheduleCheckMemory(long delay, boolean repeat) {
        checkMemoryExecutor.schedule(() -> {
            checkMemory(repeat);
        }, delay, TimeUnit.MILLISECONDS);
    }

    private void checkMemory(boolean repeat) {
        lowMemory.check();
        criticalLowMemory.check();

        // Both results are captured in locals, so the lambda below publishes values taken from
        // this one check.
        boolean criticalLowMemoryDetected = criticalLowMemory.isDetected();
        boolean lowMemoryDetected = lowMemory.isDetected();
        if (criticalLowMemoryDetected)
            log.info("Critical low memory detected");
        else if (lowMemoryDetected)
            log.info("Low memory detected");

        Threads.invokeLater(() -> {
            // LOW_MEMORY is also true during a critical shortage, so a listener to that key alone
            // still sees it.
            LOW_MEMORY.setValue(cd, lowMemoryDetected || criticalLowMemoryDetected);
            CRITICAL_LOW_MEMORY.setValue(cd, criticalLowMemoryDetected);
        });

        if (repeat) {
            // While either problem is detected, the interval shortens from 30 s to 10 s.
            long delay = lowMemoryDetected || criticalLowMemoryDetected ? ATTENTIVE_CHECK_INTERVAL : CHECK_INTERVAL;
            scheduleCheckMemory(delay, true);
        }
    }

    private static void logGcsAndPools() {
        String gcsAtStartup = ManagementFactory.getGarbageCollectorMXBeans().stream()
                .map(MemoryManagerMXBean::getName).collect(Collectors.joining(","));
        log.info(String.format("Garbage collectors at startup time: %s", gcsAtStartup));
        String poolsAtStartup = ManagementFactory.getMemoryPoolMXBeans().stream()
                .map(MemoryPoolMXBean::getName).collect(Collectors.joining(","));
        log.info(String.format("Memory pools at startup time: %s", poolsAtStartup));
    }

    private static class MemoryProblem {

        private final String name;
        private final MemoryMeasurementStrategy measurement;
        private final double threshold;
        private final long delay;
        /**
         * The time of the last reading at or below the threshold, or of the first reading. A
         * sustained shortage is measured from this time.
         */
        private Long lastTimeItWasLessThanThreshold;
        private boolean detected;

        public MemoryProblem(@NonNls String name, MemoryMeasurementStrategy measurement,
                             double threshold, long delay) {
            this.name = name;
            this.measurement = measurement;
            this.threshold = threshold;
            this.delay = delay;
            log.debug("Will use " + measurement.getClass().getSimpleName() + " for " + name);
        }

        /**
         * A NaN reading never counts as detected. With no delay, a reading is compared directly
         * with the threshold. With a delay, readings must stay above the threshold for longer than
         * the delay. Example with threshold 80 and delay 10 min: a first reading of 85% at t=0
         * sets the base to 0, and staying above 80 makes detected true at the first check after
         * 600000 ms. A reading of 80 or less resets the base.
         */
        public void check() {
            double memoryUsage = calcMemoryUsagePercent(measurement.getMemoryUsage());
            @NonNls String format = "%s metric = %.1f%% (threshold = %.1f%%, delay = %dmin)";
            log.debug(String.format(format, name, memoryUsage, threshold, delay / 60_000));
            if (Double.isNaN(memoryUsage)) {
                detected = false;
            } else if (delay <= 0) {
                detected = memoryUsage > threshold;
            } else {
                long now = System.currentTimeMillis();
                if (lastTimeItWasLessThanThreshold == null || memoryUsage <= threshold)
                    lastTimeItWasLessThanThreshold = now;
                detected = now - lastTimeItWasLessThanThreshold > delay;
            }
        }

        private static double calcMemoryUsagePercent(MemoryUsage memoryUsage) {
            long used = memoryUsage.getUsed();
            long max = memoryUsage.getMax();
            // Example: used 900 MB with max 1000 MB gives 90.0. A max of 0 or -1 (undefined) gives
            // NaN.
            return max > 0 ? 100d * used / max : Double.NaN;
        }

        public boolean isDetected() {
            return detected;
        }

        public MemoryMeasurementStrategy getMeasurementStrategy() {
            return measurement;
        }

        public double getThreshold() {
            return threshold;
        }
    }

    private interface MemoryMeasurementStrategy {

        boolean isSupported();

        MemoryUsage getMemoryUsage();
    }

    private static class LongLivedMeasurementStrategy implements MemoryMeasurementStrategy {

        /**
         * This flag is static, so at most one JVM listener is registered per class, whatever the
         * number of instances.
         */
        private static boolean thresholdListenerAlreadyAdded = false;

        private final MemoryPoolMXBean longLivedPoolBean;
        private final MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();

        public LongLivedMeasurementStrategy() {
            longLivedPoolBean = getLongLivedMemoryPoolMXBean();
        }

        /**
         * Keeps heap pools that support collection-usage thresholds and have a known
         * old-generation name, and returns null when none matches.
         */
        private static MemoryPoolMXBean getLongLivedMemoryPoolMXBean() {
            return ManagementFactory.getMemoryPoolMXBeans().stream()
                    .filter(pool -> pool.getType() == MemoryType.HEAP)
                    .filter(MemoryPoolMXBean::isCollectionUsageThresholdSupported)
                    .filter(pool -> LONG_LIVED_POOLS.contains(pool.getName()))
                    .findFirst()
                    .orElse(null);
        }

        @Override
        public boolean isSupported() {
            // getCollectionUsage returns null for pools that do not support it, so both the pool
            // and the method must be available.
            return longLivedPoolBean != null && longLivedPoolBean.getCollectionUsage() != null;
        }

        @Override
        public MemoryUsage getMemoryUsage() {
            // This is usage after the last collection, so garbage that a collection would free is
            // not counted.
            return longLivedPoolBean.getCollectionUsage();
        }

        public boolean addThresholdListener(double threshold, Runnable action) {
            if (!thresholdListenerAlreadyAdded &&
                longLivedPoolBean != null &&
                memoryBean instanceof NotificationEmitter &&
                longLivedPoolBean.isCollectionUsageThresholdSupported()) {
                MemoryUsage poolUsage = longLivedPoolBean.getUsage();
                if (poolUsage != null) {
                    long maxBytesInPool = poolUsage.getMax();
                    if (maxBytesInPool > 0) {
                        // Example: a pool max of 1000000000 bytes with threshold 90 gives
                        // 900000000 bytes.
                        long byteThreshold = (long) (maxBytesInPool * threshold / 100.0);
                        longLivedPoolBean.setCollectionUsageThreshold(byteThreshold);
                        ((NotificationEmitter) memoryBean).addNotificationListener(
                                (notification, handback) -> {
                                    if (MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED
                                            .equals(notification.getType())) {
                                        action.run();
                                    }
                                },
                                null, null);
                        thresholdListenerAlreadyAdded = true;
                        return true;
                    }
                }
            }

            // Returns false if a listener already exists, no pool was found, the bean cannot emit
            // notifications, or the pool's maximum is undefined; the caller then relies on the
            // timer alone.
            return false;
        }

    }

    private static class TotalHeapMeasurementStrategy implements MemoryMeasurementStrategy {

        private final MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();

        public TotalHeapMeasurementStrategy() {
        }

        @Override
        public boolean isSupported() {
            return memoryBean != null && memoryBean.getHeapMemoryUsage() != null;
        }

        @Override
        public MemoryUsage getMemoryUsage() {
            // If the heap max is undefined, calcMemoryUsagePercent turns this reading into NaN,
            // which never counts as detected.
            return memoryBean.getHeapMemoryUsage();
        }

    }

}
