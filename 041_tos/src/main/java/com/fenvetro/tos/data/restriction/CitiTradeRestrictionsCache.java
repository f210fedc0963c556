package com.fenvetro.tos.data.restriction;

import com.fenvetro.logging.Logging;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Data provider to store trade restriction snapshot and it's updates.
 *
 */
public class CitiTradeRestrictionsCache {

    private static final Logging log = Logging.getLogging(CitiTradeRestrictionsCache.class);

    /**
     * Shared sentinel with a null map. While it is active, getRestrictions returns null, which
     * tells "never loaded or cleared" apart from "loaded but empty".
     */
    private static final Snapshot CLEARED_CACHE_SNAPSHOT = new Snapshot(null);

    private final AtomicReference<Snapshot> activeSnapshot;

    public CitiTradeRestrictionsCache() {
        this.activeSnapshot = new AtomicReference<>(CLEARED_CACHE_SNAPSHOT);
    }

    /**
     * @return restrictions snapshot with it's updates made by {@link CitiTradeRestrictionsCache#applyChanges(TradeRestrictionsChanges)}
     * calls. If {@code null} is returned - then cache was not initialized; if empty map is returned - no data (no restictions) were found previously.
     */
    public Map<String, Set<CitiTradeRestriction>> getRestrictions() {
        return activeSnapshot.get().getRestrictions();
    }

    /**
     * Initializes and replaces a snapshot of current data provider's cache with new snapshot.
     */
    public void putRestrictions(Map<String, Set<CitiTradeRestriction>> restrictions) {
        // Null and empty input both count as a loaded, empty cache, never the cleared state. Other
        // input is copied, so later edits to the caller's map do not reach the cache.
        final Snapshot snapshot = restrictions == null || restrictions.isEmpty() ?
            new Snapshot(Collections.emptyMap()) :
            new Snapshot(new HashMap<String, Set<CitiTradeRestriction>>(restrictions));

        activeSnapshot.set(snapshot);
    }

    /**
     * Releases current restrictions data. Subsequent {@link CitiTradeRestrictionsCache#getRestrictions()}
     * will return {@code null}. Changes set to be applied via {@link CitiTradeRestrictionsCache#applyChanges(TradeRestrictionsChanges)}
     * will be discarded from this moment.
     */
    public void clearCache() {
        activeSnapshot.set(CLEARED_CACHE_SNAPSHOT);
    }

    /**
     * Applies changes to entries of current snapshot and replaces it with the new one.
     * @param changes {@link TradeRestrictionsChanges} changes of trade restrictions.
     * @return {@code true} if changes were successfully applied to cache.
     */
    public boolean applyChanges(TradeRestrictionsChanges<CitiTradeRestriction> changes) {
       if (changes == null) {
           log.error("Unexpected [null] changes received.");
           return false;
       }

       // The snapshot is read once, and the compareAndSet below compares against this same
       // reference. If a put, clear or another applyChanges replaces it meanwhile, this batch is
       // dropped and false is returned.
       final Snapshot snapshot = activeSnapshot.get();
       if (snapshot.getRestrictions() == null) {
           // cache is not initialized or was cleared - changes are discarded
           return false;
       }
       Map<String, Set<CitiTradeRestriction>> snapshotEntries = snapshot.getRestrictions();
       final Map<String, Set<CitiTradeRestriction>> dirtyEntries = new HashMap<>();

        // Order matters: removals, then updates, then creations. A restriction both closed and
        // updated in one batch is removed first, so the update finds no id and is skipped. All
        // edits go to per-symbol copies in dirtyEntries, and the snapshot's own sets are never
        // touched.
        handleRemoved(snapshotEntries, dirtyEntries, changes.getClosedRestrictions());
        handleUpdated(snapshotEntries, dirtyEntries, changes.getUpdatedRestrictions());
        handleCreated(snapshotEntries, dirtyEntries, changes.getCreatedRestrictions());

        // once updates were processed - construct new map of all restrictions
        // the copy of original one is used here to avoid locks (snapshot dirty state can be changed regardless)
        final Map<String, Set<CitiTradeRestriction>> newSnapshotRestrictions =
            new HashMap<String, Set<CitiTradeRestriction>>(snapshotEntries);

        // Dirty sets replace whole per-symbol sets. A symbol whose restrictions were all removed
        // stays in the map with an empty set.
        for (Map.Entry<String, Set<CitiTradeRestriction>> dirtyEntry : dirtyEntries.entrySet()) {
            newSnapshotRestrictions.put(dirtyEntry.getKey(), dirtyEntry.getValue());
        }

        final Snapshot newSnapshot = new Snapshot(newSnapshotRestrictions);
        return activeSnapshot.compareAndSet(snapshot, newSnapshot);

    }

