/*
 * Stores options history entries per symbol in a time-ordered map of lists. Entries that share a
 * time stay together, and reading them back gives ascending time order.
 */
package com.fenvetro.tos.ui.user.acttrader.ots;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The <b>OptionsTSHistoryCache</b> caches options history data per symbol, grouped by time.
 */
public class OptionsTSHistoryCache {
    // Symbol to time-sorted data map
    private final Map<String, SortedMap<Long, List<OptionsTSHistoryData>>> cacheData = new HashMap<>();

    public Set<String> getSymbolSet() {
        // A copy is returned, so the caller cannot change the set of cached symbols through it.
        return new HashSet<>(cacheData.keySet());
    }

    public void clearSymbolCache(String symbol) {
        cacheData.remove(symbol);
    }

    /**
     * Returns the live map, or null if the symbol was never added or read.
     */
    public SortedMap<Long, List<OptionsTSHistoryData>> getCachedData(String symbol) {
        return cacheData.get(symbol);
    }

    public List<OptionsTSHistoryData> getCurrentData(String symbol) {
        List<OptionsTSHistoryData> result = new LinkedList<>();
        // Reading an unknown symbol creates an empty entry for it. Example: entries added at time
        // 200 and then at time 100 come back with the 100 group first.
        cacheData.computeIfAbsent(symbol, k -> new TreeMap<>()).values().forEach(result::addAll);
        return result;
    }

    public void add(String key, List<OptionsTSHistoryData> value) {
        SortedMap<Long, List<OptionsTSHistoryData>> cache = cacheData.computeIfAbsent(key, k -> new TreeMap<>());
        for (OptionsTSHistoryData data : value) {
            // Entries with the same time are appended in arrival order.
            cache.computeIfAbsent(data.getTime(), v -> new ArrayList<>()).add(data);
        }
    }
}
