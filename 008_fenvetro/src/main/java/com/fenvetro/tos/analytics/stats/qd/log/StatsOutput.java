package com.fenvetro.tos.analytics.stats.qd.log;

import com.fenvetro.logging.Logging;

import net.jcip.annotations.NotThreadSafe;

/**
 * Adapter for logging multiple chunks of data providing {@code loggingStarted} flag.<br/>
 * This class is not thread-safe.
 */
@NotThreadSafe
class StatsOutput {
    private final Logging log;
    private boolean loggingStarted;

    public StatsOutput(String loggerName) {
        // The logger name is this class name plus the suffix, so each package type can be routed
        // to its own log.
        this.log = Logging.getLogging(StatsOutput.class.getName() + "." + loggerName);
    }

    public void logData(String data) {
        // Set on every call, so after the first line the output counts as started.
        loggingStarted = true;
        log.info(data);
    }

    public boolean isLoggingStarted() {
        return loggingStarted;
    }
}
