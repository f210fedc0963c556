/*
 * Callback contract for BookMap lifecycle events: the initialization outcome, retrieval of the
 * demo symbol list, token updates, subscription results and overall status changes. Each event has
 * its own method. The boolean in initializationFailed and the message in subscriptionFailed carry
 * the failure detail.
 */
package com.fenvetro.tos.ui.user.centrals.bookmap;

import com.fenvetro.tos.bookmap.BookMapDemoSymbolsResponse;
import com.fenvetro.tos.bookmap.BookMapDxFeedToken;
import com.fenvetro.tos.bookmap.BookMapInitResponse;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapStatus;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * {@link BookMapListener} is notified about BookMap updates.
 */
@NonNls
public interface BookMapListener {
    void initialized(@NotNull BookMapInitResponse initResponse);

    void initializationFailed(boolean eod);

    void demoSymbolsRetrieved(@NotNull BookMapDemoSymbolsResponse response);

    void tokenUpdated(@NotNull BookMapDxFeedToken dxFeedToken);

    void subscriptionSucceeded();

    void subscriptionFailed(@NotNull String msg);

    void subscriptionChanged();

    void statusChanged(@NotNull BookMapStatus status);
}
