/*
 * Fans each reporter callback out to a fixed array of reporters, so several sinks can be passed
 * around as one CoreStatusReporter. Every method loops over the array in the order given to create
 * and passes its arguments through unchanged. The array is the only state, and nothing in this
 * class changes it.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import net.jcip.annotations.Immutable;

@Immutable
public class CoreStatusReporterCollector implements CoreStatusReporter {
    /**
     * The varargs array is kept as passed, not copied, so a caller that passes an existing array
     * shares it. With no arguments the array is empty and every callback does nothing.
     */
    private final CoreStatusReporter[] reporters;

    private CoreStatusReporterCollector(CoreStatusReporter... reporters) {
        this.reporters = reporters;
    }

    /**
     * The constructor is private, so this is the only way to build one. For example,
     * create(logReporter, CoreStatusReporter.STUB) calls logReporter first and then the stub for
     * each event.
     */
    public static CoreStatusReporter create(CoreStatusReporter... reporters) {
        return new CoreStatusReporterCollector(reporters);
    }

    public void onAdd(String key, CalculationEntity value) {
        // A reporter that throws ends the loop, so reporters later in the array miss that event
        // and the caller receives the exception.
        for (CoreStatusReporter reporter : reporters) {
            reporter.onAdd(key, value);
        }
    }

    public void onRemove(String key, long id) {
        for (CoreStatusReporter reporter : reporters) {
            reporter.onRemove(key, id);
        }
    }

    @Override
    public void onEntitySchedule(final String key, final long id) {
        for (CoreStatusReporter reporter : reporters) {
            reporter.onEntitySchedule(key, id);
        }
    }

    @Override
    public void onCalculationBegins(String key, CalculationEntity entity) {
        for (CoreStatusReporter reporter : reporters) {
            reporter.onCalculationBegins(key, entity);
        }
    }

    @Override
    public void onCalculationEnds(String key, long id, long time, long averageTime) {
        // The four-argument overload carries run time and average time. The two-argument overload
        // below covers runs without results, and both are forwarded separately.
        for (CoreStatusReporter reporter : reporters) {
            reporter.onCalculationEnds(key, id, time, averageTime);
        }
    }

    @Override
    public void onCalculationEnds(String key, long id) {
        for (CoreStatusReporter reporter : reporters) {
            reporter.onCalculationEnds(key, id);
        }
    }

    public void onEntityRejection(String key, long id) {
        for (CoreStatusReporter reporter : reporters) {
            reporter.onEntityRejection(key, id);
        }
    }

    @Override
    public void calculationQueueSize(int size) {
        for (CoreStatusReporter reporter : reporters) {
            reporter.calculationQueueSize(size);
        }
    }

    @Override
    public void reportIncrementalTimeInQueue(String key, long id, long timeToRecalculation) {
        // The six timing reports come from CalculationEntityStatusReporter. Here they are
        // forwarded the same way as the lifecycle events, with the values untouched.
        for (CoreStatusReporter reporter : reporters) {
            reporter.reportIncrementalTimeInQueue(key, id, timeToRecalculation);
        }
    }

    @Override
    public void reportIncrementalResponseTime(String key, long id, long incrementalResponseTime) {
        for (CoreStatusReporter reporter : reporters) {
            reporter.reportIncrementalResponseTime(key, id, incrementalResponseTime);
        }
    }

    @Override
    public void reportIncrementalCalculationTime(String key, long id, long incrementalCalculationTime) {
        for (CoreStatusReporter reporter : reporters) {
            reporter.reportIncrementalCalculationTime(key, id, incrementalCalculationTime);
        }
    }

    @Override
    public void reportInitialResponseTime(String key, long id, long initialResponseTime) {
        for (CoreStatusReporter reporter : reporters) {
            reporter.reportInitialResponseTime(key, id, initialResponseTime);
        }
    }

    @Override
    public void reportInitialTimeInQueue(String key, long id, long initialTimeInQueue) {
        for (CoreStatusReporter reporter : reporters) {
            reporter.reportInitialTimeInQueue(key, id, initialTimeInQueue);
        }
    }

    @Override
    public void reportInitialCalculationTime(String key, long id, long initialCalculationTime) {
        for (CoreStatusReporter reporter : reporters) {
            reporter.reportInitialCalculationTime(key, id, initialCalculationTime);
        }
    }
}
