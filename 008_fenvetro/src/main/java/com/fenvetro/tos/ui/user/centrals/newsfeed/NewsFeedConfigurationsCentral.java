/*
 * Keeps the client-side news feed settings for one context: source configurations, last update
 * time per source, icons by thumbnail id, hidden item counts per source and the source refresh
 * interval. Each change is pushed to the registered agents. Data comes from server requests sent
 * through Request, from news feed system messages and from the global parameters property. The
 * message listener is only created by the first requestConfigurations call. URL validation runs
 * through a QD subscription: validateUrl subscribes the URL as a symbol, and the record processor
 * built in the constructor completes the one pending RequestHolder and then drops the
 * subscription.
 */
package com.fenvetro.tos.ui.user.centrals.newsfeed;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.invoker.beans.HomeTabConfigurationDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.newsfeed.NewsFeedConfigurationDelta;
import com.fenvetro.tos.newsfeed.NewsFeedConfigurationUpdateResult;
import com.fenvetro.tos.newsfeed.UrlValidationInfo;
import com.fenvetro.tos.newsfeed.messages.system.NewsFeedConfigurationUpdateMessage;
import com.fenvetro.tos.newsfeed.messages.system.NewsFeedHiddenPostMessage;
import com.fenvetro.tos.newsfeed.messages.system.NewsFeedSystemMessage;
import com.fenvetro.tos.newsfeed.messages.system.NewsFeedUpdateTimesMessage;
import com.fenvetro.tos.newsfeed.sources.NewsFeedSourceConfiguration;
import com.fenvetro.tos.qdext.records.NewsFeedUrlValidationRecord;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentral;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.util.FailedCompletableFuture;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class NewsFeedConfigurationsCentral extends BaseCentral<NewsFeedConfigurationsAgent> implements PropertyListener, MessageListener {
    @NonNls
    private static final Logging log = Logging.getLogging(NewsFeedConfigurationsCentral.class);

    private static final NewsFeedUrlValidationRecord VALIDATION_RECORD = NewsFeedUrlValidationRecord.getInstance();
    /**
     * Registers the central in the context; lookup reads it back through this key.
     */
    static final PropertyKey<NewsFeedConfigurationsCentral> KEY =
            new PropertyKey<>(NewsFeedConfigurationsCentral.class, false);

    /**
     * Built from the context's ticker and used only for URL validation subscriptions, which are
     * removed once their records are processed.
     */
    private final QDAgent agent;
    /**
     * Stays null until the first requestConfigurations call, so no system messages are received
     * before then.
     */
    private MessageAgent messageAgent;
    /**
     * At most one validation is pending. It is replaced, with the old one cancelled, when a
     * different URL is validated, and it is reset to null once completed.
     */
    private RequestHolder<UrlValidationInfo> currentValidationRequest;
    /**
     * Starts at 0 and changes only in propertyFired, which compares the new value against it.
     */
    private long currentNewsFeedRequestInterval;
    //Configurations of the news feed sources
    private Collection<NewsFeedSourceConfiguration> configurations = Collections.emptyList();
    //Last update times for all loaded feeds
    private Map<Integer, Long> lastUpdateTimes = new HashMap<>();
    //Loaded feed icons by thumbnail id
    private final Map<Integer, byte[]> feedIconsCache = new HashMap<>();
    //Loaded disabled items count for news feed
    private final Map<Integer, Integer> disabledItemsCount = new ConcurrentHashMap<>();

    /**
     * A null descriptor gives null rather than a lookup.
     */
    public static NewsFeedConfigurationsCentral lookup(ContextDescriptor cd) {
        if (cd == null) return null;
        return KEY.getValue(cd);
    }

    /**
     * The QD agent must exist before the record processor starts on it at the end of this
     * constructor.
     */
    public NewsFeedConfigurationsCentral(ContextDescriptor cd) {
        super(cd, KEY);
        agent = QDCentral.lookup(cd).getTicker().agentBuilder().build();
        cd.addAndFireListener(GlobalParametersProperty.KEY, this);
        // Processing is handed to Threads::invokeLater. Each batch of validation records is turned
        // into UrlValidationInfo and matched against the pending request.
        new RecordProcessor(Threads::invokeLater) {
            @Override
            protected void process(RecordSource source) {
                try {
                    NewsFeedUrlValidationRecordVisitor visitor = new NewsFeedUrlValidationRecordVisitor();
                    visitor.processData(source);
                    processUrlValidationResults(visitor.getResults());
                } finally {
                    // The result is already fetched into local cache in visitor. Remove subscription.
                    source.setPosition(0);
                    agent.removeSubscription(source);
                }
            }

            private void processUrlValidationResults(Collection<UrlValidationInfo> results) {
                // Extra results are only logged; at most one matching result is used below.
                if (results.size() > 1) {
                    log.warn("Unexpected results count: " + results.size());
                }
                // Results that arrive after the request was completed, or with no request made,
                // are dropped.
                if (currentValidationRequest == null) {
                    log.warn("Unexpected validation results without suitable request");
                    return;
                }
                // Only a result for the pending URL counts. If validateUrl("a") is followed by
                // validateUrl("b"), a late result for "a" fails this filter and "b" stays pending.
                results.stream()
                        .filter(result -> result.getUrl() != null &&
                                isRequestForUrl(currentValidationRequest, result.getUrl()))
                        .findFirst()
                        .ifPresent(result -> { // each validation request is for a unique string, expect maximum one
                            currentValidationRequest.complete(result);
                            // Clearing the request means a later validateUrl for the same URL
                            // subscribes again instead of returning the finished future.
                            currentValidationRequest = null;
                        });
            }
        }.startProcessing(agent);
    }

    private MessageAgent createMessageAgent() {
        // Subscribes only to the NEWS_FEED_SYSTEM category and routes messages to messageReceived.
        MessageAgent messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this);
        messageAgent.setSubscription(MessageCategory.NEWS_FEED_SYSTEM);
        return messageAgent;
    }

    @Override
    public void messageReceived(MessageBase message) {
        // Messages of any other kind are ignored.
        if (!(message instanceof NewsFeedSystemMessage)) {
            return;
        }

        if (message instanceof NewsFeedUpdateTimesMessage) {
            NewsFeedUpdateTimesMessage m = (NewsFeedUpdateTimesMessage) message;
            log.debug("News Feed Message received: " + m);
            // Times are merged into the existing map, so sources missing from the message keep
            // their old time.
            updateLastTimes(m.getSourceIdsToUpdateTimestamps());
        } else if (message instanceof NewsFeedConfigurationUpdateMessage) {
            // A configuration change triggers a full reload, which also fetches any default icons
            // not yet cached.
            requestConfigurations();
        } else if (message instanceof NewsFeedHiddenPostMessage) {
            NewsFeedHiddenPostMessage m = (NewsFeedHiddenPostMessage) message;
            // Adds 1 when a post is hidden and subtracts 1 when it is shown again. For source 5
            // with no entry, hiding gives 1 and unhiding then gives 0; the 0 entry stays in the
            // map because Integer::sum returns 0, not null.
            disabledItemsCount.merge(m.getPostKey().getSourceId(), m.isHidden() ? 1 : -1, Integer::sum);
            // Agents receive the map itself, not a read-only view.
            agents.forEach(agent -> agent.disabledItemsRefreshed(disabledItemsCount));
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only the global parameters key is handled. Agents are told only when the interval
        // actually differs from the stored one.
        if (key == GlobalParametersProperty.KEY) {
            long requestInterval = GlobalParametersProperty.getGlobalParameters(cd).getNewsFeedSourceUpdateInterval();
            if (currentNewsFeedRequestInterval != requestInterval) {
                currentNewsFeedRequestInterval = requestInterval;
                agents.forEach(agent -> agent.requestIntervalUpdated(currentNewsFeedRequestInterval));
            }
        }
    }

    public Collection<NewsFeedSourceConfiguration> getConfigurations() {
        // Empty until the first successful load; after that it is the unmodifiable view set in
        // updateConfiguration.
        return configurations;
    }

    private void updateConfiguration(Collection<NewsFeedSourceConfiguration> configurations) {
        // The field and the value given to every agent are the same read-only view.
        this.configurations = Collections.unmodifiableCollection(configurations);
        agents.forEach(agent -> agent.configurationsUpdated(this.configurations));
    }

    /**
     * Sends two independent asynchronous requests, one for uncached default icons and one for all
     * sources. A failure in either is only logged through err.
     */
    public void requestConfigurations() {
        // load default feed icons that are not cached yet
        List<Integer> toLoad = Arrays.stream(NewsFeedType.values())
                .map(NewsFeedType::getDefaultThumbnailId)
                .filter(type -> !feedIconsCache.containsKey(type))
                .collect(Collectors.toList());
        // No icon request is sent when every default thumbnail is already cached.
        if (!toLoad.isEmpty()) {
            Request.<Map<Integer, byte[]>>send(
                            cd, HomeTabConfigurationDescriptor.GET_ICONS,
                            toLoad)
                    .thenAccept(feedIconsCache::putAll)
                    .exceptionally(t -> err("Cannot load default feed icons due to error", t));
        }

        Request.<Collection<NewsFeedSourceConfiguration>>send(
                cd, HomeTabConfigurationDescriptor.GET_ALL_SOURCES)
                .thenAccept(this::updateConfiguration)
                .exceptionally(throwable -> err("Cannot obtain NewsFeedConfigurations due to error", throwable));
        // create message agent to listen to news feed system messages
        if (messageAgent == null) {
            // Created once; later calls reuse the existing agent.
            messageAgent = createMessageAgent();
        }
    }

    public long getRequestInterval() {
        return currentNewsFeedRequestInterval;
    }

    public Map<Integer, Long> getLastFeedUpdateTimes() {
        // This is a view of the current map object. setLastTimes swaps in a new map, so a view
        // taken earlier keeps showing the old times.
        return Collections.unmodifiableMap(lastUpdateTimes);
    }

    private void updateLastTimes(Map<Integer, Long> lastUpdateTimes) {
        // Entries for ids in the message overwrite old ones; other ids are kept.
        this.lastUpdateTimes.putAll(lastUpdateTimes);
        agents.forEach(agent -> agent.feedItemsRefreshed(getLastFeedUpdateTimes()));
    }

    private void setLastTimes(Map<Integer, Long> lastUpdateTimes) {
        // Replaces the whole map with a copy, dropping ids the server no longer reports.
        this.lastUpdateTimes = new HashMap<>(lastUpdateTimes);
        agents.forEach(agent -> agent.feedItemsRefreshed(getLastFeedUpdateTimes()));
    }

    public void requestLastFeedsUpdateTime() {
        Request.<Map<Integer, Long>>send(
                cd, HomeTabConfigurationDescriptor.GET_LAST_UPDATE_TIMES)
                .thenAccept(this::setLastTimes)
                .exceptionally(t -> err("Cannot obtain LastFeedUpdateTimes due to error", t));
    }

    public Map<Integer, Integer> getDisabledFeedItemsCounts() {
        // This is a view of the concurrent map, so later count changes show through it.
        return Collections.unmodifiableMap(disabledItemsCount);
    }

    public void requestDisabledFeedItemsCounts() {
        Request.<Collection<NewsFeedItem.Key>>send(
                cd, HomeTabConfigurationDescriptor.GET_HIDDEN_ITEMS)
                .thenAccept(result -> {
                    // Counts hidden keys per source id. Keys with source ids 3, 3 and 7 give {3=2,
                    // 7=1}.
                    Map<Integer, Integer> idCount = result.stream()
                            .collect(Collectors.groupingBy(NewsFeedItem.Key::getSourceId,
                                    Collectors.reducing(0, id -> 1, Integer::sum)));
                    // Replaces all counts, including ones adjusted by earlier hide messages.
                    disabledItemsCount.clear();
                    disabledItemsCount.putAll(idCount);
                    agents.forEach(agent -> agent.disabledItemsRefreshed(disabledItemsCount));
                })
                .exceptionally(t -> err("Cannot obtain DisabledItemsCount due to error", t));
    }

    @Nullable
    public byte[] getIcon(int sourceThumbnailId) {
        // Returns null for an id not in the cache; no request is sent.
        return feedIconsCache.get(sourceThumbnailId);
    }

    public void saveIconLocally(int id, byte[] icon) {
        // The new icon overwrites any existing one; a replacement is only logged.
        if (feedIconsCache.put(id, icon) != null) {
            log.warn("Icon is already present for id = " + id);
        }
    }

    public CompletionStage<byte[]> requestIcon(int sourceThumbnailId) {
        // A cached id returns an already completed future with no server call.
        if (feedIconsCache.containsKey(sourceThumbnailId)) {
            return CompletableFuture.completedFuture(feedIconsCache.get(sourceThumbnailId));
        }
        return Request.<Map<Integer, byte[]>>send(
                        cd, HomeTabConfigurationDescriptor.GET_ICONS,
                        Collections.singletonList(sourceThumbnailId))
                .thenApply(result -> result.get(sourceThumbnailId))
                .thenApply(result -> {
                    // Only a non-null icon is cached and announced to agents. A missing or failed
                    // icon yields null, and a failure is logged.
                    if (result != null) {
                        feedIconsCache.put(sourceThumbnailId, result);
                        agents.forEach(agent -> agent.iconLoaded(sourceThumbnailId, result));
                    }
                    return result;
                })
                .exceptionally(t -> err(String.format("Cannot load feed icon %d due to error", sourceThumbnailId), t));
    }

    public void forceRefreshAllFeedItems() {
        // With no configurations loaded, an empty id set is sent.
        Set<Integer> all = configurations.stream()
                .map(NewsFeedSourceConfiguration::getSourceId)
                .collect(Collectors.toSet());
        forceRefreshFeedItems(all);
    }

    public void forceRefreshFeedItems(Collection<Integer> feedSourceIds) {
        // The returned stage is not observed, so failures here are not logged.
        Request.send(cd, HomeTabConfigurationDescriptor.UPDATE_FEEDS_NOW, feedSourceIds);
    }

    public CompletionStage<Void> updateRequestInterval(long newRequestInterval) {
        // A value of 0 or less fails at once with IllegalArgumentException and no request is sent.
        // A valid value does not change currentNewsFeedRequestInterval here.
        if (newRequestInterval <= 0)
            return new FailedCompletableFuture(new IllegalArgumentException("Request interval must be positive"));

        return Request.send(cd, HomeTabConfigurationDescriptor.UPDATE_REQUEST_INTERVAL, newRequestInterval);
    }

    public CompletionStage<NewsFeedConfigurationUpdateResult> updateSources(NewsFeedConfigurationDelta update) {
        return Request.<NewsFeedConfigurationUpdateResult>send(cd, HomeTabConfigurationDescriptor.UPDATE_FEED_SOURCES, update)
                .thenApply(result -> {
                    // On success the server's actual configuration replaces the local one and
                    // agents are notified. On failure the stage completes with null after logging.
                    updateConfiguration(Collections.unmodifiableCollection(result.getActualConfiguration()));
                    return result;
                })
                .exceptionally(t -> err("Cannot update FeedSourceConfigurations due to error", t));
    }

    public CompletionStage<UrlValidationInfo> validateUrl(String url) {
        // A repeat call for the pending URL returns the same future without a new subscription. A
        // different URL cancels the pending future before subscribing.
        if (!isRequestForUrl(currentValidationRequest, url)) {
            if (currentValidationRequest != null) {
                currentValidationRequest.cancel(true);
            }
            currentValidationRequest = new RequestHolder<>(url);
            requestData(url);
        }
        return currentValidationRequest;
    }

    private void requestData(String subscriptionSymbol) {
        // The buffer holds one subscription record for the URL used as the symbol.
        RecordBuffer recordBuffer = new RecordBuffer(RecordMode.SUBSCRIPTION);
        VALIDATION_RECORD.subscribe(recordBuffer, subscriptionSymbol);
        agent.setSubscription(recordBuffer);
    }

    /**
     * Logs and returns null, so it fits any exceptionally handler and leaves the stage completed
     * with null.
     */
    private static <T> T err(@NonNls String message, Throwable throwable) {
        log.error(message, throwable);
        return null;
    }

    /**
     * A future tagged with the URL it validates, which lets results and repeat calls be matched to
     * it.
     */
    static class RequestHolder<T> extends CompletableFuture<T> {
        private final String url;

        public RequestHolder(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static <T> boolean isRequestForUrl(RequestHolder<T> requestHolder, String url) {
        // A null holder never matches. URLs are compared with Objects.equals, so a null URL
        // matches a holder made for null.
        return requestHolder != null && Objects.equals(requestHolder.getUrl(), url);
    }

}
