/*
 * Callbacks for news feed configuration changes: source configurations, refresh interval, last
 * update times, hidden item counts and loaded icons. Every method does nothing by default, so
 * implementers override only what they need.
 */
package com.fenvetro.tos.ui.user.centrals.newsfeed;

import com.fenvetro.tos.newsfeed.sources.NewsFeedSourceConfiguration;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface NewsFeedConfigurationsListener {

    default void configurationsUpdated(Collection<NewsFeedSourceConfiguration> configurations) {
    }

    default void requestIntervalUpdated(long newRequestInterval) {
    }

    default void feedItemsRefreshed(@NotNull Map<Integer, Long> lastUpdateTimes) {
    }

    default void disabledItemsRefreshed(@NotNull Map<Integer, Integer> disabledItemsCount) {
    }

    default void iconLoaded(int sourceThumbnailId, @NotNull byte[] result) {
    }
}
