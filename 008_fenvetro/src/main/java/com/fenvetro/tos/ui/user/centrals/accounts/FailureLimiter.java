/*
 * Runs keyed tasks through onAction and retries failed ones after delays chosen by attempt count.
 * nextAction is meant to be called in a loop: a given task runs at once; otherwise the first
 * failed task whose delay has passed is retried, or the call sleeps 10 ms. Failures are tracked
 * once per key. A success removes the key's record, and a repeat failure updates the existing
 * record.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.Indexer;

import org.jetbrains.annotations.NonNls;

public abstract class FailureLimiter<K, T extends FailureLimiter.KeyProvider<K>> {

    @NonNls
    private static final Logging log = Logging.getLogging(FailureLimiter.class);

    // delays before the next attempt is made
    private final long[] delays;

    private final IndexedSet<K, TaskFailure<K, T>> failures =
            new IndexedSet<K, TaskFailure<K, T>>(new Indexer<K, TaskFailure<K, T>>() {
                @Override
                public K getObjectKey(TaskFailure<K, T> value) {
                    return value.getTask().getKey();
                }
            });

    /**
     * At least one delay is needed, since isOutdated always indexes the array.
     */
    protected FailureLimiter(long... delays) {
        this.delays = delays;
    }

    public void nextAction(T task) throws InterruptedException {
        if (task != null) {
            tryAction(task);
        } else {
            TaskFailure<K, T> outdatedFailure;
            if ((outdatedFailure = getOutdatedFailure()) != null) {
                tryAction(outdatedFailure.getTask());
            } else {
                Thread.sleep(10); // basic delay to reduce consuming
            }
        }
    }

    public TaskFailure<K, T> getOutdatedFailure() {
        // Only the first outdated failure in iteration order is returned, so one retry happens per
        // call.
        for (TaskFailure<K, T> failure : failures) {
            if (isOutdated(failure)) {
                return failure;
            }
        }
        return null; // all of failed tasks aren't outdated yet
    }

    protected abstract void onAction(T task);

    private void tryAction(T task) {
        try {
            onAction(task);
            // The record is removed only after onAction returns normally.
            failures.removeKey(task.getKey());
        } catch (Throwable t) {
            log.error("Task failed", t);

            TaskFailure<K, T> failure = failures.getByKey(task.getKey());
            if (failure == null) {
                // A first failure starts at one attempt, timed now.
                failures.add(new TaskFailure<K, T>(task, 1, TradingTime.getMillis()));
            } else {
                failure.failAgain(task);
            }
        }
    }

    private boolean isOutdated(TaskFailure<K, T> failure) {
        int delayIndex;
        // With delays {1000, 5000, 30000}, one attempt waits 1000 ms, two wait 5000, and three or
        // more keep waiting 30000, the last delay.
        if (failure.getAttemptsMade() < delays.length) {
            delayIndex = failure.getAttemptsMade() - 1;
        } else {
            delayIndex = delays.length - 1;
        }
        long timeout = delays[delayIndex];
        // The wait must be strictly longer than the delay since the last recorded attempt.
        return TradingTime.getMillis() - failure.getAttemptTimestamp() > timeout;
    }

    public interface KeyProvider<K> {

        public K getKey();
    }

}
