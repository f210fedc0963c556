/*
 * Checks that PrioritizedAwtInvoker on the Swing event thread runs a task queued from inside a
 * running task exactly once, and never reruns the task that queued it.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A task queued by a running task runs in a later pass, and each task runs once.
 */
class PrioritizedAwtInvokerTest {
    @Test
    void taskQueuedWhileAPassRunsRunsOnceAndNothingReruns() throws Exception {
        PrioritizedAwtInvoker invoker = new PrioritizedAwtInvoker();
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();

        // The outer task runs on the event thread and queues the second task while it is still
        // running.
        SwingUtilities.invokeAndWait(() -> invoker.invoke(() -> {
            first.incrementAndGet();
            invoker.invoke(second::incrementAndGet);
        }));
        // Three empty invokeAndWait calls let any later pass, or any rerun, finish before the
        // counts are read.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }

        assertEquals(1, first.get());
        assertEquals(1, second.get());
    }
}
