/*
 * Logs per-script calculation timings aggregated into fixed ten-second windows. Registration
 * assigns each entity a sequential key and logs its subscription details. Each reported attempt
 * adds to the sum and count of the current window; when a report falls into a new window, the
 * previous window is logged and the counters restart. Removal logs whatever the last window holds.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

import com.fenvetro.logging.Logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class ScriptCalculatorPerformanceMonitor {
    private static final Logging log = Logging.getLogging(ScriptCalculatorPerformanceMonitor.class);
    /**
     * Zero-padded to 15 digits; for example counter 42 gives Script000000000000042.
     */
    private static final String SCRIPT_KEY_FORMAT = "Script%1$015d";
    /**
     * Window length in milliseconds.
     */
    private static final int REPORT_AGGREGATION_TIMEFRAME = 10000;
    private final ConcurrentMap<ScriptCalculatorEntity, RequestDataHolder> keyMap = new ConcurrentHashMap<>();
    /**
     * Incremented on every registration call, so keys are not reused.
     */
    private final AtomicLong keyGeneratorCounter = new AtomicLong();


    public void addScriptForMonitoring(ScriptCalculatorEntity entity) {
        long nextId = keyGeneratorCounter.incrementAndGet();
        String key = String.format(SCRIPT_KEY_FORMAT, nextId);
        String subscriptionKey = entity.getKey() != null ? entity.getKey() : "null";
        // Truncation affects only the log line; the map is keyed by the entity itself.
        if (subscriptionKey.length() > 25) {
            subscriptionKey = subscriptionKey.substring(0, 25) + "...";
        }
        // A second registration of the same entity keeps the existing holder, but a new key is
        // still generated and logged.
        keyMap.putIfAbsent(entity, new RequestDataHolder(key, currentNormalizedTime()));
        log.info(
            "SCPerformance dictionary key: " + key
            + ", subscription key: [" + subscriptionKey + "]"
            + ", symbol: " + entity.getSymbol()
            + ", period: " + entity.getPeriod());
    }

    public void reportCalculationAttemptStatistics(ScriptCalculatorEntity entity, int recalculationDuration) {
        RequestDataHolder current = keyMap.get(entity);
        // Entities that were never registered, or were already removed, are ignored.
        if (current != null) {
            // aggregate within the current timeframe, log the previous one once a new timeframe starts
            long currentOpenTime = currentNormalizedTime();
            long currentBarOpentime = current.openTime;
            // Example: reports at 12345 and 17000 ms both normalize to 10000 and accumulate; a
            // report at 21000 logs the 10000 window and starts a new one.
            if (currentOpenTime - currentBarOpentime == 0) {
                current.time.count++;
                current.time.sum += recalculationDuration;
            } else {
                // A count of 0 would mean an empty window, so nothing is logged for it.
                if (current.time.count > 0) {
                    log(current);
                }
                current.openTime = currentOpenTime;
                current.time.count = 1;
                current.time.sum = recalculationDuration;
            }
        }
    }

    private static void log(RequestDataHolder current) {
        log.info("SCPerformance record for " + current.key
            + " at " + current.openTime
            + " Time: " + current.time.sum + "/" + current.time.count);
    }

    public void removeScriptFromMonitoring(ScriptCalculatorEntity entity) {
        RequestDataHolder current = keyMap.remove(entity);
        if (current != null) {
            log(current);
        }
    }

    private static long normalizeTime(long time) {
        // Rounds down to the window start, for example 23456 becomes 20000.
        return time - time % REPORT_AGGREGATION_TIMEFRAME;
    }

    private static long currentNormalizedTime() {
        return normalizeTime(System.currentTimeMillis());
    }

    /**
     * Mutable window state for one entity: its log key, the current window start, and the sum and
     * count of durations.
     */
    private static class RequestDataHolder {
        private final String key;
        private long openTime;
        private final DataHolder time = new DataHolder();

        private RequestDataHolder(String key, long openTime) {
            this.key = key;
            this.openTime = openTime;
        }
    }

    private static class DataHolder {
        private long sum;
        private long count;
    }
}
