/*
 * Keeps the user's news feed items, subscribes to history data for the news sources the user may
 * see, and pushes each change to all registered agents. Nothing is requested until a user passport
 * granting SHOW_HOMESCREEN_TAB is present and at least one agent is registered. At that point it
 * listens for news-feed messages, requests the user's source ids and runs the initialization
 * callback once. A completed source request prunes the container to those sources and schedules a
 * resubscription, and resubscribeNow subscribes one history record per source. Incoming history
 * data is parsed into items and merged into the container together with the visible home-screen
 * event ids.
 */
package com.fenvetro.tos.ui.user.centrals.newsfeed;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.RoleInfo;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.enums.Segment;
import com.fenvetro.tos.homescreentab.EventSummary;
import com.fenvetro.tos.invoker.beans.HomeTabConfigurationDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.newsfeed.messages.NewsFeedAffectedSegmentsMessage;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.qdext.records.NewsFeedRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsAgent;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsCentral;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsListener;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps news feed items in an ordered collection, filtered by news source.
 */
public class NewsFeedCentral extends BaseCentral<NewsFeedAgent> implements PropertyListener {
    public static final PropertyKey<NewsFeedCentral> KEY = new PropertyKey<>(NewsFeedCentral.class, false);

    /**
     * Newest first: reversed() applies to the whole chain, so timestamp, source id and post hash
     * all sort descending. Example: timestamps 5 and 9 give 9 then 5; two items at 9 with source
     * ids 2 and 7 give 7 then 2.
     */
    public static final Comparator<NewsFeedItem> COMPARATOR =
            Comparator.comparingLong(NewsFeedItem::getTimestamp)
                    .thenComparingInt(NewsFeedItem::getSourceId)
                    .thenComparingInt(NewsFeedItem::getPostHash)
                    .reversed();

    private static final NewsFeedRecord NEWS_FEED_RECORD = NewsFeedRecord.getInstance();

    @NonNls
    private static final Logging log = Logging.getLogging(NewsFeedCentral.class);

    private final Runnable onNewsListenersInitialization;

    private final QDCentralAgent qdAgent;
    private final HomeScreenWidgetsAgent homescreenAgent;

    private final NewsFeedItemsContainer container;

    /**
     * Starts empty, so resubscribeNow subscribes nothing until the sources request succeeds; each
     * successful result replaces the whole set.
     */
    private Set<Integer> sources = Collections.emptySet();
    /**
     * Ids of the home-screen events currently listed; handed to the container on every merge and
     * every prune.
     */
    private Set<Integer> eventIds = new HashSet<>();

    /**
     * Ensures listeners are set up at most once, however many passport events or agent
     * registrations arrive.
     */
    private boolean newsListenersInitialized;

    public NewsFeedCentral(@NotNull ContextDescriptor cd, @NotNull Runnable onNewsListenersInitialization) {
        super(cd, KEY);

        this.onNewsListenersInitialization = onNewsListenersInitialization;
        qdAgent = new QDCentralAgent(cd);
        qdAgent.setHistoryListener(this::historyDataAvailable);

        this.container = new NewsFeedItemsContainer(COMPARATOR, ServerTime.getServerTime(cd));

        homescreenAgent = new HomeScreenWidgetsAgent(cd);
        homescreenAgent.setListener(new HomeScreenWidgetsListener() {
            @Override
            public void processUpdateEvents() {
                populateVisibleHomescreenEvents();
            }
        });
        // Fills eventIds immediately instead of waiting for the first widget update.
        populateVisibleHomescreenEvents();

        // Registers for passport changes and fires once now, so the current passport is checked
        // right away.
        cd.addAndFireListener(UserPassportProperty.KEY, this);
    }

    private void populateVisibleHomescreenEvents() {
        List<EventSummary> eventList = homescreenAgent.getEvents();
        // The sentinel is compared by identity; when events are unknown or stale, the previous
        // eventIds are kept.
        if (eventList != HomeScreenWidgetsCentral.UNKNOWN_OR_STALE_EVENTLIST) {
            eventIds = eventList.stream()
                    .map(EventSummary::getId)
                    .collect(Collectors.toSet());
        }
    }

