/*
 * Keeps the timestamps of the most recent events, up to MAX_SIZE of them, and counts how many fall
 * in the 60 seconds before a given time. All reads and writes synchronize on lock. Because of the
 * cap, a count never exceeds 20.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

import java.util.ArrayDeque;
import java.util.Deque;

public class FrequencyStats {

    private static final int MAX_SIZE = 20;

    private final Object lock = new Object();

    private final Deque<Long> eventTimes = new ArrayDeque<>();

    public void touch() {
        touch(System.currentTimeMillis());
    }

    public void touch(long time) {
        synchronized (lock) {
            // When the deque is full, the oldest timestamp is evicted before the new one is added.
            if (eventTimes.size() >= MAX_SIZE) {
                eventTimes.removeFirst();
            }
            eventTimes.add(time);
        }
    }


    public int lastMinuteCount() {
        return lastMinuteCount(System.currentTimeMillis());
    }

    public int lastMinuteCount(long time) {
        int result = 0;
        synchronized (lock) {
            // Example: for time 100000 the threshold is 40000. An event at 40000 counts and one at
            // 39999 does not.
            long threshold = time - 60000L;
            for (long t : eventTimes) {
                if (t >= threshold) {
                    result++;
                }
            }
        }
        return result;
    }

}
