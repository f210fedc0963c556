package com.fenvetro.tos.ui.user.util;

/**
 * Provides semaphore with one state used around event handler execution. It allows to ignore events while one is processing.
 * It may be useful for processing events generated from UI itself that will arise another update event and possibly
 * produce infinite loop.
 */
public class EventSemaphore {
    private boolean running;

    /**
     * Run event executed withing semaphore. Throws any exception thrown by the executed event
     * @param runner the event runner
     */
    public void run(Runnable runner) {
        // Calls made while a runner is active are dropped, not queued. The finally block clears
        // the flag even if the runner throws.
        if (!running) {
            running = true;
            try {
                runner.run();
            } finally {
                running = false;
            }
        }
    }
}
