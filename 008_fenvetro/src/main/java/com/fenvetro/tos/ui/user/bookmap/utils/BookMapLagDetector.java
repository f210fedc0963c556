/*
 * Classifies each run as a lag reported within or after a one-minute window. updateMaxTime opens
 * the window by setting a deadline one minute past the time source's current reading; run compares
 * the current reading with that deadline and calls lagDetected, or lateLagDetected with the
 * overrun. Before updateMaxTime is first called the deadline is Long.MAX_VALUE, so every run
 * counts as within the window. A listener is optional; without one, runs are only logged.
 */
package com.fenvetro.tos.ui.user.bookmap.utils;

import com.fenvetro.logging.Logging;

import java.time.Duration;
import java.util.function.LongSupplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports a context switch lag to the listener, telling whether it was detected
 * within the detection period started by {@link #updateMaxTime()} or after it.
 */
@NonNls
public class BookMapLagDetector implements Runnable {

    private static final Logging log = Logging.getLogging(BookMapLagDetector.class);

    private static final Duration DURATION = Duration.ofMinutes(1L);

    private final LongSupplier timeProvider;

    private long maxTime = Long.MAX_VALUE;

    @Nullable private Listener listener;

    public BookMapLagDetector() {
        this(System::nanoTime);
    }

    public BookMapLagDetector(@NotNull LongSupplier timeProvider) {
        this.timeProvider = timeProvider;
    }

    @Override
    public void run() {
        long now = timeProvider.getAsLong();
        if (now > maxTime) {
            // The overrun is measured from the deadline, not from updateMaxTime: a run 90 seconds
            // after updateMaxTime reports 30 seconds.
            Duration passed = Duration.ofNanos(now - maxTime);
            log.debug("Context Switch Lag detected, but " + passed + " passed");
            if (listener != null) {
                listener.lateLagDetected(passed);
            }
        } else {
            log.debug("Context Switch Lag detected");
            if (listener != null) {
                listener.lagDetected();
            }
        }
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void updateMaxTime() {
        log.debug("Lag detection enabled for " + DURATION);
        maxTime = timeProvider.getAsLong() + DURATION.toNanos();
    }

    @FunctionalInterface
    public interface Listener {

        void lagDetected();

        /**
         * Empty by default, so a lambda listener ignores late lags.
         */
        default void lateLagDetected(@NotNull Duration passed) {
            // overridable
        }

    }

}
