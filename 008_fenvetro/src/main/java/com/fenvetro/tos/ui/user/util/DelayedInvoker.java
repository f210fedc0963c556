package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NonNls;

/**
 * Invokes specific task after some time delay. The implementation can be used for optimisation e.g. times of update
 * any UI component. It allows to decrease number of updates per time. The main idea is update is invoked only during
 * quiet time after action has been finished. Also task is executed after maximal time even if there are events.
 */
public class DelayedInvoker {
    // single thread used for scheduling
    @NonNls
    private static final ScheduledExecutorService EXEC = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("Delayed"));

    /**
     * Interval of quiet time measured from last request
     */
    private final long minDelay;

    /**
     * Maximal period to execute task
     */
    private final long maxDelay;

    /**
     * Time of the request that scheduled the pending task
     */
    private long firstInvocationScheduled;

    /**
     * Last time of invocation request
     */
    private long lastInvocationRequested;

    /**
     * Whether the most recent task should replace the pending one
     */
    private final boolean replaceCurrentTask;

    /**
     * Non-null while a run is pending; cleared just before the task runs.
     */
    private Runnable task;

    public DelayedInvoker(long minDelay, long maxDelay) {
        this(minDelay, maxDelay, true);
    }

    public DelayedInvoker(long minDelay, long maxDelay, boolean replaceCurrentTask) {
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.replaceCurrentTask = replaceCurrentTask;
    }

    /**
     * Must be called on the event dispatch thread. Only a request made while idle starts
     * scheduling; later ones just move the quiet-time deadline and, if enabled, replace the task.
     */
    public void invokeDelayed(Runnable task) {
        Utils.checkEventDispatchThread();
        lastInvocationRequested = System.currentTimeMillis();
        if (this.task == null) {
            this.task = task;
            firstInvocationScheduled = System.currentTimeMillis();
            invoke();
        } else if (replaceCurrentTask) {
            this.task = task;
        }
    }

    private void invoke() {
        // Runs at whichever comes first: minDelay after the last request or maxDelay after the
        // first. E.g. with 100 and 500 and requests every 50 ms, it runs 500 ms after the first.
        long invokeTime = Math.min(lastInvocationRequested + minDelay, firstInvocationScheduled + maxDelay);
        long time = System.currentTimeMillis();
        if (time < invokeTime) {
            postponeFor(invokeTime - time);
        } else {
            Runnable current = task;
            task = null;
            current.run();
        }
    }

    private void postponeFor(long delay) {
        // The wait happens on the shared scheduler thread; invoke is then handed back through
        // Threads.invokeLater.
        EXEC.schedule(() -> Threads.invokeLater(this::invoke), delay, TimeUnit.MILLISECONDS);
    }
}
