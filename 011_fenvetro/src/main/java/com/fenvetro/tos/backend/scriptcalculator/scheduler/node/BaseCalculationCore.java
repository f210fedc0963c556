/*
 * Keeps alive and rejected entities in separate buckets, queues entity keys for calculation and
 * processes one queued entity per calculateNextEntity call. Callers register entities with add and
 * queue them with scheduleEntity. Subclasses decide through the should* and hasBeenTerminatedOnce
 * hooks which entities are rejected, scheduled, recalculated or published. Each lifecycle step is
 * reported to the status reporter, and entities being calculated are exposed through a live
 * read-only view.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.tos.backend.scriptcalculator.scheduler.CalculationEntityStatistics;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.CalculationResult;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.ScriptCalculatorQueue;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.utils.BucketManager;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.utils.EntityBucket;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseCalculationCore implements CalculationCore {

    private final EntityBucket<CalculationEntity> aliveEntities = new EntityBucket<>();
    private final EntityBucket<CalculationEntity> rejectedEntities = new EntityBucket<>();
    private final BucketManager<String, CalculationEntity> manager = new BucketManager<>();

    /**
     * Holds keys only. The entity is looked up again in aliveEntities when its key is dequeued, so
     * a key whose entity has left the alive bucket is dropped without work.
     */
    private final ScriptCalculatorQueue<String> calculationQueue = new ScriptCalculatorQueue<>();

    private final ConcurrentMap<String, CalculationEntity> underCalculationMap =
            new ConcurrentHashMap<>();
    /**
     * Read-only view over the map's values, so getProcessingEntities reflects calculations in
     * progress without copying.
     */
    private final Collection<CalculationEntity> underCalculation =
            Collections.unmodifiableCollection(underCalculationMap.values());

    private final CoreConfiguration configuration;
    private final EntityCalculator calculator;
    private final CoreStatusReporter statusReporter;
    private final ResultPublishingListener resultListener = new ResultPublishingListener(this);

    private final AtomicInteger totalRejectedAmount = new AtomicInteger(0);

    protected BaseCalculationCore(CoreConfiguration configuration, EntityCalculator calculator, CoreStatusReporter statusReporter) {
        this.configuration = configuration;
        this.calculator = calculator;
        this.statusReporter = statusReporter;
    }

    @Override
    public void add(String key, CalculationEntity value) {
        // done stays false if any step throws, so the finally block rolls back: the reporter
        // forgets the key, the manager drops it and the entity is closed, while the exception
        // still propagates.
        boolean done = false;
        try {
            statusReporter.onAdd(key, value);
            value.setCalculationEntityStatusReporter(statusReporter);
            value.reinitOnTermination();
            manager.add(key, value, aliveEntities);
            done = true;
        } finally {
            if (!done) {
                statusReporter.onRemove(key, value.getId());
                manager.remove(key, value);
                value.close();
            }
        }
    }

    @Override
    public void remove(String key, CalculationEntity entity) {
        manager.remove(key, entity);
        statusReporter.onRemove(key, entity.getId());
    }

    @Override
    public void calculateNextEntity() {
        String next;
        try {
            // Waits up to the recalc interval in milliseconds; a null on timeout returns without
            // work. Interruption is rethrown as an unchecked exception.
            next = calculationQueue.poll(configuration.getRecalcInterval(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (next == null) {
            return;
        }
        CalculationEntity entity = aliveEntities.get(next);
        if (entity == null) {
            return;
        }
        // The checks run in order: rejection first, then an earlier termination, then
        // recalculation. An entity caught by the second check gets a termination result published
        // before it is moved to the rejected bucket.
        if (shouldBeRejected(entity)) {
            rejectEntity(entity);
            return;
        }
        if (hasBeenTerminatedOnce(entity)) {
            calculator.publishTerminationResult(entity, resultListener);
            rejectEntity(entity);
            return;
        }
        if (shouldBeRecalculated(entity)) {
            boolean result = false;
            try {
                statusReporter.onCalculationBegins(next, entity);
                // The entity is registered before calculating so getProcessingEntities shows it
                // during the call. The finally removes it even when calculation throws; result
                // then stays false, which selects the two-argument onCalculationEnds.
                underCalculationMap.put(entity.getKey(), entity);
                result = calculator.calculateAndPublish(entity, configuration, resultListener);
            } finally {
                underCalculationMap.remove(entity.getKey());
                // Only a successful calculation reports the last and running-average times taken
                // from the entity's statistics.
                if (result) {
                    CalculationEntityStatistics calculationStatistics = entity.getCalculationStatistics();
                    long time = calculationStatistics.getLastTime();
                    long averageTime = calculationStatistics.getRunningAverageTime();
                    statusReporter.onCalculationEnds(next, entity.getId(), time, averageTime);
                } else {
                    statusReporter.onCalculationEnds(next, entity.getId());
                }
                // An entity that ends TERMINATED is moved to the rejected bucket and its key is
                // recorded, so hasBeenTerminatedOnce catches it if it is dequeued again from the
                // alive bucket.
                if (entity.currentState() == EntityState.TERMINATED) {
                    rejectEntity(entity);
                    registerTerminatedEntity(entity);
                }
            }
        }
    }

    @Override
    public void rejectEntity(CalculationEntity entity) {
        String key = entity.getKey();
        statusReporter.onEntityRejection(key, entity.getId());
        manager.move(key, entity, rejectedEntities);
        // Counts every rejection, including repeats for the same key, whereas the rejected
        // bucket's size is only the current count.
        totalRejectedAmount.incrementAndGet();
    }

    @Override
    public void scheduleEntity(CalculationEntity entity) {
        if (shouldBeScheduled(entity)) {
            // The queue refuses a key that is already waiting, so onEntitySchedule fires only for
            // the call that actually enqueued it.
            if (calculationQueue.add(entity.getKey())) {
                statusReporter.onEntitySchedule(entity.getKey(), entity.getId());
            }
        }
    }

    @Override
    public Collection<CalculationEntity> getAliveEntities() {
        return aliveEntities.unmodifiableValues();
    }

    @Override
    public Collection<CalculationEntity> getRejectedEntities() {
        return rejectedEntities.unmodifiableValues();
    }

    @Override
    public Collection<String> rejectedKeys() {
        return rejectedEntities.unmodifiableKeys();
    }

    @Override
    public Collection<CalculationEntity> getProcessingEntities() {
        return underCalculation;
    }

    @Override
    public int getTotalRejectedAmount() {
        return totalRejectedAmount.get();
    }

    /**
     * Forwards the publish decision to the owning core's shouldBePublished hook, so the calculator
     * only sees the listener interface.
     */
    private static class ResultPublishingListener implements EntityCalculator.ResultListener {

        private final BaseCalculationCore core;

        public ResultPublishingListener(BaseCalculationCore core) {
            this.core = core;
        }

        @Override
        public boolean shouldBePublished(CalculationEntity entity, CalculationResult result) {
            return core.shouldBePublished(entity, result);
        }
    }
}
