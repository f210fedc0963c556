/*
 * Keeps the local custom quote cache in step with the server and tells the registered agents about
 * changes. The constructor fills the cache from stored preferences, then listens for connection
 * status and server messages. Each time a connection is detected, updateEntities lists the
 * server's index and version pairs, drops cached indexes the server no longer has, and fetches any
 * it lacks before it notifies loading listeners. save checks the caller's version against the
 * cache, sends the quote, and on rejection fetches the server copy. Pushed messages fetch newer
 * versions and fire version update listeners. storeCache records the cache version so
 * hasCacheStateChanged can report unsaved changes.
 */
package com.fenvetro.tos.ui.user.centrals.customquotes;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.customquotes.OperationResult;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.invoker.beans.CustomQuotesDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.customquotes.CustomQuotesMessage;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This central caches and provides methods to retrieve, modify and update custom quotes data.
 * On initialisation perfectly matching storedCache is used.
 * Contains an optimistic lock on entities by validating current version number
 */
@NonNls
public class CustomQuotesCentral extends BaseCentral<CustomQuotesAgent> implements PropertyListener {
    /**
     * A version of -1 marks a quote not yet confirmed by the server. It is also the version
     * reported to saving listeners when a reload after a failed save returns nothing.
     */
    private static final int DRAFT_VERSION = -1;

    public static final PropertyKey<CustomQuotesCentral> KEY = new PropertyKey<>(CustomQuotesCentral.class, false);
    private static final Logging log = Logging.getLogging(CustomQuotesCentral.class);

    private final CustomQuotesCache cache = new CustomQuotesCache();
    /**
     * Starts at 0, as the cache version does. Loading puts each stored quote into the cache and
     * raises its version, so after loading 3 quotes the cache is at 3 and hasCacheStateChanged is
     * true until storeCache runs.
     */
    private long lastStoredCacheVersion;

    /**
     * Initializes this Central.
     * On initialisation perfectly matching storedCache is used.
     *
     * @param cd          context descriptor
     * @param storedCache storedCache - {@link Preferences Preferences} describes the latest cache saved
     *                    with optimistic assumption that entities match the current list on the server.
     *                    {@code null} is allowed and should be treated as empty cache.
     * @throws NullPointerException if {@code null} passed as first parameter
     * @see #storeCache(Preferences)
     * @see #hasCacheStateChanged()
     */
    public CustomQuotesCentral(@NotNull ContextDescriptor cd, @Nullable Preferences storedCache) {
        super(Objects.requireNonNull(cd, "cd"), KEY);
        // The cache is loaded before the connection listener is added, so a sync started by
        // propertyFired compares server descriptors with the stored entries.
        loadCache(storedCache);
        cd.addAndFireListener(ConnectionStatus.KEY, this);
        MessageAgent messageAgent = new MessageAgent(cd);
        // Server messages reach onMessageReceiving through this agent.
        messageAgent.setListener(this::onMessageReceiving);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Every change to a connected state starts a full sync, so reconnecting syncs the cache
        // again.
        if (key == ConnectionStatus.KEY && ConnectionStatus.isConnected(cd)) {
            log.info("Connection detected. Syncing cache state with server...");
            updateEntities();
        }
    }

    @Override
    protected void resubscribeNow() {
        // Resubscribing loads nothing from the server. It only tells each agent's loading listener
        // that the cached data can be read.
        agents.forEach(CustomQuotesAgent::notifyLoadingListeners);
    }

    public void storeCache(@NotNull Preferences preferences) {
        Objects.requireNonNull(preferences, "preferences");
        Utils.checkEventDispatchThread();

        CustomQuotesCacheLoader.storePreferencesCache(cache, preferences);
        // Until the cache changes again, hasCacheStateChanged returns false.
        this.lastStoredCacheVersion = cache.getVersion();
    }

    public Map<Integer, CustomQuote> getAllQuotes() {
        // Returns a copy, so changing the map does not change the cache.
        return cache.getQuotes();
    }

    public boolean hasCacheStateChanged() {
        return lastStoredCacheVersion != cache.getVersion();
    }

    @Nullable
    public CustomQuote get(int index) {
        return cache.get(index);
    }

