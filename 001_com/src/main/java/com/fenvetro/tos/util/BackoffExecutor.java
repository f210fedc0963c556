package com.fenvetro.tos.util;

import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * The <code>BackoffExecutor</code> is helper version of the interruptable linear backoff
 * algorithm. On every invocation of {@link #execute(Runnable)} it executes its paramenter
 * <code>runnable</code> once in <code>backoff</code> number of times.
 * Parameter is eligible to be executed when its backoff equals 1.
 */
public class BackoffExecutor implements Executor {
    private final int[] delayLengths;
    private int delayCounter;
    private int nextDelay;

    public BackoffExecutor(int... delays) {
        // Copied, so later changes to the caller's array have no effect.
        this.delayLengths = Arrays.copyOf(delays, delays.length);
    }

    /**
     * Executes run() method of the {@code runnable} once in backoff times before
     * the run() method of the {@code runnable} is executed by this method.
     *
     * @param runnable the runnable instance.
     */
    @Override
    public void execute(Runnable runnable) {

        // The counter counts calls, and the runnable runs when the count reaches the current
        // delay. Example: with delays {1, 2, 4} it runs on calls 1, 3, 7, 11, 15. A delay of zero
        // or less runs on every call. An empty array throws here.
        if (++delayCounter >= delayLengths[nextDelay]) {
            delayCounter = 0;
            // Stays on the last delay, so that interval repeats from then on.
            if (++nextDelay >= delayLengths.length) nextDelay = delayLengths.length - 1;

            runnable.run();
        }
    }

    public void reset() {
        delayCounter = 0;
        nextDelay = 0;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("{");
        for (int i = 0; i < delayLengths.length; i++) {
            if (i != 0)
                result.append(", ");
            result.append(delayLengths[i]);
            // Marks the current stage with its counter, e.g. "{1, 2(1), 4}".
            if (i == nextDelay)
                result.append('(').append(delayCounter).append(')');
        }
        result.append('}');
        return result.toString();
    }
}