    private static void handleRemoved(Map<String, Set<CitiTradeRestriction>> snapshotEntries, Map<String, Set<CitiTradeRestriction>> dirtyEntries,
                                     Collection<CitiTradeRestriction> removedList) {
        for (CitiTradeRestriction removed : removedList) {
            final Set<CitiTradeRestriction> dirtied = getDirtied(dirtyEntries, snapshotEntries, removed.getSymbol());

            if (dirtied != null && !dirtied.isEmpty()) {
                for (Iterator<CitiTradeRestriction> it = dirtied.iterator(); it.hasNext();) {
                    CitiTradeRestriction restriction = it.next();

                    // Only the first restriction with a matching id is dropped for each closed
                    // entry.
                    if (restriction.getId() == removed.getId()) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    private static void handleUpdated(Map<String, Set<CitiTradeRestriction>> snapshotEntries, Map<String, Set<CitiTradeRestriction>> dirtyEntries,
                                      Collection<CitiTradeRestriction> updatedList) {
        for (CitiTradeRestriction updated : updatedList) {
            final Set<CitiTradeRestriction> dirtied = getDirtied(dirtyEntries, snapshotEntries, updated.getSymbol());

            // An update never adds a restriction. An unknown symbol, an empty set or a missing id
            // leaves it ignored.
            if (dirtied != null && !dirtied.isEmpty()) { // the inner check for empty restrictions is a safe way to check existing restriction and only then trigger it's update
                for (Iterator<CitiTradeRestriction> it = dirtied.iterator(); it.hasNext();) {
                    CitiTradeRestriction restriction = it.next();

                    if (restriction.getId() == updated.getId()) {
                        it.remove();
                        // Adding during iteration is allowed only because the loop breaks at once
                        // and the iterator is not used again.
                        dirtied.add(updated);
                        break;
                    }
                }
            }
        }
    }

    private static void handleCreated(Map<String, Set<CitiTradeRestriction>> snapshotEntries, Map<String, Set<CitiTradeRestriction>> dirty,
                                      Collection<CitiTradeRestriction> createdList) {
        for (CitiTradeRestriction created : createdList) {
            Set<CitiTradeRestriction> dirtied = getDirtied(dirty, snapshotEntries, created.getSymbol());

            // A symbol absent from both maps gets a new set, so creations always land.
            if (dirtied == null) {
                dirty.put(created.getSymbol(), (dirtied = new HashSet<>()));
            }

            dirtied.add(created);
        }
    }

    /**
     * Returns this batch's working set for the symbol. On first access it copies the snapshot's
     * set, so snapshots stay unchanged. Returns null when the symbol is in neither map.
     */
    private static Set<CitiTradeRestriction> getDirtied(Map<String, Set<CitiTradeRestriction>> dirtyEntries, Map<String, Set<CitiTradeRestriction>> snapshotEntries,
                                                        String symbol) {
        Set<CitiTradeRestriction> dirtied = dirtyEntries.get(symbol);

        if (dirtied == null) {
            final Set<CitiTradeRestriction> snapshotRestrictions = snapshotEntries.get(symbol);

            if (snapshotRestrictions != null) {
                dirtyEntries.put(symbol, (dirtied = new HashSet<>(snapshotRestrictions)));
            }
        }
        return dirtied;
    }

    /**
     * Immutable holder whose reference identity drives compareAndSet. A null map means the cache
     * is cleared.
     */
    private static class Snapshot {
        private final Map<String, Set<CitiTradeRestriction>> restrictions;
        
        public Snapshot(Map<String, Set<CitiTradeRestriction>> restrictions) {
            // Only the map is wrapped as unmodifiable. The sets inside it are shared as they are.
            this.restrictions = restrictions == null ? null :
                restrictions.isEmpty() ? Collections.<String, Set<CitiTradeRestriction>>emptyMap() :
                    Collections.unmodifiableMap(restrictions);
        }

        public Map<String, Set<CitiTradeRestriction>> getRestrictions() {
            return restrictions;
        }
    }
}
