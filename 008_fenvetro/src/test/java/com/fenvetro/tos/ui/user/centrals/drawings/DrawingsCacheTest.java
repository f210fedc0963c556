/*
 * Checks that a failed load of drawing sets for a symbol is not kept. After the first supplier's
 * future fails, a second request for IBM must return the second supplier's stage, the very same
 * object.
 */
package com.fenvetro.tos.ui.user.centrals.drawings;

import com.fenvetro.toschart.drawings.model.DrawingSetInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;

class DrawingsCacheTest {

    @Test
    void loadIsRequestedAgainAfterItFailed() {
        DrawingsCache cache = new DrawingsCache();
        CompletableFuture<Set<DrawingSetInfo>> failed = new CompletableFuture<>();
        failed.completeExceptionally(new IOException("connection reset"));
        cache.computeDrawingSetsInfo("IBM", () -> failed);

        CompletionStage<Set<DrawingSetInfo>> loaded = CompletableFuture.completedFuture(Collections.emptySet());
        assertSame(loaded, cache.computeDrawingSetsInfo("IBM", () -> loaded));
    }
}
