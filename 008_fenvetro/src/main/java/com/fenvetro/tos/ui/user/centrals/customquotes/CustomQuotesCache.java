package com.fenvetro.tos.ui.user.centrals.customquotes;

import com.fenvetro.tos.data.CustomQuote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This cache handles stored data related to the custom quote entities.
 * Elements are filtered by index and received action data is stored in cache if and only if
 * version of element is greater than already present one.
 */
class CustomQuotesCache {

    /**
     * Holds at most one quote per index; the kept one has the highest version seen.
     */
    private final Map<Integer, CustomQuote> quotesByIndex;
    /**
     * Incremented on every real change, so two equal reads mean no change in between.
     */
    private long cacheVersion;

    public CustomQuotesCache() {
        this.quotesByIndex = new HashMap<>();
    }

    @Nullable CustomQuote get(int index) {
        return quotesByIndex.get(index);
    }

    @NotNull Collection<CustomQuote> getAll() {
        // Returns a new list, so callers can iterate it while the cache changes.
        return new ArrayList<>(quotesByIndex.values());
    }

    @NotNull Map<Integer, CustomQuote> getQuotes() {
        // Returns a copy; changes to the returned map do not reach the cache.
        return new HashMap<>(quotesByIndex);
    }

    /**
     * Saves received custom quote into cache if and only if
     * there is no element with the same index or its version is less than the received one.
     *
     * @param customQuote received custom quote
     * @throws NullPointerException if customQuote is {@code null}
     * @see #isAwareOf(int, int)
     */
    void putIfNotStale(@NotNull CustomQuote customQuote) {
        Objects.requireNonNull(customQuote, "customQuote");

        CustomQuote quote = quotesByIndex.get(customQuote.getIndex());
        // A quote with an equal version does not replace the cached one, and the cache version
        // stays the same.
        if (quote == null || quote.getVersion() < customQuote.getVersion()) {
            quotesByIndex.put(customQuote.getIndex(), customQuote);
            cacheVersion++;
        }
    }

    /**
     * Checks whether cache contains the specified or a newer version for the specified index or not.
     *
     * @param index   the index of the custom quote to check
     * @param version the version of the custom quote to check
     * @return {@code true} if element with specified index and at least the specified version exists in the cache,
     *         {@code false} otherwise
     */
    boolean isAwareOf(int index, int version) {
        CustomQuote quote = quotesByIndex.get(index);
        // An absent index is never known. If version 5 is cached, asking for 4 or 5 gives true and
        // asking for 6 gives false.
        return quote != null && quote.getVersion() >= version;
    }

    /**
     * Removes all custom quotes from cache that are not listed in specified {@code indexes} list.
     *
     * @param indexes reference indexes
     * @return {@code true} if cache changed as a result of the call, {@code false} otherwise
     * @throws NullPointerException if indexes is {@code null}
     */
    boolean retainAll(@NotNull List<Integer> indexes) {
        Objects.requireNonNull(indexes, "indexes");

        // Removing through the key set drops the mapped quotes too; an empty list clears the
        // cache.
        boolean retained = quotesByIndex.keySet().retainAll(indexes);
        if (retained) {
            cacheVersion++;
        }

        return retained;
    }

    /**
     * Returns the current cache version value.
     * The value may be used for example to check whether cache's content has been changed or not
     *
     * @return cache version
     */
    long getVersion() {
        return cacheVersion;
    }
}
