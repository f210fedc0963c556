/*
 * Keeps shared configuration items grouped by lineage id, with each lineage holding its items
 * newest first by timestamp and deduplicated by item id. All access to the map goes through one
 * fair read-write lock: additions, removals and clear take the write lock, and queries take the
 * read lock. Queries return copies of the lists and keepers so callers can iterate without holding
 * the lock, though the items themselves are the same objects. Lookups by link scan every item of
 * every lineage.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

public class SharedConfigLineageLibrary {

    /**
     * Maps a lineage id to its keeper; the first item of a lineage creates the keeper, and the
     * entry stays even after all its items are removed.
     */
    private final Map<String, LineageKeeper> allLineages = new HashMap<>();

    /**
     * Fair mode grants the lock to the longest-waiting thread, so a steady stream of readers
     * cannot hold off a writer indefinitely.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock(true);

    /**
     * A single insert re-sorts its lineage right away; an item whose id is already present is
     * ignored.
     */
    public void addItem(SharedConfigItem item) {
        lock.writeLock().lock();
        try {
            if (allLineages.containsKey(item.getLineageId())) {
                allLineages.get(item.getLineageId()).addItem(item);
            } else {
                allLineages.put(item.getLineageId(), new LineageKeeper(item));
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * True only if the lineage has at least two items; an unknown lineage gives false.
     */
    boolean configHasVersions(SharedConfigItem item) {
        lock.readLock().lock();
        try {
            if (!allLineages.containsKey(item.getLineageId())) {
                return false;
            } else {
                return allLineages.get(item.getLineageId()).orderedItemList.size() > 1;
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    boolean libraryHasLink(String itemLink) {
        lock.readLock().lock();
        try {
            for (LineageKeeper keep : allLineages.values()) {
                if (keep.hasLink(itemLink)) {
                    return true;
                }
            }

            return false;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void removeItem(SharedConfigItem item) {
        lock.writeLock().lock();
        try {
            if (allLineages.containsKey(item.getLineageId())) {
                allLineages.get(item.getLineageId()).remove(item);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Bulk path: items are appended unsorted, and then every lineage is sorted once, including
     * lineages this batch did not touch. All of this happens under one write lock, so readers
     * never see a half-sorted list.
     */
    public void addAllItems(Collection<SharedConfigItem> items) {
        lock.writeLock().lock();
        try {
            items.forEach(item -> {
                if (allLineages.containsKey(item.getLineageId())) {
                    allLineages.get(item.getLineageId()).addUnsorted(item);
                } else {
                    allLineages.put(item.getLineageId(), new LineageKeeper(item));
                }
            });

            allLineages.values().forEach(LineageKeeper::sort);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Copies each keeper, so later changes to the library do not alter the returned lists or id
     * sets.
     */
    public List<LineageKeeper> getAllLineages() {
        lock.readLock().lock();
        try {
            return allLineages.values().stream().map(LineageKeeper::new).collect(Collectors.toList());
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns a new list, newest first; an unknown lineage gives an empty list, never null.
     */
    public List<SharedConfigItem> getAllItemsForLineage(SharedConfigItem item) {
        lock.readLock().lock();
        try {
            LineageKeeper keep = allLineages.get(item.getLineageId());
            if (keep != null) {
                return new ArrayList<>(keep.orderedItemList);
            } else {
                return new ArrayList<>();
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public void clear() {
        lock.writeLock().lock();
        try {
            allLineages.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Finds the first lineage that holds an item with this link and pairs that item with the
     * lineage's newest item. Because HashMap iteration order is not fixed, which lineage is found
     * first is not fixed either when several share the link. Returns null when no item matches.
     */
    public Pair<SharedConfigItem, SharedConfigItem> getConfigItemAndLatestConfigItemForLink(String link) {
        lock.readLock().lock();
        try {
            SharedConfigItem baseItem = null;
            SharedConfigItem lineageHead = null;

            for (LineageKeeper keep : allLineages.values()) {
                SharedConfigItem item = keep.fetchByLink(link);

                if (item != null) {
                    baseItem = item;
                    lineageHead = keep.getLatest();
                    break;
                }
            }

            if (baseItem != null) {
                return new Pair<>(baseItem, lineageHead);
            } else {
                return null;
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Holds one lineage: orderedItemList is sorted by descending timestamp after addItem or
     * sort(), and itemIds mirrors its ids for constant-time duplicate checks.
     */
    public static class LineageKeeper {
        public List<SharedConfigItem> orderedItemList;

        public Set<Long> itemIds;

        public LineageKeeper(SharedConfigItem item) {
            orderedItemList = new ArrayList<>();
            orderedItemList.add(item);

            itemIds = new HashSet<>();
            itemIds.add(item.getId());
        }

        public boolean hasLink(String link) {
            for (SharedConfigItem sharedConfigItem : orderedItemList) {
                if (sharedConfigItem.getLink().equals(link)) {
                    return true;
                }
            }
            return false;
        }

        public SharedConfigItem fetchByLink(String link) {
            for (SharedConfigItem sharedConfigItem : orderedItemList) {
                if (sharedConfigItem.getLink().equals(link)) {
                    return sharedConfigItem;
                }
            }
            return null;
        }

        /**
         * Copies the list and the id set but not the items they refer to.
         */
        public LineageKeeper(LineageKeeper that) {
            orderedItemList = new ArrayList<>(that.orderedItemList);
            itemIds = new HashSet<>(that.itemIds);
        }

        public List<SharedConfigItem> getLineageList() {
            return new ArrayList<>(orderedItemList);
        }

        /**
         * Requires a non-empty list, since List.get(0) throws on an empty one.
         */
        public SharedConfigItem getLatest() {
            //Items in the list are ordered by descending timestamps (the latest being first)
            return orderedItemList.get(0);
        }

        //Adds without sorting; the caller is expected to call sort() afterwards
        public void addUnsorted(SharedConfigItem item) {
            if (itemIds.contains(item.getId())) {
                return;
            }

            orderedItemList.add(item);
            itemIds.add(item.getId());
        }

        public void addItem(SharedConfigItem item) {
            if (itemIds.contains(item.getId())) {
                return;
            }

            orderedItemList.add(item);
            itemIds.add(item.getId());
            sort();
        }

        //Maintaining order
        public void sort() {
            orderedItemList.sort(Comparator.comparing(SharedConfigItem::getTimestamp).reversed());
        }

        /**
         * An unknown id is ignored; removing from the list keeps the remaining order, so no
         * re-sort is needed.
         */
        public void remove(SharedConfigItem item) {
            if (!itemIds.contains(item.getId())) {
                return;
            }

            itemIds.remove(item.getId());
            orderedItemList.remove(item);
        }
    }
}
