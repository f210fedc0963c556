/*
 * Gives UI code access to news feed source configuration held by a central and copes with the case
 * where no central is bound. In that case reads return empty collections, an empty Optional or
 * null, and most asynchronous operations return an already failed future. Calls that return
 * nothing simply do nothing. The central reports changes through the callback methods, which
 * forward them to the single listener if one is set. Setting a listener immediately replays
 * whatever data is already available, so a late subscriber starts from the current state.
 */
package com.fenvetro.tos.ui.user.centrals.newsfeed;

import com.fenvetro.tos.newsfeed.NewsFeedConfigurationDelta;
import com.fenvetro.tos.newsfeed.NewsFeedConfigurationUpdateResult;
import com.fenvetro.tos.newsfeed.UrlValidationInfo;
import com.fenvetro.tos.newsfeed.sources.NewsFeedSourceConfiguration;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.util.FailedCompletableFuture;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see NewsFeedConfigurationsListener
 */
public class NewsFeedConfigurationsAgent extends BaseAgent<NewsFeedConfigurationsCentral> {
    private NewsFeedConfigurationsListener listener;

    public NewsFeedConfigurationsAgent(ContextDescriptor cd) {
        super(cd, NewsFeedConfigurationsCentral.KEY);
    }

    public void setListener(NewsFeedConfigurationsListener listener) {
        this.listener = listener;
        // The replay happens on assignment; passing null clears the listener and replays nothing.
        notifyInitialData(listener);
    }

    @NotNull
    public Collection<NewsFeedSourceConfiguration> getConfigurations() {
        return central != null ? central.getConfigurations() : Collections.emptyList();
    }

    public Optional<Long> getNewsFeedRequestInterval() {
        // Empty when there is no central, and also when getRequestInterval returns null, because
        // map turns null into empty.
        return Optional.ofNullable(central)
            .map(NewsFeedConfigurationsCentral::getRequestInterval);
    }

    @NotNull
    public Map<Integer, Long> getLastFeedUpdateTimes() {
        return central != null ? central.getLastFeedUpdateTimes() : Collections.emptyMap();
    }

    @NotNull
    public Map<Integer, Integer> getDisabledFeedItemsCounts() {
        return central != null ? central.getDisabledFeedItemsCounts() : Collections.emptyMap();
    }

    @Nullable
    public byte[] getIcon(int thumbnailId) {
        // Null means either that no central is bound or whatever null the central returns; callers
        // cannot tell which.
        return central != null ? central.getIcon(thumbnailId) : null;
    }

    public void saveIconLocally(int thumbnailId, byte[] icon) {
        if (central != null) {
            central.saveIconLocally(thumbnailId, icon);
        }
    }

    /**
     * Issues three separate requests to the central: configurations, last update times and
     * disabled item counts.
     */
    public void requestConfigurations() {
        if (central != null) {
            central.requestConfigurations();
            central.requestLastFeedsUpdateTime();
            central.requestDisabledFeedItemsCounts();
        }
    }

    public CompletionStage<byte[]> requestIcon(int thumbnailId) {
        // Unlike the other asynchronous calls, a missing central gives a future completed with
        // null rather than a failed one, so callers must handle a null icon.
        return central != null ? central.requestIcon(thumbnailId) : CompletableFuture.completedFuture(null);
    }

    public CompletionStage<UrlValidationInfo> validateUrl(String url) {
        if (central == null) {
            return createExceptionFuture();
        }
        return central.validateUrl(url);
    }

    public void forceRefreshAllFeedItems() {
        if (central != null) {
            central.forceRefreshAllFeedItems();
        }
    }

    public void forceRefreshFeedItems(int feedSourceId) {
        if (central != null) {
            // Wraps the single id in a one-element set to reuse the bulk refresh path.
            central.forceRefreshFeedItems(Collections.singleton(feedSourceId));
        }
    }

    public CompletionStage<Void> updateRequestInterval(long newRequestInterval) {
        if (central == null) {
            return createExceptionFuture();
        }
        return central.updateRequestInterval(newRequestInterval);
    }

    public CompletionStage<NewsFeedConfigurationUpdateResult> updateSources(NewsFeedConfigurationDelta update) {
        if (central == null) {
            return createExceptionFuture();
        }
        return central.updateSources(update);
    }

    /**
     * Package-private, so only code in this package can push configuration changes.
     */
    void configurationsUpdated(Collection<NewsFeedSourceConfiguration> configurations) {
        if (listener != null) {
            listener.configurationsUpdated(configurations);
        }
    }

    public void requestIntervalUpdated(long newRequestInterval) {
        if (listener != null) {
            listener.requestIntervalUpdated(newRequestInterval);
        }
    }

    public void feedItemsRefreshed(@NotNull Map<Integer, Long> lastUpdateTimes) {
        if (listener != null) {
            listener.feedItemsRefreshed(lastUpdateTimes);
        }
    }

    public void disabledItemsRefreshed(@NotNull Map<Integer, Integer> disabledItemsCount) {
        if (listener != null) {
            listener.disabledItemsRefreshed(disabledItemsCount);
        }
    }

    public void iconLoaded(int sourceThumbnailId, @NotNull byte[] result) {
        if (listener != null) {
            listener.iconLoaded(sourceThumbnailId, result);
        }
    }

    /**
     * Each piece is forwarded only if it is present or non-empty, so a new listener is never
     * called with empty placeholders when the central has no data yet or is missing.
     */
    private void notifyInitialData(NewsFeedConfigurationsListener listener) {
        if (listener == null) {
            return;
        }
        Collection<NewsFeedSourceConfiguration> configurations = getConfigurations();
        if (!configurations.isEmpty()) {
            listener.configurationsUpdated(configurations);
        }

        getNewsFeedRequestInterval().ifPresent(listener::requestIntervalUpdated);

        Map<Integer, Long> lastUpdateTimes = getLastFeedUpdateTimes();
        if (!lastUpdateTimes.isEmpty()) {
            listener.feedItemsRefreshed(lastUpdateTimes);
        }

        Map<Integer, Integer> disabledItemsCount = getDisabledFeedItemsCounts();
        if (!disabledItemsCount.isEmpty()) {
            listener.disabledItemsRefreshed(disabledItemsCount);
        }
    }

    /**
     * Generic, so one failed future fits every result type; callers see an IllegalStateException.
     */
    private <T> @NotNull CompletionStage<T> createExceptionFuture() {
        return new FailedCompletableFuture<>(new IllegalStateException("Central is not yet initialized"));
    }
}
