package com.fenvetro.tos.util;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;

/**
 * A wrapper for timer. Runs the scheduled task after a delay; scheduling a new task
 * cancels the pending one.
 */
public class DelayedRunner {
    /**
     * The property is in seconds, default 60, giving a delay of 60000 ms.
     */
    private static final int DEFAULT_DELAY = 1000 * Integer.getInteger("DelayedRunner.keepSubscriptionTime", 60);
    /**
     * Static, so setDelay affects all runners from their next schedule call.
     */
    private static int delay = DEFAULT_DELAY;
    private Timer timer;
    private Runnable task;

    public DelayedRunner() {
    }

    public void schedule(Runnable task) {
        cancelTask();

        this.task = task;
        this.timer = Threads.invokeLater(delay, ae -> this.execute());
    }

    private void execute() {
        if (task != null) {
            task.run();
            task = null;
        }
    }

    public void cancelTask() {
        task = null;
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    public static void setDelay(int millis) {
        delay = millis;
    }

}
