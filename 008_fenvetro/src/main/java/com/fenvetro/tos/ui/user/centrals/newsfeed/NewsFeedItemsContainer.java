/*
 * Keeps news feed items in lists ordered by the comparator given at construction: one list for all
 * items and one per feed type. processNewsFeedItems removes invalid items by key and skips
 * homescreen events whose id is not allowed. It splits the rest into new and changed for the
 * returned NewsFeedUpdate before recording their keys as ever loaded, so that order decides what
 * counts as new. An item the comparator finds equal to one already listed replaces it rather than
 * being added twice.
 */
package com.fenvetro.tos.ui.user.centrals.newsfeed;

import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.data.newsfeed.items.EventNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.newsfeed.NewsFeedCollectionsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class NewsFeedItemsContainer {

    /**
     * 7 * 24 * 3600 * 1000 = 604,800,000 milliseconds.
     */
    private static final long EVENTS_HISTORY_OFFSET = 7 * 24 * 3600 * 1000L; // 1 week

    private final Comparator<NewsFeedItem> comparator;
    /**
     * The cut-off for both checks: items after it can be new, and items more than a week before it
     * are invalid.
     */
    private final long initialServerTime;
    /**
     * Holds the keys of every item ever passed in, even invalid ones; it is never cleared.
     */
    private final Set<NewsFeedItem.Key> everLoadedItemKeysSet;
    private final List<NewsFeedItem> allItemsList;
    private final EnumMap<NewsFeedType, List<NewsFeedItem>> itemListsMapByType;

    public NewsFeedItemsContainer(Comparator<NewsFeedItem> comparator, long initialServerTime) {
        this.comparator = comparator;
        this.initialServerTime = initialServerTime;
        everLoadedItemKeysSet = new HashSet<>();
        allItemsList = new ArrayList<>();
        itemListsMapByType = new EnumMap<>(NewsFeedType.class);
    }

    public NewsFeedUpdate processNewsFeedItems(Collection<NewsFeedItem> updatedItems,  Set<Integer> eventIds) {
        Collection<NewsFeedItem> itemsToRemove = updatedItems.stream()
                .filter(this::isInvalidItem)
                .collect(Collectors.toList());
        removeNewsFeedItems(itemsToRemove);

        Collection<NewsFeedItem> actualUpdatedItems = new ArrayList<>(updatedItems);
        actualUpdatedItems.removeAll(itemsToRemove);
        // Disallowed homescreen events are only kept out of this batch; copies already in the
        // lists stay until retainNewsFeedItemsBySource runs.
        actualUpdatedItems.removeIf(item -> NewsFeedItemsContainer.isUnauthorizedHomescreenEvent(item, eventIds));

        // This must run before the keys are recorded below; otherwise every item would already be
        // ever loaded and count as changed.
        NewsFeedUpdate newsFeedUpdate = createNewsFeedUpdate(actualUpdatedItems);
        // put all updated items' keys to 'everLoaded' set
        updatedItems.forEach(item -> everLoadedItemKeysSet.add(item.getKey()));
        // sort and add all non-removed items to allItemsList
        actualUpdatedItems.forEach(item -> addToSortedList(allItemsList, item));
        addToItemListsMapByType(actualUpdatedItems);

        return newsFeedUpdate;
    }

    private void addToItemListsMapByType(Collection<NewsFeedItem> actualUpdatedItems) {
        Map<NewsFeedType, List<NewsFeedItem>> itemsTypeMap = actualUpdatedItems.stream()
                .collect(Collectors.groupingBy(NewsFeedItem::getType));

        // Walking all types creates a typed list only for types that have items in this batch.
        for (NewsFeedType type : NewsFeedType.values()) {
            Collection<NewsFeedItem> actualItemsByType = itemsTypeMap.get(type);
            if (actualItemsByType != null && !actualItemsByType.isEmpty()) {
                List<NewsFeedItem> itemsListByType = itemListsMapByType.computeIfAbsent(type, newType -> new ArrayList<>());
                actualItemsByType.forEach(item -> addToSortedList(itemsListByType, item));
            }
        }
    }

    private NewsFeedUpdate createNewsFeedUpdate(Collection<NewsFeedItem> updatedItems) {
        Map<Boolean, List<NewsFeedItem>> newOrChangedItemsMap = updatedItems.stream()
                .collect(Collectors.partitioningBy(this::isNewItem));

        return new NewsFeedUpdate(updatedItems,
                newOrChangedItemsMap.get(true),
                newOrChangedItemsMap.get(false));
    }

    // if item has later timestamp than initialTimestamp and is not everLoaded
    private boolean isNewItem(NewsFeedItem item) {
        // With initialServerTime 1000, an unseen item stamped 1500 is new. The same key arriving
        // again is changed, and an item stamped 900 is changed even on first arrival.
        return item.getTimestamp() > initialServerTime && !everLoadedItemKeysSet.contains(item.getKey());
    }

    // if item is marked as removed from source,
    // or is disabled,
    // or its timestamp is more than EVENTS_HISTORY_OFFSET before initialServerTime
    private boolean isInvalidItem(NewsFeedItem item) {
        NewsFeedItem.Status status = item.getStatus();
        // With initialServerTime 1,000,000,000 the cut-off is 395,200,000; any item stamped
        // earlier is removed.
        return status == NewsFeedItem.Status.MISSING_FROM_SOURCE ||
                status == NewsFeedItem.Status.POST_DISABLED ||
                item.getTimestamp() < initialServerTime - EVENTS_HISTORY_OFFSET;
    }

    public void removeNewsFeedItems(Collection<NewsFeedItem> newsItemsToRemove) {
        // Removal is by key and covers the full list and every typed list.
        NewsFeedCollectionsUtil.removeAllByKey(allItemsList, newsItemsToRemove);
        itemListsMapByType.values()
                .forEach(typedKeyList -> NewsFeedCollectionsUtil.removeAllByKey(typedKeyList, newsItemsToRemove));
    }

    public void retainNewsFeedItemsBySource(Set<Integer> sources, Set<Integer> eventIds) {
        retainNewsFeedItemsBySource(allItemsList, sources, eventIds);
        itemListsMapByType.values()
                .forEach(keyList -> retainNewsFeedItemsBySource(keyList, sources, eventIds));
    }

    private static void retainNewsFeedItemsBySource(Collection<NewsFeedItem> items, Collection<Integer> sources, Set<Integer> eventIds) {
        // Items from sources not in the set are dropped first, then disallowed homescreen events.
        items.removeIf(item -> !isSourceValid(item, sources));
        items.removeIf(item -> NewsFeedItemsContainer.isUnauthorizedHomescreenEvent(item, eventIds));
    }

    private static boolean isUnauthorizedHomescreenEvent(NewsFeedItem item, Set<Integer> eventIds) {
        if (item instanceof EventNewsFeedItem) {
            EventNewsFeedItem eventItem = (EventNewsFeedItem) item;
            if (eventItem.isHomescreenEvent()) {
                // Filter out if not found in eventIds.
                return !eventIds.contains(eventItem.getHomescreenEventId());
            }
        }
        return false;
    }
    private static boolean isSourceValid(NewsFeedItem item, Collection<Integer> sources) {
        int sourceId = item.getSourceId();
        // Source ids of 0 or below are always kept, whatever the set holds.
        return sourceId <= 0 || sources.contains(sourceId);
    }

    public List<NewsFeedItem> getNews() {
        // Returns a copy so callers cannot change the internal order.
        return new ArrayList<>(allItemsList);
    }

    public List<NewsFeedItem> getNews(NewsFeedType type) {
        // A null type gives every item; a type with no list gives an empty list.
        if (type == null) return getNews();
        List<NewsFeedItem> typedList = itemListsMapByType.get(type);
        return typedList != null ? new ArrayList<>(typedList) : Collections.emptyList();
    }

    private void addToSortedList(List<NewsFeedItem> sortedList, NewsFeedItem item) {
        // binarySearch needs the list sorted by the same comparator, which every insertion here
        // keeps.
        int index = Collections.binarySearch(sortedList, item, comparator);
        if (index >= 0) {
            sortedList.set(index, item);
        } else {
            // A miss returns -(insertion point) - 1. A result of -3 inserts at index 2.
            sortedList.add(-index - 1, item);
        }
    }
}
