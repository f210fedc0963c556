/*
 * Times named intervals with a stopwatch per instance, and accumulates the results per stage in
 * static maps that every instance shares. Call start and then stop on an instance. Stop records
 * one formatted line and adds the elapsed seconds to its stage total. doOutput logs the collected
 * lines and totals at debug level, then clears the lines but keeps the totals.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.logging.Logging;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class NamedIntervalLogger {
    @NonNls
    private static final String NAME_STATISTICS_MSG = "%s %25s: %f sec.";
    private long startTime;
    private final Stage stage;
    private final String name;
    private static final Map<Stage, List<String>> GLOBAL_STATS_MAP = new EnumMap<>(Stage.class);
    private static final Map<Stage, Double> ACCUMULATED_TIMES_MAP = new EnumMap<>(Stage.class);

    public NamedIntervalLogger(@NonNls String name, Stage stage) {
        this.name = name;
        this.stage = stage;
    }

    /**
     * Starts stopwatch of {@link NamedIntervalLogger logger} instance.
     *
     * @throws IllegalStateException if start method has been called before
     */
    public void start() {
        // A start time of zero marks the stopwatch as idle. Stop resets it to zero, so the same
        // instance can be started again.
        if (this.startTime != 0)
            throw new IllegalStateException("Logger has been started already.");

        this.startTime = System.currentTimeMillis();
    }

    public void stop() {
        // Milliseconds are converted to seconds, so 1500 ms gives 1.5.
        double delta = (System.currentTimeMillis() - this.startTime) / 1000.0;
        this.startTime = 0;

        Double accumulatedTime = ACCUMULATED_TIMES_MAP.computeIfAbsent(stage, stage -> 0.0d);
        ACCUMULATED_TIMES_MAP.put(stage, accumulatedTime + delta);

        List<String> stageStats = GLOBAL_STATS_MAP.computeIfAbsent(stage, stage -> new ArrayList<>());
        // The name is right-aligned in a field of 25 characters.
        stageStats.add(String.format(NAME_STATISTICS_MSG, stage, name, delta));
    }

    public static void doOutput() {
        @NonNls
        Logging log = Logging.getLogging(NamedIntervalLogger.class);
        log.debug("PerformanceLogging GLOBAL_STATISTICS output");

        double summaryAccumulatedTime = 0.0;
        for (Map.Entry<Stage, List<String>> entry : GLOBAL_STATS_MAP.entrySet()) {
            Stage stage = entry.getKey();
            List<String> stageStats = GLOBAL_STATS_MAP.get(stage);
            stageStats.forEach(log::debug);

            Double accumulatedTime = ACCUMULATED_TIMES_MAP.get(stage);
            log.debug(entry.getKey() + ": Total stage time = " + accumulatedTime);

            summaryAccumulatedTime += accumulatedTime;
            // Replacing the value of an existing key during iteration leaves the map's structure
            // unchanged, so the loop continues; only the line lists are emptied.
            GLOBAL_STATS_MAP.put(stage, new ArrayList<>());
        }

        log.debug("PerformanceLogging GLOBAL_STATISTICS summary");
        // This pass prints each stage total again, and those totals keep growing across doOutput
        // calls because the times map is never cleared.
        for (Map.Entry<Stage, List<String>> entry : GLOBAL_STATS_MAP.entrySet()) {
            Stage stage = entry.getKey();
            Double accumulatedTime = ACCUMULATED_TIMES_MAP.get(stage);
            log.debug(entry.getKey() + ": Total stage time = " + accumulatedTime);
        }

        log.debug("Summary time for all logged stages = " + summaryAccumulatedTime);
    }

    public enum Stage {
        CONSTRUCTION,
        CONFIGURING,
        DEFERRED_INITIALIZATION
    }

}
