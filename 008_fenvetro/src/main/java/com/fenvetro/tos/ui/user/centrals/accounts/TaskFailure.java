/*
 * Records a failed task, its attempt count and the time of its last attempt. The constructor takes
 * caller-supplied values. failAgain replaces the task with the newest one, stamps the time from
 * TradingTime and increments the count.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.util.TradingTime;

/**
 * Class to store failed task information and details.
 *
 */
public class TaskFailure<K, T extends FailureLimiter.KeyProvider<K>> {
    private T task;
    private int attemptsMade;
    private long attemptTimestamp;

    TaskFailure(T task, int attemptsMade, long attemptTimestamp) {
        this.task = task;
        this.attemptsMade = attemptsMade;
        this.attemptTimestamp = attemptTimestamp;
    }

    public T getTask() {
        return task;
    }

    /**
     * Example: a failure created with 1 attempt reads 2 after one call, with the timestamp set to
     * the current trading time.
     */
    public void failAgain(T task) {
        this.task = task;
        this.attemptTimestamp = TradingTime.getMillis();
        this.attemptsMade++;
    }

    public int getAttemptsMade() {
        return attemptsMade;
    }

    public long getAttemptTimestamp() {
        return attemptTimestamp;
    }

}
