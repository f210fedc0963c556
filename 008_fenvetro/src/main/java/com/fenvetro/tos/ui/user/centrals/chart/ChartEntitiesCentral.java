/*
 * Keeps a local copy of the user's chart scripts, candlestick patterns and keyed entities in step
 * with the server, plus a separate cache of script revision lists and revision code. The
 * constructor restores a persisted cache tied to the current login, listens for connection status
 * and subscribes to server messages. Each time the connection becomes CONNECTED, it fetches the
 * server's info lists, drops local items the server no longer has, and requests only missing or
 * outdated ones. Local saves and removals change the cache first and send a request only when the
 * cache call reports a change. Incoming push messages that carry this instance's own operation id
 * are ignored, so echoes of its own changes are not applied twice.
 */
package com.fenvetro.tos.ui.user.centrals.chart;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.chart.ChartScriptHistoryRevisionLimits;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.chart.ChartEntity;
import com.fenvetro.tos.data.chart.ChartEntityInfo;
import com.fenvetro.tos.data.chart.ChartEntityInfo.Key;
import com.fenvetro.tos.data.chart.ChartEntityInfo.Type;
import com.fenvetro.tos.data.chart.ChartScriptEntity;
import com.fenvetro.tos.data.chart.ChartScriptInfo;
import com.fenvetro.tos.invoker.beans.ChartEntitiesDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.chart.ChartEntityMessage;
import com.fenvetro.tos.messages.chart.ChartScriptMessage;
import com.fenvetro.tos.messages.chart.ChartScriptRevisionTagMessage;
import com.fenvetro.tos.messages.chart.ChartScriptRevisionsMessage;
import com.fenvetro.tos.thinkscript.ChartScriptRevisionInfo;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.techchart.UserScriptsStorageSingleton;
import com.fenvetro.toschart.model.ChartScript;
import com.fenvetro.toschart.script.UserScriptsStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.fenvetro.toschart.utils.ChartEntitiesConverter.convertChartScript;
import static java.util.stream.Collectors.toSet;

/**
 * Contain all {@link ChartScript}, which belongs to logged in user. Handle updates from server. Perform save and
 * remove operation for background updates.
 *
 * <p>Use context cache to get rid of redundant server requests.
 *
 * <p>Persist cache between application launches for fast access.
 */
@NonNls
public class ChartEntitiesCentral extends BaseCentral<ChartEntitiesAgent> implements PropertyListener {
    /**
     * Context key under which this central is registered; lookup reads it back.
     */
    public static final PropertyKey<ChartEntitiesCentral> KEY = new PropertyKey<>(ChartEntitiesCentral.class, false);
    /**
     * The four loading flags are set to true by loadScripts and loadEntities and read through the
     * static helpers below; this class never sets them back to false.
     */
    public static final PropertyKey<Boolean> SCRIPTS_LOADING_STARTED = new PropertyKey<>();
    public static final PropertyKey<Boolean> SCRIPTS_LOADING_FINISHED = new PropertyKey<>();
    public static final PropertyKey<Boolean> ENTITIES_LOADING_STARTED = new PropertyKey<>();
    public static final PropertyKey<Boolean> ENTITIES_LOADING_FINISHED = new PropertyKey<>();
    private static final Logging log = Logging.getLogging(ChartEntitiesCentral.class);

    /**
     * Random per instance and sent with every mutating request; script, entity and tag messages
     * whose operation id equals it are skipped as echoes of this instance's own changes.
     */
    private final String currentCentralOpId = UUID.randomUUID().toString();
    private final ChartEntitiesCache cache = new ChartEntitiesCache();
    private final ChartScriptRevisionsCache revisionsCache = new ChartScriptRevisionsCache();
    /**
     * Passed to the cache loader and storer so a persisted cache is bound to one service and user
     * code; it must be set before loadCache runs, as the assert there checks.
     */
    private final int loginPropertiesHash;
    /**
     * Null until a limits request succeeds, and reset to null when a reload fails, so
     * getScriptHistoryRevisionLimits asks the server again while it is null.
     */
    private ChartScriptHistoryRevisionLimits scriptHistoryRevisionLimits;
    /**
     * Cache state version at the last storeCache call, starting at 0; cacheStateChanged compares
     * it with the live version.
     */
    private int lastStoredStorageStateVersion;
    /**
     * Shared link per script uuid, filled by the save methods and by loadReceivedScripts; a script
     * with an entry here is reported by getReceivedScripts.
     */
    private final Map<String, String> scriptUidToSharedLink = new HashMap<>();

