/*
 * Traces data-feed subscriptions as they pass through trace. Each entry can go into a per-user
 * record placed on a bounded queue that SubscriptionLogWorker drains, and charting or
 * script-calculator entries are also written straight to their own tape loggers. The single
 * instance is built at class load, registers itself as a management bean and starts the worker.
 * Settings are volatile or atomic fields so that changes made through the management interface are
 * seen by the tracing callers and the worker thread; DropEventsAppender feeds the missed-event
 * counters.
 */
package com.fenvetro.tos.stats.subscriptions;

import com.fenvetro.logging.Logging;
import com.fenvetro.management.Management;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.SubscriptionIterator;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.LegacyAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Facility to log data-feed subscription for monitoring and statistics purposes.
 */
public class SubscriptionLogger implements SubscriptionLoggerMBean {
    private static final long TIME_INTERVAL = 1000L;
    private static final int BUFFER_SIZE = 2000;
    private final static Logging CHARTING_SUBS_LOG = Logging.getLogging("subscription.charting");
    private final static Logging SCRIPT_CALC_SUBS_LOG = Logging.getLogging("subscription.script_calculator");
    /**
     * Counts items, not records, dropped because the queue was full.
     */
    private final AtomicInteger rejected = new AtomicInteger(0);
    private final SubscriptionLogWorker logWorker = new SubscriptionLogWorker(this);
    private final static SubscriptionLogger INSTANCE = new SubscriptionLogger();
    private volatile int capacity = BUFFER_SIZE;
    private volatile boolean enabled;
    private volatile Set<String> recordsFilter = Collections.emptySet();
    private volatile boolean chartingTapeEnabled;
    private final AtomicInteger chartingTapeMissedEventsNum = new AtomicInteger(0);
    private volatile boolean scriptCalcTapeEnabled;
    private final AtomicInteger scriptCalcTapeMissedEventsNum = new AtomicInteger(0);
    private volatile long interval = TIME_INTERVAL;
    private volatile BlockingQueue<SubscriptionLogRecord> messages = new LinkedBlockingQueue<>(capacity);

    @Override
    public int getRejected() {
        return rejected.get();
    }

    @Override
    public void clearRejected() {
        rejected.set(0);
    }

    @Override
    public int getBufferSize() {
        return messages.size();
    }

    /**
     * Installs a new empty queue of the given size; records left in the previous queue are not
     * carried over.
     */
    @Override
    public void setBufferMaxSize(int size) {
        capacity = size;
        messages = new LinkedBlockingQueue<>(capacity);
    }