    public void save(int index, @NotNull String name, @NotNull String code, @NotNull CandlePeriod aggregationPeriod,
                     @NotNull CandlePrice priceType, @NotNull CandleSession candleSession, int curVer) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(code, "code");
        Objects.requireNonNull(aggregationPeriod, "aggregationPeriod");
        Objects.requireNonNull(priceType, "priceType");
        Objects.requireNonNull(candleSession, "candleSession");

        CustomQuote existingQuote = cache.get(index);
        // Local optimistic lock check. An index with no cached entry passes for any curVer. With
        // cached version 4 and curVer 3 the save stops here, no request is sent, and listeners get
        // false with version 4.
        if (existingQuote != null && existingQuote.getVersion() != curVer) {
            log.info(String.format("Saving failed due to the existence of another quote version in the cache: " +
                "index=%d, expectedVer=%d, actualVer=%d", index, curVer, existingQuote.getVersion()));
            agents.forEach(agent -> agent.notifySavingListeners(index, false, existingQuote.getVersion()));
            return;
        }

        CustomQuote draft = new CustomQuote(index, name, code, DRAFT_VERSION, aggregationPeriod, priceType, candleSession);
        // putIfNotStale stores the draft only where the index has no entry or has one with a
        // version below -1.
        cache.putIfNotStale(draft);

        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        log.info("Saving custom quote #" + index + " to server...");
        Request.<OperationResult>send(cd, CustomQuotesDescriptor.SAVE_CUSTOM_QUOTE, userKey, index, name, code, aggregationPeriod.toString(),
            priceType, candleSession, curVer).thenAccept(result -> {
            if (result.isSuccessful()) {
                log.info("Custom quote #" + index + " successfully saved to server");
                // The draft takes the version the server reports. It replaces the cached entry
                // only if that version is higher, for example a cached 3 is replaced by a returned
                // 4.
                CustomQuote versioned = draft.updateVersion(result.getCurrentVersion());
                cache.putIfNotStale(versioned);

                agents.forEach(agent -> agent.notifySavingListeners(index, true, versioned.getVersion()));
            } else {
                log.info(String.format(
                    "Saving failed due to the existence of newer quote version on the server: " +
                        "index=%d, expectedVer=%d, actualVer=%d", index, curVer, result.getCurrentVersion()));
                // The server rejected curVer. The reported server version becomes the minimum
                // version to fetch.
                onUnsuccessfulSave(index, result.getCurrentVersion());
            }
        });
    }

    private void loadCache(@Nullable Preferences preferences) {
        // A null preferences value leaves the cache empty, and the cache version stays 0.
        if (preferences == null) {
            log.info("No previously saved cache found");
            return;
        }
        Utils.checkEventDispatchThread();
        CustomQuotesCacheLoader.loadPreferencesCache(preferences, cache);
    }

    private void onUnsuccessfulSave(int index, int minVersion) {
        log.info("Loading fresh version of custom quote #" + index + "...");

        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        // Asks for the quote at index at no less than minVersion.
        Request.<CustomQuote>send(cd, CustomQuotesDescriptor.GET_CUSTOM_QUOTE, userKey, index, minVersion).thenAccept(loadedQuote -> {
            if (loadedQuote != null) {
                cache.putIfNotStale(loadedQuote);

                log.info("Ver. #" + loadedQuote.getVersion() + " of custom quote #" + index + " put into cache");
            }

            // Listeners always get false here. The version is the loaded one, or -1 when nothing
            // came back.
            int curVersion = (loadedQuote == null) ? DRAFT_VERSION : loadedQuote.getVersion();
            agents.forEach(agent -> agent.notifySavingListeners(index, false, curVersion));
        });
    }

    /**
     * Updates the state of local cache by {@code CustomQuote.Descriptor} of each CustomQuote fetched from server.
     * Outdated elements are immediately removed.
     * If the cache is not aware of the version from {@code CustomQuote.Descriptor}, updating from the server
     * is requested.
     */
    private void updateEntities() {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        Request.<List<CustomQuote.Descriptor>>send(cd, CustomQuotesDescriptor.LIST_CUSTOM_QUOTE_DESCRIPTORS, userKey).thenAccept(descriptors -> {
            // allIndexes gathers every index the server lists. indexesToRefresh keeps only those
            // where the cache lacks that version or a newer one. For example, cached #2 v5 against
            // server #2 v6 is refreshed, and against server #2 v5 it is not.
            List<Integer> allIndexes = new ArrayList<>();
            List<Integer> indexesToRefresh = new ArrayList<>();
            List<String> logMsg = new ArrayList<>();

            for (CustomQuote.Descriptor descriptor : descriptors) {
                allIndexes.add(descriptor.getIndex());

                logMsg.add(descriptor.getIndex() + ":" + descriptor.getVersion());

                if (!cache.isAwareOf(descriptor.getIndex(), descriptor.getVersion())) {
                    indexesToRefresh.add(descriptor.getIndex());
                }
            }

            log.info("Loaded descriptors from server <index:version>: " + logMsg);

            // Entries whose index the server no longer lists are removed, which raises the cache
            // version when anything goes.
            boolean retained = cache.retainAll(allIndexes);
            if (retained) {
                log.info("Outdated cache entries removed");
            }

            // Loading listeners are notified from one branch only: here when nothing is missing,
            // or in refreshIndexes after the fetched quotes are cached.
            if (!indexesToRefresh.isEmpty()) {
                log.info("About to refresh cash entries with indexes: " + indexesToRefresh);
                refreshIndexes(indexesToRefresh);
            } else {
                log.info("Cache entries are up to date");
                agents.forEach(CustomQuotesAgent::notifyLoadingListeners);
            }
        });
    }

    private void refreshIndexes(List<Integer> indexesToRefresh) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);

        Request.<List<CustomQuote>>send(cd, CustomQuotesDescriptor.GET_CUSTOM_QUOTES, userKey, indexesToRefresh).thenAccept(customQuotes -> {

            if (!customQuotes.isEmpty()) {
                List<String> logMsg = new ArrayList<>();
                for (CustomQuote quote : customQuotes) {
                    // putIfNotStale keeps a newer entry that arrived in the meantime instead of
                    // overwriting it with the fetched one.
                    cache.putIfNotStale(quote);
                    logMsg.add(quote.getIndex() + ":" + quote.getVersion());
                }
                log.info("Refreshed cache entries <index:version>: " + logMsg);
            }

            // Listeners are notified even when the server returned no quotes.
            agents.forEach(CustomQuotesAgent::notifyLoadingListeners);
        });
    }

    /**
     * Implements the MessageAgent callback. Two cases are possible:
     *     <ul>
     *         <li>Version of received custom quote is newer then we already have.
     *          This means someone else has updated it on the server.
     *          The newer version is loaded and put into cache
     *         </li>
     *         <li>The cache already has this or a newer version; the message is ignored</li>
     *     </ul>
     *
     * @param rawMsg the parsed custom quotes message.
     *
     * @see CustomQuotesCache#isAwareOf(int, int)
     */
    private void onMessageReceiving(MessageBase rawMsg) {
        // Messages of any other type are ignored.
        if (!CustomQuotesMessage.class.isAssignableFrom(rawMsg.getClass())) {
            return;
        }

        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        int userId = userKey.getUserId();
        CustomQuotesMessage msg = (CustomQuotesMessage) rawMsg;
        // The assertion is checked only when assertions are enabled. Otherwise a message for
        // another user id goes on to the lookup below.
        assert msg.getUserCoordinate() == userId : "Got someone else's message";

        // No fetch is made when the cache already holds the announced version or a newer one.
        if (cache.isAwareOf(msg.getIndex(), msg.getNewVersion())) {
            // already aware of the quote version
            return;
        }

        log.info("Custom quote #" + msg.getIndex() + " update detected (another device?). Loading for cache...");
        Request.<CustomQuote>send(cd, CustomQuotesDescriptor.GET_CUSTOM_QUOTE,
            userKey, msg.getIndex(), msg.getNewVersion()).thenAccept(loadedQuote -> {
                if (loadedQuote != null) {
                    log.info("Ver. #" + loadedQuote.getVersion() + " of custom quote #" + msg.getIndex() + " put into cache");
                    cache.putIfNotStale(loadedQuote);
                    // Version update listeners receive the index and version of the loaded quote.
                    agents.forEach(agent -> agent.notifyVersionUpdateListeners(loadedQuote.getIndex(),
                            loadedQuote.getVersion()));
                } else {
                    log.error("Couldn't load custom quote described as: " + msg);
                }
            });

    }
}
