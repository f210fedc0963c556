/*
 * Runs an ordered chain of calculation cores. New entities go to the first core, and each core's
 * rejected entities move to the next core in the list or, after the last core, are removed and
 * closed. For each core the constructor starts a one-thread scheduler and a pool of cpuCores
 * calculation threads. Every recalcInterval milliseconds the scheduler schedules all alive
 * entities and then handles that core's rejections; each pool thread loops on calculateNextEntity.
 * Entities are tracked by key in a map and in a BucketManager whose buckets forward add and remove
 * to the owning core.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.utils.Bucket;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.utils.BucketManager;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.util.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MultiCoresNode implements CalculationNode {
    private static final Logging log = Logging.getLogging(MultiCoresNode.class);
    private final CalculationCore headCore;
    /**
     * Maps a core's configuration to the core after it, so the last core has no entry.
     * CoreConfiguration does not override equals, so lookups go by object identity.
     */
    private final Map<CoreConfiguration, CalculationCore> nextCores = new HashMap<>();
    /**
     * Key-to-entity index. putIfAbsent in add and remove in remove decide which caller wins on a
     * duplicate add or a repeated remove.
     */
    private final ConcurrentMap<String, CalculationEntity> entities = new ConcurrentHashMap<>();
    private final BucketManager<String, CalculationEntity> bucketManager = new BucketManager<>();
    /**
     * One EntityBucket per core. moveRejectedEntities and add look up the bucket by core to pick a
     * target.
     */
    private final Map<CalculationCore, EntityBucket> coreToBucketMapping = new HashMap<>();

    public MultiCoresNode(final List<Pair<CoreConfiguration, CalculationCore>> cores) {
        // An empty list would leave no head core for add, so construction fails up front.
        if (cores.isEmpty()) {
            throw new IllegalArgumentException("Can't create multi core node with empty configuration");
        }
        CalculationCore headCore = null;
        CoreConfiguration prevConfig = null;

        for (Pair<CoreConfiguration, CalculationCore> pair : cores) {
            final var config = pair.first;
            final var core = pair.second;
            // The first pair in the list becomes the head, which receives every newly added
            // entity.
            if (headCore == null) headCore = core;

            // The pool size equals cpuCores, and the loop below submits exactly that many endless
            // tasks, so each pool thread is held by one task.
            final ExecutorService calculationService = Executors.newFixedThreadPool(config.getCpuCores(), new NamedThreadFactory("CalculationCore-" + config.getName() + "-"));
            final ScheduledExecutorService schedulingService = Executors.newScheduledThreadPool(1, new NamedThreadFactory("CalculationCore-Scheduler-" + config.getName() + "-"));

            // Links the previous core to this one. For configs A, B, C the map ends as A to coreB
            // and B to coreC, and C has no entry.
            if (prevConfig != null) nextCores.put(prevConfig, core);
            coreToBucketMapping.put(core, new EntityBucket(core));
            // Starts immediately, with no initial delay; later runs start recalcInterval
            // milliseconds apart, as scheduleAtFixedRate does.
            schedulingService.scheduleAtFixedRate(new EntitySchedulingTask(this, config, core), 0, config.getRecalcInterval(), TimeUnit.MILLISECONDS);
            for (int i = 0; i < config.getCpuCores(); i++) calculationService.submit(new EntityCalculationTask(core));

            prevConfig = config;
        }
        this.headCore = headCore;
    }

    /**
     * Moves the rejected entities to the next node. All entities without next node are closed.
     * @param coreConfig
     * @param core
     */
    private void moveRejectedEntities(CoreConfiguration coreConfig, CalculationCore core) {
        // Called from each core's own scheduling task after its alive entities are scheduled.
        final Collection<CalculationEntity> allRejectedByNode = core.getRejectedEntities();
        if (!allRejectedByNode.isEmpty()) {
            final CalculationCore nextCoreToCalculate = nextCores.get(coreConfig);
            // A null next core means this is the last core, so bucket stays null and every
            // rejected entity takes the close branch.
            final EntityBucket bucket = nextCoreToCalculate != null ? coreToBucketMapping.get(nextCoreToCalculate) : null;

            for (final CalculationEntity entity : allRejectedByNode) {
                if (bucket != null) {
                    // Hands the entity to the BucketManager together with the next core's bucket,
                    // whose add and remove go to that core.
                    bucketManager.move(entity.getKey(), entity, bucket);
                    notifyAboutDowngrade(entity);
                } else {
                    // Drops the entity from the bucket manager before closing it. The entities map
                    // still holds the key, so a later add with the same key is ignored.
                    bucketManager.remove(entity.getKey(), entity);
                    notifyAboutRejectionAndClose(entity);
                }
            }
        }
    }

    private static void notifyAboutRejectionAndClose(CalculationEntity entity) {
        // TODO notify
        entity.close();
    }

    private static void notifyAboutDowngrade(CalculationEntity entity) {
        // TODO notify
    }

    @Override
    public void add(final String key, CalculationEntity entity) {
        // putIfAbsent makes a second add with the same key a no-op. The first entity stays, and
        // the second is never placed in a core.
        if (entities.putIfAbsent(key, entity) == null) {
            final EntityBucket bucket = coreToBucketMapping.get(headCore);
            bucketManager.add(key, entity, bucket);
        }
    }

    @Override
    public void remove(String key) {
        // Removing from the map first means only one caller gets the entity, so a repeated remove
        // finds null and does not close it twice.
        final CalculationEntity entity = entities.remove(key);
        if (entity != null) {
            bucketManager.remove(key, entity);
            entity.close(); // remove entity from processing
        }
    }
    
    /**
     * Adapts a core to the Bucket interface, so the BucketManager's add and remove calls land on
     * that core.
     */
    private static class EntityBucket implements Bucket<String, CalculationEntity> {
        private final CalculationCore core;

        private EntityBucket(CalculationCore core) {
            this.core = core;
        }

        @Override
        public void add(String key, CalculationEntity value) {
            core.add(key, value);
        }

        @Override
        public void remove(String key, CalculationEntity value) {
            core.remove(key, value);
        }
    }

    /**
     * Periodic job for one core, holding the node so it can hand rejected entities on along the
     * chain.
     */
    private static class EntitySchedulingTask implements Runnable {
        private final MultiCoresNode node;
        private final CoreConfiguration configuration;
        private final CalculationCore targetCore;

        public EntitySchedulingTask(final MultiCoresNode node, final CoreConfiguration configuration, final CalculationCore targetCore) {
            this.node = node;
            this.configuration = configuration;
            this.targetCore = targetCore;
        }

        @Override
        public void run() {
            try {
                // Scheduling runs before rejection handling within the same tick, so entities
                // still alive in this core are scheduled first.
                targetCore.getAliveEntities().forEach(targetCore::scheduleEntity);
                node.moveRejectedEntities(configuration, targetCore);
            } catch (Exception e) {
                log.error("Error during scheduling of calculation", e);
            }
        }
    }

    /**
     * One instance per pool thread. Each instance keeps that thread pulling work from its core for
     * as long as the pool lives.
     */
    private static class EntityCalculationTask implements Runnable {
        private final CalculationCore targetCore;

        private EntityCalculationTask(CalculationCore targetCore) {
            this.targetCore = targetCore;
        }

        @Override
        public void run() {
            while (true)
                try {
                    targetCore.calculateNextEntity();
                } catch (Throwable e) {
                    log.error("Error during calculation", e);
                }
        }
    }
}
