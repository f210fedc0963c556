package com.fenvetro.tos.newsfeed;

import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public class NewsFeedCollectionsUtil {

    private NewsFeedCollectionsUtil() {
    }

    /**
     * Remove all elements from {@code first} collection that have same key with items from {@code second} collection
     */
    public static <T extends NewsFeedItem> void removeAllByKey(Collection<T> first, Collection<T> second) {
        // Keys are collected into a set first, so each element of first costs one hash lookup on
        // NewsFeedItem.Key instead of a scan of second.
        Set<NewsFeedItem.Key> secondKeys = keys(second);
        first.removeIf(it -> secondKeys.contains(it.getKey()));
    }

    /**
     * Remove all elements from {@code collection} that have same key with elements of {@code items}.
     * After add all elements of {@code items} into {@code collection}
     */
    public static <T extends NewsFeedItem> void updateByKey(Collection<T> collection, Collection<T> items) {
        // Removal must run before addAll. In reverse order the new items would be removed too.
        // Example: collection [A1] updated with [A2] of the same key gives [A2].
        removeAllByKey(collection, items);
        collection.addAll(items);
    }

    /**
     * Remove all elements from first collection that have no item with same key in {@code second} collection
     */
    public static void retainAllByKey(Collection<NewsFeedItem> first, Collection<NewsFeedItem> second) {
        Set<NewsFeedItem.Key> secondKeys = keys(second);
        // An empty second collection removes every element of first.
        first.removeIf(it -> !secondKeys.contains(it.getKey()));
    }

    private static <T extends NewsFeedItem> Set<NewsFeedItem.Key> keys(Collection<T> collection) {
        return collection.stream().map(NewsFeedItem::getKey).collect(Collectors.toSet());
    }
}
