/*
 * Keeps a background daemon thread that samples the JVM's garbage collector beans every ten
 * seconds and records, under "GC.count" and "GC.time", how many collections and how much
 * collection time accrued since the previous sample. The static running totals are written only by
 * that collector thread, so each sample reports the difference from the one before.
 */
package com.fenvetro.util;

import com.fenvetro.logging.Logging;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;

/**
 * Supplies {@link Histogram} with values from Java GC data.
 */
public class GCHistogram {
    private static final Logging log = Logging.getLogging(GCHistogram.class);

    /**
     * Sleep between samples, in milliseconds: 10000 ms is ten seconds.
     */
    private static final long FREQ = 10000;
    private static Thread thread;
    /**
     * Both totals start at zero, so the first sample reports everything accumulated since JVM
     * start; for example, 42 collections so far gives GC.count 42 first, then only the new ones.
     */
    private static long currentCount;
    private static long currentTime;

    private GCHistogram() {} // no instances

    /**
     * Starts GC statistics collector 
     * for reporting data to Histogram.
     */
    public static synchronized void start() {
        // Repeated calls return here, so at most one collector thread is ever started.
        if (thread != null)
            return;
        Runnable runnable = new Runnable() {
            public void run() {
                while (true) {
                    updateGcHistogram();
                    try {
                        Thread.sleep(FREQ);
                    } catch (InterruptedException e) {
                        // An interrupt ends the collector thread through this exception, and
                        // start() will not create a new one because the thread field stays set.
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
        thread = new Thread(runnable, "GCHistogram");
        thread.setDaemon(true);
        thread.start();
        log.info("Started");
    }

    private static void updateGcHistogram() {
        long count = 0;
        long time = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            count += gc.getCollectionCount();
            // Counts and times are summed over all collectors, so the histograms show combined
            // totals rather than per-collector values.
            time += gc.getCollectionTime();
        }
        Histogram.addValue("GC.count", count - currentCount);
        Histogram.addValue("GC.time", time - currentTime);
        currentCount = count;
        currentTime = time;
    }
}