    private void addNewsFeedAffectedSegmentsMessageListener() {
        MessageAgent messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this::processNewsFeedMessage);
        messageAgent.setSubscription(MessageCategory.NEWS_FEED);
    }

    private void processNewsFeedMessage(MessageBase message) {
        if (message instanceof NewsFeedAffectedSegmentsMessage) {
            NewsFeedAffectedSegmentsMessage segmentsMessage = (NewsFeedAffectedSegmentsMessage) message;
            UserPassport userPassport = UserPassportProperty.lookup(cd);
            Segment segment = UserPassport.resolve(userPassport);
            Set<IRoleInfo> roles = userPassport.getRoles();

            // Sources are re-requested if the message's audience covers the user's segment or any
            // of the user's roles.
            if (checkAffectedSegments(segmentsMessage, segment) || checkAffectedRoles(segmentsMessage, roles)) {
                requestSourcesForCurrentUser();
            }
        }
    }

    public List<NewsFeedItem> getNews() {
        return container.getNews();
    }

    private static boolean checkAffectedRoles(NewsFeedAffectedSegmentsMessage segmentsMessage, Set<IRoleInfo> roles) {
        // Holding the EVERYONE role counts as affected without consulting the message.
        return roles.contains(RoleInfo.EVERYONE) ||
                roles.stream()
                        .anyMatch(role -> segmentsMessage.getAffectedAudience().isRoleAffected(role));
    }

    private static boolean checkAffectedSegments(NewsFeedAffectedSegmentsMessage segmentsMessage, Segment segment) {
        return segmentsMessage.getAffectedAudience().isDomainSegmentPairAffected(segment);
    }

    public List<NewsFeedItem> getNews(NewsFeedType type) {
        return container.getNews(type);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserPassportProperty.KEY) {
            checkPermissionAgentsAndSubscribe();
        }
    }

    /**
     * Called from both propertyFired and registerAgent, so whichever condition is met last
     * triggers initialization. Once it runs, the passport listener is removed, so later passport
     * changes are not seen here.
     */
    private void checkPermissionAgentsAndSubscribe() {
        if (!newsListenersInitialized &&
                !agents.isEmpty() &&
                UserPassportProperty.KEY.getValue(cd).isAllowed(FeaturePermission.SHOW_HOMESCREEN_TAB)) {
            newsListenersInitialized = true;
            cd.removeListener(UserPassportProperty.KEY, this);
            initializeNewsListeners();
        }
    }

    protected void initializeNewsListeners() {
        addNewsFeedAffectedSegmentsMessageListener();
        // Listening for segment messages starts before the first request, so a change arriving
        // during that request triggers a fresh one.
        requestSourcesForCurrentUser();
        onNewsListenersInitialization.run();
    }

    @Override
    public void registerAgent(NewsFeedAgent agent) {
        super.registerAgent(agent);
        checkPermissionAgentsAndSubscribe();
    }

    /**
     * Asynchronous; the result is handled in requestCompleted.
     */
    private void requestSourcesForCurrentUser() {
        Request request = new Request(this, cd, HomeTabConfigurationDescriptor.GET_SOURCES_FOR_CURRENT_USER,
                new Object[0]);
        request.setListener(this::requestCompleted);
        request.send();
    }

    private void historyDataAvailable(DataProvider provider) {
        NewsFeedRecordVisitor visitor = new NewsFeedRecordVisitor();
        visitor.processData(provider);
        processNewsFeedItems(visitor.getNewsFeedItems());
    }

    public void processNewsFeedItems(Collection<NewsFeedItem> updatedItems) {
        // The container merges the items and reports what changed; each agent then applies its own
        // type filter.
        NewsFeedUpdate newsFeedUpdate = container.processNewsFeedItems(updatedItems, eventIds);
        fireNewsUpdated(newsFeedUpdate);
    }

    public void removeNewsFeedItems(Collection<NewsFeedItem> newsItemsToRemove) {
        // An empty collection changes nothing, so no notification is sent.
        if (!newsItemsToRemove.isEmpty()) {
            container.removeNewsFeedItems(newsItemsToRemove);
            this.fireNewsUpdated(new NewsFeedUpdate());
        }
    }

    private void retainNewsFeedItemsBySource() {
        container.retainNewsFeedItemsBySource(sources, eventIds);
        this.fireNewsUpdated(new NewsFeedUpdate());
    }

    private void requestCompleted(Request request) {
        if (!request.checkError()) {
            if (request.getMethod() == HomeTabConfigurationDescriptor.GET_SOURCES_FOR_CURRENT_USER && log.debugEnabled()) {
                log.debug("GET_SOURCES_FOR_CURRENT_USER completed");
            }
            // The result set is modified on the next line, so it must be mutable.
            // Integer.MAX_VALUE is added to every result, so that id is always kept when pruning
            // and always subscribed.
            sources = (Set<Integer>) request.getResult();
            sources.add(Integer.MAX_VALUE);
            // Items from sources no longer allowed are pruned before the subscription is
            // refreshed.
            retainNewsFeedItemsBySource();
            resubscribeLater();
        } else {
            // On error, sources keep their previous value and nothing is pruned.
            Throwable cancelError = request.getError();
            log.error("GET_SOURCES_FOR_CURRENT_USER exception", cancelError);
        }
    }

    @Override
    public void resubscribeNow() {
        // Builds a complete subscription with one record per source, keyed by its decimal id; for
        // example, source 42 subscribes to "42".
        RecordBuffer subscriptionBuffer = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);
        for (int source : sources) {
            NEWS_FEED_RECORD.subscribe(subscriptionBuffer, String.valueOf(source));
        }
        qdAgent.setHistorySubscription(subscriptionBuffer);
    }

    public static NewsFeedCentral lookup(ContextDescriptor cd) {
        // Null-safe for callers that have no context yet.
        if (cd == null)
            return null;
        return KEY.getValue(cd);
    }

    private void fireNewsUpdated(NewsFeedUpdate newsFeedUpdate) {
        // Each agent filters by its own feed type before notifying its listener.
        agents.forEach(agent -> agent.fireNewsUpdated(newsFeedUpdate));
    }
}
