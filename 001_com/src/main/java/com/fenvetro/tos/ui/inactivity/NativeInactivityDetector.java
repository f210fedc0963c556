/*
 * Base for OS-specific detectors. Each query runs the subclass's native call on one dedicated
 * named thread and waits at most one second for the answer. A timeout, a thread failure or any
 * throwable from the native call is logged and turned into -1. After an UnsatisfiedLinkError the
 * native call is never attempted again.
 */
package com.fenvetro.tos.ui.inactivity;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NonNls;

abstract class NativeInactivityDetector implements UserInactivityDetector {

    @NonNls
    protected final Logging log = Logging.getLogging(getClass());

    @NonNls
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("NativeInactivityDetector"));
    /**
     * Read and written only on the executor's single thread.
     */
    private boolean unsatisfiedLink;

    protected abstract long nativeGetUserInactivityInterval();

    @Override
    public long getUserInactivityInterval() {
        Future<Long> future = executor.submit((Callable<Long>) this::doGetUserInactivityInterval);
        try {
            // Example: a native call that takes 1500 ms yields a TimeoutException here, so -1 is
            // returned.
            return future.get(1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            String msg = e instanceof TimeoutException ? "Timeout" : "Multithreading error";
            log.error(msg, e);
            return -1;
        } finally {
            // Has no effect on a finished future; after a timeout it interrupts the worker thread.
            future.cancel(true);
        }
    }

    private long doGetUserInactivityInterval() {
        if (unsatisfiedLink) {
            return -1;
        }
        try {
            return nativeGetUserInactivityInterval();
        } catch (UnsatisfiedLinkError e) {
            log.error("Unsatisfied link", e);
            unsatisfiedLink = true;
            return -1;
        } catch (Throwable e) {
            log.error("Method call error", e);
            return -1;
        }
    }
}
