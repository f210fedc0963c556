/*
 * Logs heap use and the live thread count every minute from a single daemon thread, until that
 * thread is interrupted.
 */
package com.fenvetro.util;

import com.fenvetro.logging.Logging;

import java.lang.management.ManagementFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Logs the memory and threads the process uses, once a minute, from a daemon thread that the
 * first {@link #start()} starts.
 */
public class SimplePerformanceMonitor {
    private static final Logging log = Logging.getLogging(SimplePerformanceMonitor.class);
    private static final long PERIOD = 60 * 1000L;
    private static final AtomicBoolean STARTED = new AtomicBoolean();

    private SimplePerformanceMonitor() {
    }

    public static void start() {
        // compareAndSet lets only the first caller, even among racing threads, create the thread.
        if (!STARTED.compareAndSet(false, true))
            return;
        Thread thread = new Thread(SimplePerformanceMonitor::run, "SimplePerformanceMonitor");
        // As a daemon, the thread does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private static void run() {
        Runtime runtime = Runtime.getRuntime();
        while (true) {
            // Used memory is the allocated heap minus its free part; shifting by 20 gives whole
            // megabytes, so 1,572,864 bytes logs as 1M.
            long used = runtime.totalMemory() - runtime.freeMemory();
            log.info("Memory used " + (used >> 20) + "M of " + (runtime.maxMemory() >> 20) + "M, threads " +
                ManagementFactory.getThreadMXBean().getThreadCount());
            try {
                Thread.sleep(PERIOD);
            } catch (InterruptedException e) {
                // STARTED stays true after this, so a later start() begins no new thread.
                return;
            }
        }
    }
}
