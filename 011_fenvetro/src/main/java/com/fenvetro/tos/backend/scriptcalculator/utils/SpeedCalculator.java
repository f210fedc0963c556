/*
 * Counts events over roughly the last minute using 60 one-second slots, each holding an event
 * count and the second it belongs to. rememberEvent resets a slot without locks when its second
 * changes, and eventsInMinute adds up the slots whose second is recent.
 */
package com.fenvetro.tos.backend.scriptcalculator.utils;

import java.util.concurrent.atomic.AtomicLong;

public class SpeedCalculator {

    private final AtomicLong[] calculationSpeed = new AtomicLong[60];
    private final AtomicLong timeMarker[] = new AtomicLong[60];

    public SpeedCalculator() {
        for (int i = 0; i < calculationSpeed.length; i++) {
            calculationSpeed[i] = new AtomicLong(0);
            timeMarker[i] = new AtomicLong(0);
        }
    }

    public void rememberEvent() {
        // Despite its name this holds seconds, so position cycles 0..59; second 1000 maps to slot
        // 40.
        final long minute = System.currentTimeMillis() / 1000L;
        final int position = (int) (minute % 60L);
        AtomicLong currentMarker = timeMarker[position];
        AtomicLong speed = calculationSpeed[position];
        long currentMarkerTime = currentMarker.get();
        // a negative marker means another thread is resetting this slot
        while (currentMarkerTime != minute || currentMarkerTime < 0) {
            // The CAS winner marks the slot with the negated second, zeroes the count and then
            // publishes the second, while other threads spin.
            if (currentMarker.compareAndSet(currentMarkerTime, -minute)) {
                speed.set(0L);
                currentMarker.set(minute);
            }
            currentMarkerTime = currentMarker.get();
        }
        speed.incrementAndGet();
    }

    public long eventsInMinute() {
        long result = 0;
        final long now = System.currentTimeMillis() / 1000L;
        for (int i = 0; i < calculationSpeed.length; i++) {
            if (timeMarker[i].get() > now - 60L) {
                result += calculationSpeed[i].get();
            }
        }
        return result;
    }
}
