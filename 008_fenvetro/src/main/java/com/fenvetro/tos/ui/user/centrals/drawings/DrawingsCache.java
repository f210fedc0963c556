package com.fenvetro.tos.ui.user.centrals.drawings;

import com.fenvetro.tos.data.drawings.DrawingsBatch;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import static java.lang.System.currentTimeMillis;
import static java.util.Objects.requireNonNull;

/**
 * The drawings cache that stores the latest responses of model-related requests.
 */
public class DrawingsCache {
    /**
     * Time in milliseconds each entry is stored in this cache. Entry creation or access
     * refreshes the TTL and keeps the entry in the cache.
     */
    private static final long CACHE_ENTRY_TTL_MS = 30 * 60 * 1000; // 30 minutes
    /**
     * Symbol -> list of drawing set infos of this symbol.
     */
    private final Map<String, CacheEntry<Set<DrawingSetInfo>>> symbolCache = new HashMap<>();
    /**
     * Drawing set guid -> batch of all drawings of this drawing set.
     */
    private final Map<String, CacheEntry<DrawingsBatch>> drawingSetsCache = new HashMap<>();
    /**
     * The set of drawing ids -> batch with the respective drawings.
     */
    private final Map<Set<String>, CacheEntry<DrawingsBatch>> drawingsCache = new HashMap<>();
    /**
     * Contains guids of save drawings operations started by the current client.
     * A drawings change notification carrying one of these guids removes the guid
     * and leaves the cached entries intact.
     */
    private final Set<String> handledOperations = new HashSet<>();
    /**
     * Old entries are swept at most once per TTL, and only from computeCachedValue.
     */
    private long lastCleanTime = currentTimeMillis();

    private static Set<String> extractDrawingIds(DrawingsBatch drawingsBatch) {
        return extractDrawingIds(drawingsBatch.getDrawings());
    }

    private static Set<String> extractDrawingIds(Map<IndicatorId, Set<DrawingModel>> drawings) {
        return drawings.values().stream()
            .flatMap(Collection::stream)
            .map(DrawingModel::getGuid)
            .collect(Collectors.toSet());
    }

    public CompletionStage<Set<DrawingSetInfo>> computeDrawingSetsInfo(String symbol,
        Supplier<CompletionStage<Set<DrawingSetInfo>>> drawingSetsInfoSupplier)
    {
        return computeCachedValue(symbolCache, symbol, drawingSetsInfoSupplier);
    }

    public CompletionStage<DrawingsBatch> computeAllDrawings(String drawingSetGuid,
        Supplier<CompletionStage<DrawingsBatch>> drawingSetSupplier)
    {
        return computeCachedValue(drawingSetsCache, drawingSetGuid, drawingSetSupplier);
    }

    public CompletionStage<DrawingsBatch> computeDrawings(Set<String> drawingIds,
        Supplier<CompletionStage<DrawingsBatch>> drawingsSupplier)
    {
        return computeCachedValue(drawingsCache, drawingIds, drawingsSupplier);
    }

    public void putDrawingsSaveOperation(String operationGuid, String drawingSetGuid, DrawingsBatch drawingsBatch) {
        Set<String> drawingIds = extractDrawingIds(drawingsBatch);
        // Drops the drawing set batch and every cached batch that shares a drawing with this save.
        // Then the saved batch is cached under its exact id set.
        removeDrawingsEntries(drawingSetGuid, drawingIds);
        drawingsCache.put(drawingIds, new CacheEntry<>(drawingsBatch));
        // Recorded so that the change notification echoing this save is consumed instead of wiping
        // the entry just stored.
        handledOperations.add(operationGuid);
    }

    public void removeDrawingsSaveOperation(String operationGuid, DrawingsBatch drawingsBatch) {
        handledOperations.remove(operationGuid);
        // Undoes putDrawingsSaveOperation: forgets the guid and drops the entry keyed by this
        // batch's id set.
        drawingsCache.remove(extractDrawingIds(drawingsBatch));
    }

    public void drawingSetInfoChanged(String symbol) {
        symbolCache.remove(symbol);
    }

    public void drawingSetInfoChanged() {
        symbolCache.clear();
    }

    public void drawingsChanged(String drawingSetId, Set<String> drawingIds, String operationId) {
        // Each own operation guid is consumed once; a second notification with the same guid
        // invalidates as usual.
        if (handledOperations.contains(operationId)) {
            handledOperations.remove(operationId);
            return;
        }
        removeDrawingsEntries(drawingSetId, drawingIds);
    }