    public ChartEntitiesCentral(ContextDescriptor cd, @Nullable Preferences storedCache,
            ChartScriptDeserializer chartScriptConverter) {
        super(cd, KEY);
        String serviceName = Connection.getServiceName(cd);
        String userCode = CurrentUserProperty.KEY.getUserCode(cd);
        // String.hashCode is deterministic, so the same service name and user code give the same
        // hash on every launch, letting a stored cache be matched again.
        loginPropertiesHash = (serviceName + userCode).hashCode();
        // Runs after the hash is computed; the listener is added afterwards so a connect-driven
        // update compares server infos against the restored cache.
        loadCache(storedCache, chartScriptConverter);
        this.cd.addAndFireListener(ConnectionStatus.KEY, this);
        MessageAgent messageAgent = new MessageAgent(this.cd);
        messageAgent.setListener(this::onMessageReceiving);
    }

    public static boolean scriptsLoadingStarted(@NotNull ContextDescriptor cd) {
        return Boolean.TRUE.equals(SCRIPTS_LOADING_STARTED.getValue(cd));
    }

    public static boolean scriptsLoadingFinished(@NotNull ContextDescriptor cd) {
        return Boolean.TRUE.equals(SCRIPTS_LOADING_FINISHED.getValue(cd));
    }

    public static boolean entitiesLoadingStarted(@NotNull ContextDescriptor cd) {
        return Boolean.TRUE.equals(ENTITIES_LOADING_STARTED.getValue(cd));
    }

    public static boolean entitiesLoadingFinished(@NotNull ContextDescriptor cd) {
        return Boolean.TRUE.equals(ENTITIES_LOADING_FINISHED.getValue(cd));
    }

