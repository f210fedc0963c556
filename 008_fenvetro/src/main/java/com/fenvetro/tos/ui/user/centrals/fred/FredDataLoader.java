/*
 * Asynchronous loading of one FRED category by id or instrument by symbol, each delivered through
 * a future.
 */
package com.fenvetro.tos.ui.user.centrals.fred;

import com.fenvetro.tos.data.fred.FredCategory;
import com.fenvetro.tos.data.fred.FredInstrument;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public interface FredDataLoader {
    CompletableFuture<FredCategory> loadCategory(int categoryId);

    CompletableFuture<FredInstrument> loadInstrument(@NotNull String symbol);
}