    @Override
    public void clearBuffer() {
        messages.clear();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setRecordsFilter(String recordsFilter) {
        // Splits on commas, trims each part and drops blanks, e.g. " Trade, Quote,," gives {Trade,
        // Quote}; an empty string gives an empty set, which matches every record.
        this.recordsFilter = Arrays.stream(recordsFilter.split(","))
            .map(String::trim)
            .filter(s -> !s.isEmpty())
            .collect(Collectors.toSet());
    }

    @Override
    public String getRecordsFilter() {
        return String.join(",", recordsFilter);
    }

    @Override
    public void setChartingTapeEnabled(boolean enabled) {
        chartingTapeEnabled = enabled;
        // Changing the flag either way resets the missed-event count, so it covers only the time
        // since the last toggle.
        chartingTapeMissedEventsNum.set(0);
    }

    @Override
    public boolean isChartingTapeEnabled() {
        return chartingTapeEnabled;
    }

    @Override
    public int getChartingTapeMissedEventsNum() {
        return chartingTapeMissedEventsNum.get();
    }

    public void incChartingTapeMissedEventsNum() {
        chartingTapeMissedEventsNum.incrementAndGet();
    }

    @Override
    public void setScriptCalcTapeEnabled(boolean enabled) {
        scriptCalcTapeEnabled = enabled;
        scriptCalcTapeMissedEventsNum.set(0);
    }

    @Override
    public boolean isScriptCalcTapeEnabled() {
        return scriptCalcTapeEnabled;
    }

    @Override
    public int getScriptCalcTapeMissedEventsNum() {
        return scriptCalcTapeMissedEventsNum.get();
    }

    public void incScriptCalcTapeMissedEventsNum() {
        scriptCalcTapeMissedEventsNum.incrementAndGet();
    }

    @Override
    public int getBufferMaxSize() {
        return capacity;
    }

    @Override
    public long getInterval() {
        return interval;
    }

    /**
     * The worker reads this before each sleep, so a new value applies from its next pass; zero
     * makes it poll without pausing, and a negative value makes Thread.sleep throw on every pass.
     */
    @Override
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void getMessagesTo(List<SubscriptionLogRecord> list) {
        messages.drainTo(list);
    }

    private SubscriptionLogger() {
        Management.registerMBean(this, SubscriptionLoggerMBean.class, "Server:type=SubscriptionLogger");
        // Started last so the worker thread sees every field already assigned.
        logWorker.start();
    }

    /**
     * Returns the iterator unchanged when all three outputs are off; otherwise reads every entry
     * through a RecordSource, rewinds it to where it started and returns it. Callers must use the
     * returned object rather than the iterator they passed in.
     */
    public SubscriptionIterator trace(int userId, SubscriptionIterator iterator, QDContract contract) {
        if (!enabled && !chartingTapeEnabled && !scriptCalcTapeEnabled) {
            return iterator;
        }
        RecordSource source = LegacyAdapter.of(iterator);
        SubscriptionLogRecord logRecord = new SubscriptionLogRecord(userId, contract);
        long initialPosition = source.getPosition();
        RecordCursor cur;
        while ((cur = source.next()) != null) {
            DataRecord record = cur.getRecord();
            String recName = record.getName();
            String decodedSymbol = cur.getDecodedSymbol();
            boolean isCancellation = EventFlag.REMOVE_SYMBOL.in(cur.getEventFlags());
            // The general log honours the record filter; the tapes below ignore it and select by
            // fixed record names instead.
            if (enabled && matchesRecordsFilter(recName)) {
                logRecord.addItem(recName, decodedSymbol, cur.getTime(), isCancellation);
            }
            // An entry goes to at most one tape, charting being checked first; the two name sets
            // do not overlap.
            if (chartingTapeEnabled && isChartingDataSubscription(recName)) {
                String subsRecord = getSubsRecord(userId, contract, cur, recName, decodedSymbol, isCancellation);
                CHARTING_SUBS_LOG.info(subsRecord);
            } else if (scriptCalcTapeEnabled && isScriptCalcSubscription(recName)) {
                String subsRecord = getSubsRecord(userId, contract, cur, recName, decodedSymbol, isCancellation);
                SCRIPT_CALC_SUBS_LOG.info(subsRecord);
            }
        }
        // The loop above read the source until next returned null, so without this rewind the
        // caller would receive no entries.
        source.setPosition(initialPosition);
        if (enabled && !logRecord.getItems().isEmpty()) {
            // offer never blocks; when the queue is full the whole record is dropped and rejected
            // grows by its item count, e.g. by 3 for a record of three items.
            if (!messages.offer(logRecord))
                rejected.addAndGet(logRecord.getItems().size());
        }
        return source;
    }

    private boolean matchesRecordsFilter(String recName) {
        // Reads the volatile set once so isEmpty and contains see the same set even if the filter
        // is replaced in between.
        Set<String> targetRecords = recordsFilter;
        return targetRecords.isEmpty() || targetRecords.contains(recName);
    }

    private static String getSubsRecord(int userId, QDContract contract, RecordCursor cur, String recName, String decodedSymbol, boolean isCancellation) {
        return isCancellation
            ? SubscriptionTapeFormatter.formatCancellation(userId, contract, recName, decodedSymbol, System.currentTimeMillis())
            : SubscriptionTapeFormatter.formatAddition(userId, contract, recName, decodedSymbol, qdTimeToMs(cur.getTime()), System.currentTimeMillis())
            ;
    }

    private static long qdTimeToMs(long qdTime) {
        // Keeps the upper 32 bits and multiplies by 1000, treating them as seconds; e.g. (5L <<
        // 32) | 7 gives 5000, and the lower bits are discarded.
        return (qdTime >> 32) * 1000L;
    }

    private static boolean isChartingDataSubscription(String recName) {
        return recName.startsWith("Trade.") || "Candle".equals(recName) || "TradeHistory".equals(recName);
    }

    private static boolean isScriptCalcSubscription(String recName) {
        return "ScriptCalculator".equals(recName);
    }

    public static SubscriptionLogger getLogger() {
        return INSTANCE;
    }
}
