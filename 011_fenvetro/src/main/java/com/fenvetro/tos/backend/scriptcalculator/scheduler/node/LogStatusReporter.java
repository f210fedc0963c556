/*
 * Writes entity lifecycle events for one core to the log, each message prefixed with the core's
 * name. Add, remove and rejection are logged at info level. Scheduling and calculation start and
 * end are logged at debug level, and only when debug is enabled. Queue size and all timing reports
 * are accepted and dropped.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.logging.Logging;

public class LogStatusReporter implements CoreStatusReporter {
    private static final Logging log = Logging.getLogging(LogStatusReporter.class);
    private final String logMsgPrefix;

    public LogStatusReporter(CoreConfiguration config) {
        // The prefix is built once from the configuration's name. For a core named fast, messages
        // start with [Status Log for core: "fast"] - .
        this.logMsgPrefix = "[Status Log for core: \"" + config.getName() + "\"] - ";
    }

    @Override
    public void onAdd(String key, CalculationEntity value) {
        // Calls toString on the entity, so value must be non-null here.
        log.info(addPrefix("Entity arrived [" + key + "]: " + value.toString()));
    }

    @Override
    public void onRemove(String key, long id) {
        log.info(addPrefix("Entity removed [" + key + "], id=" + id));
    }

    @Override
    public void onEntitySchedule(final String key, final long id) {
        // The debug check skips building the message string when debug logging is off.
        if (log.debugEnabled())
            log.debug(addPrefix("Entity is scheduled for next recalculation [" + key + "], id=" + id));
    }

    @Override
    public void onCalculationBegins(String key, CalculationEntity entity) {
        // Reads the id from the entity itself, so entity must be non-null here.
        if (log.debugEnabled())
            log.debug(addPrefix("Entity calculation begins [" + key + "], id=" + entity.getId()));
    }

    @Override
    public void onCalculationEnds(String key, long id, long time, long averageTime) {
        if (log.debugEnabled())
            log.debug(addPrefix("Entity calculation ends successfully [" + key + "], id=" + id + " with time: " + time + "ms average time: " + averageTime + "ms"));
    }

    @Override
    public void onCalculationEnds(String key, long id) {
        if (log.debugEnabled())
            log.debug(addPrefix("Entity calculation ends without results [" + key + "], id=" + id));
    }

    @Override
    public void onEntityRejection(String key, long id) {
        log.info(addPrefix("Entity rejected [" + key + "], id=" + id));
    }

    /**
     * Left empty: queue size, like the timing reports below, is accepted but not logged.
     */
    @Override
    public void calculationQueueSize(int size) {

    }

    @Override
    public void reportIncrementalTimeInQueue(String key, long id, long timeToRecalculation) {

    }
    @Override
    public void reportIncrementalResponseTime(String key, long id, long incrementalResponseTime) {

    }

    @Override
    public void reportIncrementalCalculationTime(String key, long id, long incrementalCalculationTime) {

    }

    @Override
    public void reportInitialResponseTime(String key, long id, long initialResponseTime) {

    }

    @Override
    public void reportInitialTimeInQueue(String key, long id, long initialTimeInQueue) {

    }

    @Override
    public void reportInitialCalculationTime(String key, long id, long initialCalculationTime) {

    }

    private String addPrefix(String message) {
        return logMsgPrefix + message;
    }
}
