/*
 * Runs connection-maintenance tasks, both immediate and delayed, on one named background thread.
 */
package com.fenvetro.tos.ui.net;

import com.tdameritrade.bootstrap.loadbalancer.NamedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MaintainExecutor implements Executor {
    /**
     * A single thread means scheduled reconnects and checks run one after another, never
     * concurrently with each other.
     */
    private final ScheduledExecutorService delegate = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("qd_rmi_connection_maintain"));

    public MaintainExecutor() {
    }

    public void execute(Runnable task) {
        this.delegate.execute(task);
    }

    public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit timeUnit) {
        return this.delegate.schedule(task, delay, timeUnit);
    }

    /**
     * Unlike schedule, the command repeats until the future is cancelled or the executor is shut
     * down.
     */
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return this.delegate.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }

    public void shutdown() {
        this.delegate.shutdown();
    }
}
