package com.fenvetro.tos.utilities;

import com.fenvetro.logging.Logging;

/**
 * What every server does first when it starts.
 */
public class StartupCommon {
    private static final Logging log = Logging.getLogging(StartupCommon.class);

    private StartupCommon() {
    }

    /**
     * Logs the Java version and makes uncaught exceptions of any thread get logged.
     */
    public static void commonMain() {
        log.info("Starting on Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> log.error("Uncaught exception in thread " + t.getName(), e));
    }
}
