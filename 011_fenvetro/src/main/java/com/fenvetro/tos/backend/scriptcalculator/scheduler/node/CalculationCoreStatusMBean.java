/*
 * Collects per-core calculation timings and answers management queries about one core's entities.
 * As a status reporter it receives lifecycle callbacks and keeps two timestamps per entity key,
 * from which it derives time in queue. It also feeds the reported initial and incremental timings
 * into holders sized by the configured window. As a management bean it reads counts and entity
 * lists from the core and renders them with ScriptCalcJMXUtils, whose entity links call entityInfo
 * back on this bean.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.tos.backend.scriptcalculator.utils.RoundRobinHolder;
import com.fenvetro.tos.backend.scriptcalculator.utils.jmx.ScriptCalcJMXUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

public class CalculationCoreStatusMBean implements CoresStatusMBean, CoreStatusReporter {

    private final CoreConfiguration configuration;
    /**
     * Per-key timestamps, created by onAdd and dropped by onRemove. Its size is the total script
     * count, which can differ from the alive count read from the core.
     */
    private final ConcurrentMap<String, CalculationStatistics> entities = new ConcurrentHashMap<>();
    /**
     * Set only from outside through calculationQueueSize; nothing in this class measures the queue
     * itself.
     */
    private final AtomicInteger calculationQueueSize = new AtomicInteger();

    /**
     * Each holder is created with averageCalculationWindowSize and queried for min, max and
     * average. Only timeInQueueCalculator is fed from this class's own schedule and begin
     * timestamps; the others are fed by the report callbacks.
     */
    private final RoundRobinHolder timeInQueueCalculator;
    private final RoundRobinHolder initialResponseTimeCalculator;
    private final RoundRobinHolder initialTimeInQueueCalculator;
    private final RoundRobinHolder initialCalculationTimeCalculator;
    private final RoundRobinHolder incrementalResponseTimeCalculator;
    private final RoundRobinHolder incrementalTimeInQueueCalculator;
    private final RoundRobinHolder incrementalCalculationTimeCalculator;

    private final CoreStatus core;
    private final ScriptCalcJMXUtils.LinkGenerator linkGenerator;

    public CalculationCoreStatusMBean(CoreConfiguration configuration, CoreStatus core, int averageCalculationWindowSize, String coreName) {
        this.configuration = configuration;
        this.timeInQueueCalculator = new RoundRobinHolder(averageCalculationWindowSize);
        this.initialResponseTimeCalculator = new RoundRobinHolder(averageCalculationWindowSize);
        this.initialTimeInQueueCalculator = new RoundRobinHolder(averageCalculationWindowSize);
        this.initialCalculationTimeCalculator = new RoundRobinHolder(averageCalculationWindowSize);
        this.incrementalResponseTimeCalculator = new RoundRobinHolder(averageCalculationWindowSize);
        this.incrementalTimeInQueueCalculator = new RoundRobinHolder(averageCalculationWindowSize);
        this.incrementalCalculationTimeCalculator = new RoundRobinHolder(averageCalculationWindowSize);
        this.core = core;
        this.linkGenerator = new KeyLinkGenerator(coreName);
    }

    @Override
    public String getCoreName() {
        return configuration.getName();
    }

    @Override
    public int getTotalScriptsAmount() {
        return entities.size();
    }

    @Override
    public int getAliveScriptsAmount() {
        return core.getAliveEntities().size();
    }

    @Override
    public int getRejectedScriptsAmount() {
        // Cumulative rejections, unlike getCurrentRejectionListSize, which is the present size of
        // the rejected bucket.
        return core.getTotalRejectedAmount();
    }

    @Override
    public int getCurrentRejectionListSize() {
        return core.getRejectedEntities().size();
    }

    @Override
    public int getCalculationQueueSize() {
        return calculationQueueSize.get();
    }

    @Override
    public long getAverageTimeInQueue() {
        return timeInQueueCalculator.average();
    }

    @Override
    public long getMinimumIncrementalResponseTime() {
        return incrementalResponseTimeCalculator.min();
    }

    @Override
    public long getMaximumIncrementalResponseTime() {
        return incrementalResponseTimeCalculator.max();
    }

    @Override
    public long getAverageIncrementalResponseTime() {
        return incrementalResponseTimeCalculator.average();
    }

    @Override
    public long getMinimumIncrementalTimeInQueue() {
        return incrementalTimeInQueueCalculator.min();
    }

    @Override
    public long getMaximumIncrementalTimeInQueue() {
        return incrementalTimeInQueueCalculator.max();
    }

    @Override
    public long getAverageIncrementalTimeInQueue() {
        return incrementalTimeInQueueCalculator.average();
    }

    @Override
    public long getMinimumIncrementalCalculationTime() {
        return incrementalCalculationTimeCalculator.min();
    }

    @Override
    public long getMaximumIncrementalCalculationTime() {
        return incrementalCalculationTimeCalculator.max();
    }

    @Override
    public long getAverageIncrementalCalculationTime() {
        return incrementalCalculationTimeCalculator.average();
    }

    @Override
    public long getMinimumInitialResponseTime() {
        return initialResponseTimeCalculator.min();
    }

    @Override
    public long getMaximumInitialResponseTime() {
        return initialResponseTimeCalculator.max();
    }

    @Override
    public long getAverageInitialResponseTime() {
        return initialResponseTimeCalculator.average();
    }

    @Override
    public long getMinimumInitialTimeInQueue() {
        return initialTimeInQueueCalculator.min();
    }

    @Override
    public long getMaximumInitialTimeInQueue() {
        return initialTimeInQueueCalculator.max();
    }

    @Override
    public long getAverageInitialTimeInQueue() {
        return initialTimeInQueueCalculator.average();
    }

    @Override
    public long getMinimumInitialCalculationTime() {
        return initialCalculationTimeCalculator.min();
    }

    @Override
    public long getMaximumInitialCalculationTime() {
        return initialCalculationTimeCalculator.max();
    }

    @Override
    public long getAverageInitialCalculationTime() {
        return initialCalculationTimeCalculator.average();
    }

    @Override
    public String lookupEntityByKey(String keySub) {
        // Case-insensitive substring match of the lower-cased query against each lower-cased key,
        // with alive entities listed before rejected ones. For example, "abc" matches the key
        // "XAbCy".
        keySub = keySub.toLowerCase();
        List<CalculationEntity> entities = new ArrayList<>();
        for (CalculationEntity entity : core.getAliveEntities()) {
            if (entity.getKey().toLowerCase().contains(keySub)) {
                entities.add(entity);
            }
        }
        for (CalculationEntity entity : core.getRejectedEntities()) {
            if (entity.getKey().toLowerCase().contains(keySub)) {
                entities.add(entity);
            }
        }
        // The page is built from the matches with linkGenerator, so each listed entity links to
        // entityInfo for its key.
        return ScriptCalcJMXUtils.createEntitiesListPage(entities, linkGenerator).toString();
    }

    @Override
    public String lookupEntityByScript(String scriptSub) {
        // Same matching as lookupEntityByKey, but against the script text.
        scriptSub = scriptSub.toLowerCase();
        List<CalculationEntity> entities = new ArrayList<>();
        for (CalculationEntity entity : core.getAliveEntities()) {
            if (entity.getScript().toLowerCase().contains(scriptSub)) {
                entities.add(entity);
            }
        }
        for (CalculationEntity entity : core.getRejectedEntities()) {
            if (entity.getScript().toLowerCase().contains(scriptSub)) {
                entities.add(entity);
            }
        }
        return ScriptCalcJMXUtils.createEntitiesListPage(entities, linkGenerator).toString();
    }

    @Override
    public String listAllAliveEntities() {
        return ScriptCalcJMXUtils.createEntitiesListPage(core.getAliveEntities(), linkGenerator).toString();
    }

    @Override
    public String listAllRejectedEntities() {
        return ScriptCalcJMXUtils.createEntitiesListPage(core.getRejectedEntities(), linkGenerator).toString();
    }

    @Override
    public String entityInfo(String key) {
        StringBuilder b = ScriptCalcJMXUtils.createBootStrapJQueryHeader();
        Optional<CalculationEntity> entity = findAliveEntityByKey(key);
        try {
            if (entity.isPresent()) {
                ScriptCalcJMXUtils.appendEntityBodyInformation(key, b, entity.get());
            } else {
                ScriptCalcJMXUtils.appendEntityNotExistMessage(key, b);
            }
            ScriptCalcJMXUtils.appendPageFooter(b);
            return b.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Searches both alive and rejected entities. The key must match exactly, case included, and an
     * alive match wins because that stream comes first.
     */
    private Optional<CalculationEntity> findAliveEntityByKey(String key) {
        return Stream.concat(core.getAliveEntities().stream(), core.getRejectedEntities().stream())
                .filter(entity -> entity.getKey().equals(key))
                .findFirst();
    }

    @Override
    public void clear() {
        // Resets only the seven timing holders; per-key timestamps and the pushed queue size are
        // kept.
        timeInQueueCalculator.clear();
        initialResponseTimeCalculator.clear();
        initialTimeInQueueCalculator.clear();
        initialCalculationTimeCalculator.clear();
        incrementalResponseTimeCalculator.clear();
        incrementalTimeInQueueCalculator.clear();
        incrementalCalculationTimeCalculator.clear();
    }

    @Override
    public void onAdd(String key, CalculationEntity entity) {
        // putIfAbsent keeps the existing timestamps when the same key is added twice.
        entities.putIfAbsent(key, new CalculationStatistics());
    }

    @Override
    public void onRemove(String key, long id) {
        entities.remove(key);
    }

    @Override
    public void onEntitySchedule(String key, long id) {
        CalculationStatistics statistics = entities.get(key);
        if (statistics != null) {
            // Records only the first schedule since the last calculation start, because the
            // timestamp is set only while it is 0.
            statistics.calculationScheduledAt.compareAndSet(0, System.currentTimeMillis());
        }
    }

    @Override
    public void onCalculationBegins(String key, CalculationEntity entity) {
        CalculationStatistics ss = entities.get(key);
        if (ss != null) {
            long time = ss.calculationScheduledAt.get();
            long currentTime = System.currentTimeMillis();
            // A zero timestamp means nothing was scheduled, so no wait is recorded. The
            // compare-and-set back to 0 lets only one caller record the wait; for example,
            // scheduled at 1000 ms and beginning at 1250 ms adds 250 to timeInQueueCalculator.
            if (time != 0 && ss.calculationScheduledAt.compareAndSet(time, 0)) {
                timeInQueueCalculator.add(currentTime - time);
            }
            // Set only if no start is currently recorded; the two-argument onCalculationEnds
            // clears it.
            ss.calculationBeginsAt.compareAndSet(0, currentTime);
        }
    }

    @Override
    public void reportInitialResponseTime(String key, long id, long initialResponseTime) {
        addCalculationTimeToCalculator(initialResponseTime, initialResponseTimeCalculator);
    }

    @Override
    public void reportInitialTimeInQueue(String key, long id, long initialTimeInQueue) {
        addCalculationTimeToCalculator(initialTimeInQueue, initialTimeInQueueCalculator);
    }

    @Override
    public void reportInitialCalculationTime(String key, long id, long initialCalculationTime) {
        addCalculationTimeToCalculator(initialCalculationTime, initialCalculationTimeCalculator);
    }

    @Override
    public void reportIncrementalResponseTime(String key, long id, long incrementalResponseTime) {
        addCalculationTimeToCalculator(incrementalResponseTime, incrementalResponseTimeCalculator);
    }

    @Override
    public void reportIncrementalTimeInQueue(String key, long id, long timeToRecalculation) {
            addCalculationTimeToCalculator(timeToRecalculation, incrementalTimeInQueueCalculator);
    }

    @Override
    public void reportIncrementalCalculationTime(String key, long id, long incrementalCalculationTime) {
        addCalculationTimeToCalculator(incrementalCalculationTime, incrementalCalculationTimeCalculator);
    }

    /**
     * Negative times are dropped. Adding under the holder's monitor serialises concurrent
     * reporters writing to the same holder.
     */
    private static void addCalculationTimeToCalculator(long time, RoundRobinHolder timeCalculator) {
        if (time >= 0) {
            synchronized (timeCalculator) {
                timeCalculator.add(time);
            }
        }
    }

    /**
     * BaseCalculationCore calls this variant after a successful calculation; the passed times are
     * not stored by this class.
     */
    @Override
    public void onCalculationEnds(String key, long id, long time, long averageTime) {
        // Do nothing
    }

    @Override
    public void onCalculationEnds(String key, long id) {
        CalculationStatistics ss = entities.get(key);
        if (ss != null) {
            long time = ss.calculationBeginsAt.get();
            // Clears the start timestamp unless another caller changed it between the read and the
            // compare-and-set.
            ss.calculationBeginsAt.compareAndSet(time, 0);
        }
    }

    @Override
    public void onEntityRejection(String key, long id) {
        // Right now do nothing
    }

    @Override
    public void calculationQueueSize(int size) {
        // Overwrites with the latest value pushed by the caller; getCalculationQueueSize returns
        // it unchanged.
        calculationQueueSize.set(size);
    }

    /**
     * Two millisecond timestamps per key, with 0 meaning not set. The atomics allow lock-free
     * updates from callback threads.
     */
    private static class CalculationStatistics {

        // When the calculation was scheduled
        private final AtomicLong calculationScheduledAt = new AtomicLong(0);

        // When the calculation begins
        private final AtomicLong calculationBeginsAt = new AtomicLong(0);

    }

    private static class KeyLinkGenerator implements ScriptCalcJMXUtils.LinkGenerator {

        private final String coreName;

        private KeyLinkGenerator(String coreName) {
            // Each run of whitespace becomes a single plus sign; for example, "Main  Core" gives
            // "Main+Core".
            this.coreName = coreName.replaceAll("\\s+", "+");
        }

        @Override
        public String generateEntityLink(CalculationEntity entity) {
            // Builds a relative management-console URL whose percent escapes decode to ':', '='
            // and '+'. It invokes entityInfo with the entity key as its single String argument.
            return "/InvokeAction//" + coreName +
                    "%3Atype%3DCalculationCoreStatusMBean" +
                    "/action=entityInfo?" +
                    "action=entityInfo" +
                    "&p1%2Bjava.lang.String=" + entity.getKey();
        }

    }
}
