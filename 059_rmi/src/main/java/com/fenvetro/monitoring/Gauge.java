package com.fenvetro.monitoring;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A metric that goes up and down, such as the number of tasks running now. Thread-safe.
 */
public class Gauge {
    private final AtomicLong value = new AtomicLong();

    public void increment() {
        value.incrementAndGet();
    }

    public void decrement() {
        value.decrementAndGet();
    }

    public long getValue() {
        return value.get();
    }
}
