package com.fenvetro.monitoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The named metrics of a process: gauges it changes and observables it reads when asked. A name
 * registered again replaces the metric registered before. Thread-safe.
 */
public class MetricRegistry {
    private final Map<String, Supplier<? extends Number>> metrics = new ConcurrentHashMap<>();

    /**
     * Registers a metric whose value is read from the supplier each time it is observed.
     */
    public void registerObservable(String name, String description, Supplier<? extends Number> value) {
        metrics.put(name, value);
    }

    /**
     * Registers and returns a new gauge, starting at 0.
     */
    public Gauge registerGauge(String name, String description) {
        Gauge gauge = new Gauge();
        registerObservable(name, description, gauge::getValue);
        return gauge;
    }
}