    public void drawingsChanged(String drawingSetId, Map<IndicatorId, Set<DrawingModel>> drawings) {
        // Notifications without an operation guid always invalidate.
        removeDrawingsEntries(drawingSetId, extractDrawingIds(drawings));
    }

    public void clear() {
        removeAllEntries();
        handledOperations.clear();
    }

    /**
     * Performs lazy initialization of cached value if it is absent and updates entry access time.
     *
     * @param cache the cache which value is being computed
     * @param key the key which value is being computed
     * @param valueSupplier the callback for value evaluation in case of absence in cache
     * @param <K> the cache key type
     * @param <V> the cached value type
     */
    private <K, V> CompletionStage<V> computeCachedValue(Map<K, CacheEntry<V>> cache, K key,
        Supplier<CompletionStage<V>> valueSupplier)
    {
        // The stage itself is cached, so callers during a pending request share one supplier call.
        // A stage that completed exceptionally is replaced by a new supplier call on the next lookup.
        CacheEntry<V> cacheEntry = cache.computeIfAbsent(key, k -> new CacheEntry<>(valueSupplier.get()));
        if (cacheEntry.isFailed()) {
            cacheEntry = new CacheEntry<>(valueSupplier.get());
            cache.put(key, cacheEntry);
        }
        cacheEntry.touch();

        // With a TTL of 30 * 60 * 1000 = 1,800,000 ms, a sweep runs on the first lookup more than
        // 30 minutes after the previous sweep or clear.
        if (currentTimeMillis() > lastCleanTime + CACHE_ENTRY_TTL_MS) {
            removeOldEntries();
        }

        return cacheEntry.getResponse();
    }

    private void removeDrawingsEntries(String drawingSetGuid, Set<String> drawingGuids) {
        // The whole drawing set batch is dropped regardless of which drawings changed.
        drawingSetsCache.remove(drawingSetGuid);
        for (String drawingGuid : drawingGuids) {
            // Any cached batch whose key contains a changed drawing is dropped. For example, the
            // key {a, b} goes when b changes.
            drawingsCache.keySet().removeIf(keys -> keys.contains(drawingGuid));
        }
    }

    private void removeOldEntries() {
        lastCleanTime = currentTimeMillis();
        symbolCache.values().removeIf(CacheEntry::isOld);
        drawingSetsCache.values().removeIf(CacheEntry::isOld);
        drawingsCache.values().removeIf(CacheEntry::isOld);
    }

    private void removeAllEntries() {
        // Restarts the sweep interval, since nothing is left to expire.
        lastCleanTime = currentTimeMillis();
        symbolCache.clear();
        drawingSetsCache.clear();
        drawingsCache.clear();
    }

    /**
     * A structure that allows us storing cached values with the respective time of the last access.
     *
     * @param <T> cached value type
     */
    private static class CacheEntry<T> {
        @NotNull
        private final CompletionStage<T> response;
        private long accessTime;
        private volatile boolean failed;

        public CacheEntry(@NotNull T response) {
            // Wraps an already known value as a completed stage.
            this(CompletableFuture.completedFuture(response));
        }

        public CacheEntry(@NotNull CompletionStage<T> response) {
            this.response = requireNonNull(response);
            this.accessTime = currentTimeMillis();
            response.whenComplete((value, error) -> failed = error != null);
        }

        private boolean isFailed() {
            return failed;
        }

        /**
         * Determines if this entry is too old and should not be used.
         *
         * @return {@code true} if this entry is too old
         */
        public boolean isOld() {
            // Strict comparison: an entry touched at time t becomes old only after t + 1,800,000
            // ms.
            return accessTime + CACHE_ENTRY_TTL_MS < currentTimeMillis();
        }

        /**
         * Updates last access time of this entry.
         */
        public void touch() {
            accessTime = currentTimeMillis();
        }

        @NotNull
        public CompletionStage<T> getResponse() {
            return response;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheEntry<?> that = (CacheEntry<?>) o;

            if (accessTime != that.accessTime) return false;
            return response.equals(that.response);
        }

        @Override
        public int hashCode() {
            int result = (int) (accessTime ^ (accessTime >>> 32));
            result = 31 * result + response.hashCode();
            return result;
        }
    }
}
