/*
 * Accumulates timing statistics for one calculation entity. Each rememberStatistics call records
 * the duration as the last value, adds it to a running total and a counter, stores it in a 20-slot
 * holder of recent runs, and stamps the wall-clock time. The getters derive averages from these.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

import com.fenvetro.tos.backend.scriptcalculator.utils.RoundRobinHolder;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CalculationEntityStatistics {
    private static final int NUMBER_OF_TIMINGS_TO_REMEMBER = 20;

    private final RoundRobinHolder previousRunsTimings = new RoundRobinHolder(NUMBER_OF_TIMINGS_TO_REMEMBER);
    private final AtomicInteger recalculations = new AtomicInteger();
    private final AtomicLong totalTime = new AtomicLong();
    private final AtomicLong timeOfLastCalculationEvent = new AtomicLong();
    private final AtomicLong lastTime = new AtomicLong();


    public int getRecalculations() {
        return recalculations.get();
    }

    public long getTotalTime() {
        return totalTime.get();
    }

    public long getAverageTime() {
        int recalculations = getRecalculations();
        // Whole-run mean by integer division, e.g. a total of 250 over 3 runs gives 83; before the
        // first run it returns 0 instead of dividing by zero.
        return recalculations != 0 ? getTotalTime() / recalculations : 0;
    }

    public long getRunningAverageTime() {
        return previousRunsTimings.average();
    }

    public long geTimeOfLastCalculationEvent() {
        return timeOfLastCalculationEvent.get();
    }

    public void rememberStatistics(int recalculationDuration) {
        lastTime.set(recalculationDuration);
        totalTime.addAndGet(recalculationDuration);
        recalculations.incrementAndGet();
        previousRunsTimings.add(recalculationDuration);
        // Stamped with System.currentTimeMillis, so this is epoch milliseconds, not a duration.
        timeOfLastCalculationEvent.set(System.currentTimeMillis());
    }

    public long getLastTime() {
        return lastTime.get();
    }
}
