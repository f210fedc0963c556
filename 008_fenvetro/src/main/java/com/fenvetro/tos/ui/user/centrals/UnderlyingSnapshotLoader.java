/*
 * Fetches underlying snapshots by symbol and time through server requests. makeRequest first
 * checks a size-limited cache, then a map of requests still in flight, and only then sends a new
 * request. Each new request is tracked until it completes and its result is then cached. Neither
 * map is synchronized.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.quotes.cache.HistoricalQuoteKey;
import com.fenvetro.tos.util.BoundedLinkedHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

public class UnderlyingSnapshotLoader {

    public static final int SNAPSHOT_CACHE_SIZE = 128;

    private final ContextDescriptor cd;
    private final Map<HistoricalQuoteKey, CompletionStage<UnderlyingSnapshot>> requestsInProgress = new HashMap<>();
    private final Map<HistoricalQuoteKey, UnderlyingSnapshot> snapshotCache = new BoundedLinkedHashMap<>(SNAPSHOT_CACHE_SIZE);

    public UnderlyingSnapshotLoader(ContextDescriptor cd) {
        this.cd = cd;
    }

    public CompletableFuture<UnderlyingSnapshot> makeRequest(String requestSymbol, long time) {
        return makeRequest(new HistoricalQuoteKey(requestSymbol, time));
    }

    public CompletableFuture<UnderlyingSnapshot> makeRequest(HistoricalQuoteKey key) {

        UnderlyingSnapshot cachedSnapshot = snapshotCache.get(key);
        // A cache hit returns an already-completed future, and no request is sent.
        if (cachedSnapshot != null) {
            CompletableFuture<UnderlyingSnapshot> future = new CompletableFuture<>();
            future.complete(cachedSnapshot);
            return future;
        }

        CompletionStage<UnderlyingSnapshot> request = requestsInProgress.get(key);
        // A second caller for a key that is still pending gets that same pending future, so one
        // server call serves both callers.
        if (request != null) {
            return request.toCompletableFuture();
        }

        CompletableFuture<UnderlyingSnapshot> future = new Request(this, cd, ExternalServicesDescriptor.GET_SNAPSHOT_BY_SYMBOL_AND_DATE, key.getSymbol(), key.getTime()).toCompletableFuture();
        requestsInProgress.put(key, future);
        // This runs on success and on failure alike. The key leaves the in-flight map, and the
        // callback's snapshot argument goes into the cache.
        future.whenComplete((snapshot, throwable) -> {
            requestsInProgress.remove(key);
            snapshotCache.put(key, snapshot);
        });

        return future.toCompletableFuture();
    }
}
