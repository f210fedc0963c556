package com.fenvetro.tos.ui.user.util;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DelayedInvokerTest {

    /**
     * A delayed update that fails once must not stop the updates asked for after it.
     */
    @Test
    void aRequestAfterAFailedTaskStillRuns() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        SwingUtilities.invokeAndWait(() -> {
            DelayedInvoker invoker = new DelayedInvoker(0, 0);
            try {
                invoker.invokeDelayed(() -> {
                    throw new IllegalStateException("update failed");
                });
            } catch (IllegalStateException expected) {
                // the failure reaches the caller
            }
            invoker.invokeDelayed(runs::incrementAndGet);
        });

        assertEquals(1, runs.get());
    }
}