    public static ChartEntitiesCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only connection status changes matter, and only the CONNECTED state triggers work.
        if (key != ConnectionStatus.KEY) {
            return;
        }
        if (ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED) {
            updateEntities();
            reloadScriptRevisionLimits();
            // Dropping all cached revisions makes the next revision request go to the server after
            // each connect.
            revisionsCache.clearAllRevisions();
        }
    }

    public Collection<ChartScript> getAllScripts() {
        return cache.getAllScripts();
    }

    public boolean scriptExists(String scriptUuid, boolean candlestick) {
        return cache.containsScript(scriptUuid, candlestick);
    }

    public void saveScript(ChartScript script, @Nullable String sharedLink) {
        // The link is stored first so that saveScript(script) picks it up and sends it with the
        // request.
        saveScriptSharedLink(script.getUuid(), sharedLink);
        saveScript(script);
    }

    public void saveScriptSharedLink(String scriptUuid, String sharedLink) {
        // A null link leaves any existing mapping untouched rather than clearing it;
        // clearSharedLink and removeScript are the ways to drop one.
        if (sharedLink != null) {
            scriptUidToSharedLink.put(scriptUuid, sharedLink);
        }
    }

    public void saveScript(ChartScript script) {
        // When the cache reports no change, nothing is sent and no listeners are alerted.
        if (!cache.putScript(script, false)) {
            return;
        }
        String sharedLink = scriptUidToSharedLink.get(script.getUuid());
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        // The version returned by the server replaces the cached one; the link map is read again
        // on completion, so listeners are alerted only if a link is still present then.
        Request.<Integer>send(cd, ChartEntitiesDescriptor.SAVE_SCRIPT, userKey, currentCentralOpId, script, sharedLink)
                .thenAccept(version -> {
                    cache.replaceScriptVersion(script, false, version);
                    if (scriptUidToSharedLink.get(script.getUuid()) != null) {
                        agents.forEach(a -> a.alertSharedLinkListeners(script.getUuid()));
                    }
                });
    }

    @NotNull
    public CompletionStage<List<ChartScriptRevisionInfo>> loadScriptRevisions(String scriptUuid) {
        // A cache hit is returned as an already completed future; a miss goes to the server, and
        // reloadScriptRevisions fills the cache from the reply.
        List<ChartScriptRevisionInfo> cachedRevisions = revisionsCache.getRevisionsForScript(scriptUuid);
        if (cachedRevisions != null) {
            return CompletableFuture.completedFuture(cachedRevisions);
        }
        return reloadScriptRevisions(scriptUuid);
    }

    public CompletionStage<String> loadRevisionCode(String scriptUuid, @NotNull String revisionUuid) {
        String cachedCode = revisionsCache.getRevisionCode(revisionUuid);
        if (cachedCode != null) {
            return CompletableFuture.completedFuture(cachedCode);
        }
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        return Request.<String>send(cd, ChartEntitiesDescriptor.GET_REVISION_CODE, userKey, scriptUuid, revisionUuid)
                .thenApply(revisionCode -> {
                    // A null reply is handed to the caller but not cached, so the next call asks
                    // the server again.
                    if (revisionCode != null) {
                        revisionsCache.putRevisionCode(scriptUuid, revisionCode);
                    }
                    return revisionCode;
                });
    }

    public CompletionStage<Void> updateHistoricalRevisionTag(@NotNull String scriptUuid, @NotNull String revisionUuid,
            @Nullable String newTag) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        return Request.<Void>send(cd, ChartEntitiesDescriptor.UPDATE_HISTORY_REVISION_TAG,
                userKey, currentCentralOpId, scriptUuid, revisionUuid, newTag)
                .whenComplete((o, throwable) -> {
                    if (throwable == null) {
                        if (revisionsCache.updateRevisionTag(scriptUuid, revisionUuid, newTag)) {
                            notifyAgentsAboutRevisionState(scriptUuid);
                        }
                    }
                });
    }

    public CompletionStage<ChartScriptHistoryRevisionLimits> getScriptHistoryRevisionLimits() {
        if (scriptHistoryRevisionLimits != null) {
            return CompletableFuture.completedFuture(scriptHistoryRevisionLimits);
        }
        return reloadScriptRevisionLimits();
    }

    public CompletionStage<Void> removeRevisionsExceedingLimit(@NotNull String scriptUuid) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        // The local revision cache is not changed here.
        return Request.<Void>send(cd, ChartEntitiesDescriptor.REMOVE_REVISIONS_EXCEEDING_LIMIT,
                userKey, currentCentralOpId, scriptUuid);
    }

    public void removeScript(String uuid) {
        // The link is dropped before the cache check, so it goes even when the script was not
        // cached.
        scriptUidToSharedLink.remove(uuid);
        if (!cache.removeScript(uuid)) {
            return;
        }
        // Revisions are cleared only when the cache held the script; agents are then alerted right
        // after the request is sent, without waiting for its reply.
        revisionsCache.removeRevisionsWithCode(uuid);
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        Request.send(cd, ChartEntitiesDescriptor.REMOVE_SCRIPT, userKey, currentCentralOpId, uuid);
        agents.forEach(a -> a.alertSharedLinkListeners(uuid));
    }

    public void saveCandlestickPattern(ChartScript script, String sharedLink) {
        saveScriptSharedLink(script.getUuid(), sharedLink);
        saveCandlestickPattern(script);
    }

    public void saveCandlestickPattern(ChartScript script) {
        // Same flow as saveScript, but the cache entry is flagged as a candlestick pattern and the
        // SAVE_CANDLESTICK request is used.
        if (!cache.putScript(script, true)) {
            return;
        }
        String sharedLink = scriptUidToSharedLink.get(script.getUuid());
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        Request.<Integer>send(cd, ChartEntitiesDescriptor.SAVE_CANDLESTICK, userKey, currentCentralOpId, script, sharedLink)
                .thenAccept(version -> {
                    cache.replaceScriptVersion(script, true, version);
                    if (scriptUidToSharedLink.get(script.getUuid()) != null) {
                        agents.forEach(a -> a.alertSharedLinkListeners(script.getUuid()));
                    }
                });
    }

    public Collection<String> getAllCandlestickPatternIds() {
        return cache.getAllCandlestickPatternIds();
    }

    public Collection<ChartScript> getAllCandlestickPatterns() {
        return cache.getAllCandlestickPatterns();
    }

    public void saveEntity(Key key, String value) {
        // An unchanged entity sends no request; on reply the server version replaces the cached
        // one.
        if (!cache.putEntity(key, value)) {
            return;
        }
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        Request.<Integer>send(cd, ChartEntitiesDescriptor.SAVE_ENTITY, userKey, currentCentralOpId, key, value)
                .thenAccept(version -> cache.replaceEntityVersion(key, value, version));
    }

    public Optional<String> getEntity(Key key) {
        return cache.getEntityValue(key);
    }

    public void removeEntity(Key key) {
        // The remove request is sent only if the cache actually held the key.
        if (!cache.removeEntity(key)) {
            return;
        }
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        Request.send(cd, ChartEntitiesDescriptor.REMOVE_ENTITY, userKey, currentCentralOpId, key);
    }

    public Collection<String> getAllSetNames(Type type) {
        return cache.getAllEntityNames(type);
    }

    public boolean cacheStateChanged() {
        // For example, if storeCache ran at cache version 5 and a later save moved it to 6, this
        // returns true until storeCache runs again.
        return lastStoredStorageStateVersion != cache.getCacheStateVersion();
    }

    public void storeCache(Preferences preferences) {
        // Must run on the event dispatch thread, like the cache loading in loadCache.
        Utils.checkEventDispatchThread();
        ChartEntitiesCacheLoader.storePreferencesCache(cache, preferences, loginPropertiesHash);
        lastStoredStorageStateVersion = cache.getCacheStateVersion();
    }

    public Collection<ChartScriptInfo> getReceivedScripts() {
        // Only cached scripts that have a shared link are reported; the boolean and count fields
        // of each info are fixed at false and 0.
        List<ChartScriptInfo> received = new ArrayList<>();
        cache.getAllScripts().stream().filter(s -> scriptUidToSharedLink.containsKey(s.getUuid())).forEach(
                script -> received.add(
                        new ChartScriptInfo(script.getUuid(), script.getName(), script.getType(), false, 0,
                                scriptUidToSharedLink.get(script.getUuid()))));
        return received;
    }

    public void clearSharedLink(String scriptUid) {
        // Linear search over all cached scripts; if the uuid is not cached, nothing happens, even
        // if a link is mapped for it.
        ChartScript script =
                cache.getAllScripts().stream().filter(chartScript -> chartScript.getUuid().equals(scriptUid)).findAny()
                        .orElse(null);
        if (script != null) {
            scriptUidToSharedLink.remove(script.getUuid());
            UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
            // Re-saves the script with a null link; agents are alerted immediately, while the
            // cached version is updated only when the reply arrives.
            Request.<Integer>send(cd, ChartEntitiesDescriptor.SAVE_SCRIPT, userKey, currentCentralOpId, script, null)
                    .thenAccept(version -> cache.replaceScriptVersion(script, false, version));
            agents.forEach(a -> a.alertSharedLinkListeners(script.getUuid()));
        }
    }

    private void loadCache(@Nullable Preferences preferences, ChartScriptDeserializer chartScriptConverter) {
        // Without stored preferences the cache starts empty and is filled from the server on
        // connect.
        if (preferences == null) {
            log.info("No chart entities cache found");
            return;
        }
        assert loginPropertiesHash != 0 : "loginPropertiesHash should be calculated before cache loading";
        Utils.checkEventDispatchThread();
        ChartEntitiesCacheLoader.loadPreferencesCache(preferences, cache, loginPropertiesHash, chartScriptConverter);
        cache.logState();
    }

    private void updateEntities() {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        // The entity and script requests run independently and may complete in any order; each
        // prunes absent items first, so missing or outdated ids are computed against the pruned
        // cache.
        Request.<Collection<ChartEntityInfo>>send(cd, ChartEntitiesDescriptor.GET_ALL_ENTITY_INFOS, userKey).thenAccept(entitiesList -> {
            removeAbsentEntities(entitiesList);
            loadEntities(cache.getMissingAndOutdatedEntityIds(entitiesList));
        });

        Request.<Collection<ChartScriptInfo>>send(cd, ChartEntitiesDescriptor.GET_ALL_SCRIPT_INFOS, userKey).thenAccept(infoList -> {
            removeAbsentScripts(infoList);
            loadScripts(cache.getMissingAndOutdatedScriptIds(infoList));
            // Only adds links from infos that carry one; links of scripts that now come without a
            // link are left in place.
            loadReceivedScripts(infoList);
        });
    }

    private void loadScripts(Collection<String> uuidList) {
        // The started flag is set even when nothing is missing, and an empty list sets the
        // finished flag at once with no request.
        SCRIPTS_LOADING_STARTED.setValue(cd, true);
        if (uuidList.isEmpty()) {
            SCRIPTS_LOADING_FINISHED.setValue(cd, true);
            return;
        }
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        Request.<Collection<ChartScriptEntity>>send(cd, ChartEntitiesDescriptor.GET_SCRIPTS, userKey, uuidList)
                .thenAccept(scripts -> scripts.forEach(script -> {
                    // Each script enters the cache with its server version and is also saved to
                    // the user scripts storage; a failure there for one script is logged and does
                    // not stop the others.
                    cache.putScript(script.getScript(), script.isCandlestickPattern(), script.getVersion());
                    try {
                        UserScriptsStorageSingleton.getInstance(cd).saveScriptExternal(convertChartScript(script.getScript()), script.isCandlestickPattern());
                    } catch (Exception e){
                        log.error(e.getMessage());
                    }
                }))
                .whenComplete((unused, throwable) -> {
                    // Runs on success or failure, so the finished flag is always set once the
                    // request ends.
                    SCRIPTS_LOADING_FINISHED.setValue(cd, true);
                    if (throwable != null) {
                        log.error(throwable.getMessage());
                    }
                });
    }

    private void loadReceivedScripts(Collection<ChartScriptInfo> infoList) {
        infoList.forEach(inf -> {
            if (inf.getSharedLink() != null) {
                scriptUidToSharedLink.put(inf.getUuid(), inf.getSharedLink());
            }
        });
    }

    private void removeAbsentScripts(Collection<ChartScriptInfo> serverScriptInfos) {
        // Ids not on the server list are pruned from the cache and from the user scripts storage;
        // for example, storage holding a, b and c with a server list of a and b removes c.
        Set<String> serverScriptIds = serverScriptInfos.stream().map(ChartScriptInfo::getUuid).collect(toSet());
        cache.retainAllScripts(serverScriptIds);
        UserScriptsStorage userScriptsStorage = UserScriptsStorageSingleton.getInstance(cd);
        Set<String> toschartSideIds = new HashSet<>(userScriptsStorage.getUserScriptsIds());
        toschartSideIds.removeAll(serverScriptIds);
        toschartSideIds.forEach(userScriptsStorage::removeScriptByIdExternal);
    }

    private void loadEntities(Collection<Key> keys) {
        ENTITIES_LOADING_STARTED.setValue(cd, true);
        if (keys.isEmpty()) {
            ENTITIES_LOADING_FINISHED.setValue(cd, true);
            return;
        }
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        // The finished flag is set only inside the success callback.
        Request.<Collection<ChartEntity>>send(cd, ChartEntitiesDescriptor.GET_ENTITIES, userKey, keys).thenAccept(entities -> {
            entities.forEach(entity -> cache.putEntity(entity.getKey(), entity.getValue(), entity.getVersion()));
            ENTITIES_LOADING_FINISHED.setValue(cd, true);
        });
    }

    private void removeAbsentEntities(Collection<ChartEntityInfo> entityInfos) {
        Set<Key> serverEntityKeys = entityInfos.stream().map(ChartEntityInfo::getKey).collect(toSet());
        cache.retainAllEntities(serverEntityKeys);
    }

    private void onMessageReceiving(MessageBase rawMessage) {
        // Message types other than these four are ignored.
        if (rawMessage instanceof ChartScriptMessage) {
            onChartScriptMessage((ChartScriptMessage) rawMessage);
        } else if (rawMessage instanceof ChartEntityMessage) {
            onChartEntityMessage((ChartEntityMessage) rawMessage);
        } else if (rawMessage instanceof ChartScriptRevisionsMessage) {
            onChartScriptRevisionsMessage((ChartScriptRevisionsMessage) rawMessage);
        } else if (rawMessage instanceof ChartScriptRevisionTagMessage) {
            onChartRevisionTagUpdate((ChartScriptRevisionTagMessage) rawMessage);
        }
    }

    private CompletionStage<List<ChartScriptRevisionInfo>> reloadScriptRevisions(String scriptUuid) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        return Request.<List<ChartScriptRevisionInfo>>send(cd, ChartEntitiesDescriptor.GET_SCRIPT_REVISIONS, userKey, scriptUuid)
                .whenComplete((revisions, throwable) -> {
                    if (throwable != null) {
                        revisionsCache.removeRevisions(scriptUuid);
                    } else {
                        revisionsCache.updateScriptRevisions(scriptUuid, revisions);
                    }
                });
    }

    private void onChartScriptRevisionsMessage(ChartScriptRevisionsMessage message) {
        String scriptUuid = message.getScriptUuid();
        // Agents are notified whether the reload succeeded or failed; revision messages are not
        // filtered by operation id.
        reloadScriptRevisions(scriptUuid).whenComplete(
                (chartScriptRevisionInfos, throwable) -> notifyAgentsAboutRevisionState(scriptUuid));
    }

    private void onChartRevisionTagUpdate(ChartScriptRevisionTagMessage message) {
        // Tag changes made by this instance were already applied in updateHistoricalRevisionTag.
        if (message.getOperationId().equals(currentCentralOpId)) {
            return;
        }
        String scriptUuid = message.getScriptUuid();
        boolean tagUpdated = revisionsCache.updateRevisionTag(scriptUuid, message.getRevisionUuid(),
                message.getNewTag());
        if (tagUpdated) {
            notifyAgentsAboutRevisionState(scriptUuid);
        }
    }

    private void notifyAgentsAboutRevisionState(String scriptUuid) {
        agents.forEach(agent -> agent.notifyRevisionUpdateListeners(scriptUuid));
    }

    private void onChartScriptMessage(ChartScriptMessage message) {
        if (currentCentralOpId.equals(message.getOperationId())) {
            return;
        }
        String scriptUuid = message.getEntityUuid();
        // An update reloads just that script from the server, which also sets the script loading
        // flags; a removal clears the cache entry, its revisions and the external storage copy
        // without any request.
        switch (message.getType()) {
            case SCRIPT_UPDATED:
                loadScripts(Collections.singleton(scriptUuid));
                break;
            case SCRIPT_REMOVED:
                cache.removeScript(scriptUuid);
                revisionsCache.removeRevisionsWithCode(scriptUuid);
                UserScriptsStorageSingleton.getInstance(cd).removeScriptByIdExternal(scriptUuid);
                break;
        }
    }

    private void onChartEntityMessage(ChartEntityMessage message) {
        if (currentCentralOpId.equals(message.getOperationId())) {
            return;
        }
        switch (message.getType()) {
            // Updated kinds fetch the single key from the server; removed kinds only drop it from
            // the local cache.
            case SET_UPDATED:
            case DEFAULT_UPDATED:
                loadEntities(Collections.singleton(message.getEntityKey()));
                break;
            case SET_REMOVED:
            case DEFAULT_REMOVED:
                cache.removeEntity(message.getEntityKey());
                break;
        }
    }

    private CompletionStage<ChartScriptHistoryRevisionLimits> reloadScriptRevisionLimits() {
        // This request carries no user key or other arguments.
        return Request.<ChartScriptHistoryRevisionLimits>send(cd, ChartEntitiesDescriptor.GET_SCRIPT_REVISION_LIMITS, new Object[0])
                .whenComplete((limits, throwable) -> {
                    if (throwable != null) {
                        // Storing null on failure makes the next getScriptHistoryRevisionLimits
                        // call request the limits again.
                        updateScriptRevisionLimits(null);
                    } else {
                        updateScriptRevisionLimits(limits);
                    }
                });
    }

    private void updateScriptRevisionLimits(ChartScriptHistoryRevisionLimits limits) {
        scriptHistoryRevisionLimits = limits;
    }
}
