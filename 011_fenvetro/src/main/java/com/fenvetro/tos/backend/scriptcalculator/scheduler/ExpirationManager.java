/*
 * Tracks running calculations by key and version, and terminates the ones that are not ended
 * before their deadline. beginCalculation puts a holder in currentHolders, which allows one holder
 * per key, and registers it in the ExpirationQueue with an absolute deadline. endCalculation
 * removes the holder from both only when the version still matches. A single-thread scheduler runs
 * terminateAllExpiredEntities every 5 ms, after a first delay of 10 ms. That method drains expired
 * holders and terminates each entity whose version is still current and that is not closed.
 * expirationManagerContent renders the queued deadlines as an HTML table for the MBean.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.util.Pair;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class ExpirationManager implements ExpirationManagerMBean {

    private final Logging log = Logging.getLogging(ExpirationManager.class);

    /**
     * Timeout in milliseconds added to the current time by the two-argument beginCalculation.
     */
    private final long defaultExpirationTime;
    private final ExpirationQueue<ExpirationHolder> expirationQueue = new ExpirationQueue<ExpirationHolder>();
    /**
     * Holds at most one holder per key. The version stored here decides whether a later end or
     * expiry still applies to the key.
     */
    private final ConcurrentMap<String, ExpirationHolder> currentHolders = new ConcurrentHashMap<String, ExpirationHolder>();


    public ExpirationManager(long defaultExpirationTime) {
        this.defaultExpirationTime = defaultExpirationTime;
        // The task catches every Throwable because an exception escaping a scheduleAtFixedRate
        // task stops all its later runs.
        Executors.newScheduledThreadPool(1, new NamedThreadFactory("ExpirationManager"))
                .scheduleAtFixedRate(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    terminateAllExpiredEntities();
                                } catch (Throwable e) {
                                    log.error("Error while terminating requests", e);
                                }
                            }
                        },
                        10L,
                        5L,
                        TimeUnit.MILLISECONDS
                );
    }

    /**
     * Registers terminatableEntity to manage it's lifecycle.
     */
    public void beginCalculation(TerminatableEntity entity, long calculationVersion, long terminationTimeout) {
        ExpirationHolder holder = new ExpirationHolder(entity.getKey(), entity, calculationVersion);
        // A second begin for a key fails until endCalculation or expiry removes the first holder,
        // and the new holder is then never queued.
        if (currentHolders.putIfAbsent(entity.getKey(), holder) != null) {
            throw new IllegalArgumentException("Prevoius version was not finished properly");
        }
        // Example: with now = 1000 and terminationTimeout = 30000, expireTime is 31000.
        long expireTime = System.currentTimeMillis() + terminationTimeout;
        if (log.debugEnabled()) {
            log.trace("Going to setup expiration for " + entity.getKey() + " at " + new Date(expireTime));
        }
        // register returns false when a holder with the same key and version is already queued.
        // The holder put in currentHolders above stays in the map in that case.
        if (!expirationQueue.register(holder, expireTime)) {
            throw new IllegalStateException("Can't process the element, because expiration queue already has it.");
        }
    }

    public void beginCalculation(TerminatableEntity entity, long calculationVersion) {
        beginCalculation(entity, calculationVersion, defaultExpirationTime);
    }

    public void endCalculation(TerminatableEntity entity, long calculationVersion) {
        String key = entity.getKey();

        ExpirationHolder holder = currentHolders.get(key);
        // An end call carrying an older version is ignored, so the newer calculation keeps its
        // holder and deadline.
        if (holder != null && holder.calculationVersion == calculationVersion) {
            // The conditional remove succeeds only while this exact key and version is still
            // mapped. If the expiry thread removed it first, the queue is left alone.
            if (currentHolders.remove(key, holder)) {
                expirationQueue.remove(holder);
            }
        }
    }

    public void terminateAllExpiredEntities() {
        ExpirationHolder holder;
        // Each returned holder has already been taken out of the queue, and the loop stops at the
        // first poll that returns null.
        while ((holder = expirationQueue.nextExiredElementOrNull()) != null) {
            ExpirationHolder lastVersion = currentHolders.get(holder.key);
            // Expired holders whose key has been ended, or now maps to another version, are
            // dropped without terminating anything.
            if (lastVersion != null && lastVersion.calculationVersion == holder.calculationVersion) {
                // The remove is atomic against endCalculation's conditional remove, so only one of
                // the two acts on a given holder.
                if (currentHolders.remove(holder.key, holder)) {
                    if (!holder.entity.isClosed()) {
                        log.info("Going to terminate request with key: [" + holder.key + "]");
                        holder.entity.terminate(holder.calculationVersion);
                    } else {
                        log.info("Entity [" + holder.key + "] was closed before.");
                    }
                }
            }
        }
    }

    @Override
    public String expirationManagerContent() {
        Map<ExpirationHolder, Long> content = expirationQueue.getContent();
        StringBuilder b = new StringBuilder("<html><body><table><thead><tr><th>key</th><th>expired at</th></tr></thead><tbody>");
        // Takes a snapshot of the queue as element-to-deadline entries and turns it into key and
        // deadline pairs, which are then sorted by ascending deadline.
        List<Pair<String, Long>> data = content.entrySet().stream().map(entry -> new Pair<>(entry.getKey().key, entry.getValue())).collect(Collectors.toList());
        data.sort(Comparator.comparing(Pair::getSecond));
        data.forEach(pair -> b.append("<tr><td>").append(pair.first).append("</td><td>").append(new Date(pair.second)).append("</td></tr>"));
        b.append("</tbody></table></body></html>");
        return b.toString();
    }

    /**
     * Equality and hash use only key and calculationVersion, not entity. Holders for the same key
     * and version therefore match in ConcurrentMap.remove(key, holder) and in the queue's map.
     */
    private static class ExpirationHolder {
        private final String key;
        private final TerminatableEntity entity;
        private final long calculationVersion;

        private ExpirationHolder(String key, TerminatableEntity entity, long calculationVersion) {
            this.key = key;
            this.entity = entity;
            this.calculationVersion = calculationVersion;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ExpirationHolder that = (ExpirationHolder) o;

            if (calculationVersion != that.calculationVersion) return false;
            return key.equals(that.key);

        }

        @Override
        public int hashCode() {
            int result = key.hashCode();
            // Folds the 64-bit version into 32 bits in the same way as Long.hashCode.
            result = 31 * result + (int) (calculationVersion ^ (calculationVersion >>> 32));
            return result;
        }
    }
}
