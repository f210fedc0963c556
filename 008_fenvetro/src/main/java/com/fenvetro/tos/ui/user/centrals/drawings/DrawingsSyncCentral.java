/*
 * Turns drawings service calls into server requests through Request.send and keeps a DrawingsCache
 * in front of the read calls. Cache entries are invalidated before several mutating requests, on
 * each incoming drawings message, and in full whenever the connection status is anything but
 * CONNECTED. When the server lists no default drawing set for a symbol, a locally created default
 * set is added and remembered in lazyDefaultDrawingSets. Reads of that set return an empty batch,
 * and the first save into it asks the server to create the set just before sending the save.
 * Incoming drawings messages update the cache first and are then handed to every agent.
 */
package com.fenvetro.tos.ui.user.centrals.drawings;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.drawings.DrawingSetsBatch;
import com.fenvetro.tos.data.drawings.DrawingsBatch;
import com.fenvetro.tos.invoker.beans.DrawingsSyncDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.drawings.DrawingsMessage;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;

public class DrawingsSyncCentral extends BaseCentral<DrawingsSyncAgent> implements PropertyListener {

    @NonNls
    private static final Logging log = Logging.getLogging(DrawingsSyncCentral.class);

    /**
     * Key under which this central is looked up; agents pass the same key to their base class.
     */
    public static final PropertyKey<DrawingsSyncCentral> KEY = new PropertyKey<>(DrawingsSyncCentral.class, false);

    /**
     * Holds drawing set lists per symbol and drawings per set. All invalidation in this class goes
     * through it.
     */
    private final DrawingsCache cache;

    // Default drawing sets per symbol that are shown but not yet created on the server
    private final Map<String, DrawingSetInfo> lazyDefaultDrawingSets = new HashMap<>();

    public DrawingsSyncCentral(ContextDescriptor cd) {
        super(cd, KEY);

        cache = new DrawingsCache();

        // Makes propertyFired run on connection status changes, which is how the cache is cleared
        // on disconnect.
        this.cd.addListener(ConnectionStatus.KEY, this);
        MessageAgent messageAgent = new MessageAgent(this.cd);
        // Every incoming message reaches onMessageReceiving, which filters out anything that is
        // not a drawings message.
        messageAgent.setListener(this::onMessageReceiving);
    }

    /**
     * Never returns normally. The generic return type only lets it be used as the value of an
     * exceptionally lambda of any type.
     */
    private static <T> T rethrowCompletionException(Throwable throwable) {
        if (throwable instanceof CompletionException) {
            throw (CompletionException) throwable;
        }
        throw new CompletionException(throwable);
    }

    public CompletionStage<DrawingSetInfo> createDrawingSet(String opGuid, UserKey userKey, String name, String symbol,
                                                            Flavor... flavors) {
        // Duplicate flavors collapse into one entry; calling with no flavors sends an empty set.
        Set<Flavor> flavorSet = Stream.of(flavors).collect(Collectors.toSet());

        // The symbol's cached set list is invalidated before sending, so the next read fetches the
        // new set from the server.
        cache.drawingSetInfoChanged(symbol);

        return Request.send(cd, DrawingsSyncDescriptor.CREATE_DRAWING_SET,
            new Object[]{opGuid, userKey, name, symbol, flavorSet});
    }

    public CompletionStage<Void> createDrawingSets(UserKey userKey, Set<DrawingSet> drawingSets) {
        // Invalidation happens before the request, whatever its outcome.
        clearCacheOnCreateDrawingSets(drawingSets);

        return Request.send(cd, DrawingsSyncDescriptor.CREATE_DRAWING_SETS_BATCH,
            new Object[]{userKey, new DrawingSetsBatch(drawingSets)});
    }

    private void clearCacheOnCreateDrawingSets(Set<DrawingSet> drawingSets) {
        for (DrawingSet drawingSet : drawingSets) {
            cache.drawingSetInfoChanged(drawingSet.getSymbol());
            // Drops both the symbol's set list and the drawings held for that set's guid.
            cache.drawingsChanged(drawingSet.getDrawingSetInfo().getGuid(), drawingSet.getDrawings());
        }
    }

    @Deprecated
    public CompletionStage<Map<String, Set<DrawingSetInfo>>> getAllDrawingSetsInfo(String operationGuid, UserKey userKey) {
        return Request.send(cd, DrawingsSyncDescriptor.GET_ALL_DRAWING_SETS_INFO,
                new Object[]{userKey});
    }

    /**
     * Fire-and-forget: a failure is only logged, and the save that triggered this call goes ahead
     * anyway. The fresh operation id is not registered with any agent, so the server's message for
     * this creation reaches listeners.
     */
    private void createDefaultDrawingSetQuietly(String symbol, String guid) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        String operationId = UUID.randomUUID().toString();

        cache.drawingSetInfoChanged(symbol);

        Request.send(cd, DrawingsSyncDescriptor.CREATE_DEFAULT_DRAWING_SET,
            new Object[]{operationId, userKey, symbol, guid})
            .exceptionally(throwable -> {
                log.error("Can't create default drawing set", throwable);
                return null;
            });
    }

    /**
     * Example: the server returns sets A and B, neither of them default, so the result is A, B and
     * D. D is created once per symbol and reused on later calls, so its guid stays stable until it
     * is saved into. Once the server's list contains a default set, the local one is forgotten and
     * the server list is returned unchanged.
     */
    public CompletionStage<Set<DrawingSetInfo>> getDrawingSetsInfo(UserKey userKey, String symbol) {
        return cache.computeDrawingSetsInfo(symbol,
                () -> Request.send(cd, DrawingsSyncDescriptor.GET_DRAWING_SETS_INFO, new Object[]{userKey, symbol}))
            .thenApply(drawingSets -> {
                if (drawingSets.stream().anyMatch(DrawingSetInfo::isDefault)) {
                    lazyDefaultDrawingSets.remove(symbol);
                    return drawingSets;
                }

                DrawingSetInfo defaultSet = lazyDefaultDrawingSets.computeIfAbsent(symbol,
                    s -> DrawingSetInfo.createDefaultSetInfo());
                // Copied so that adding the local default does not alter the set held by the
                // cache.
                Set<DrawingSetInfo> result = new HashSet<>(drawingSets);
                result.add(defaultSet);
                return result;
            });
    }

    public CompletionStage<Void> renameDrawingSet(String operationGuid, UserKey userKey, String guid, String newName) {
        // Only the set guid is known here, not its symbol, so the call takes no symbol argument.
        // The same applies to remove and setFlavors below.
        cache.drawingSetInfoChanged();
        return Request.send(cd, DrawingsSyncDescriptor.RENAME_DRAWING_SET,
            new Object[]{operationGuid, userKey, guid, newName});
    }

    public CompletionStage<Void> removeDrawingSet(String operationGuid, UserKey userKey, String guid) {
        cache.drawingSetInfoChanged();
        return Request.send(cd, DrawingsSyncDescriptor.REMOVE_DRAWING_SET,
                new Object[]{operationGuid, userKey, guid});
    }

    public CompletionStage<Boolean> setDrawingSetFlavors(String operationGuid, UserKey userKey, String guid,
                                                         Set<Flavor> newFlavors) {
        cache.drawingSetInfoChanged();
        return Request.send(cd, DrawingsSyncDescriptor.SET_DRAWING_SET_FLAVORS,
                new Object[]{operationGuid, userKey, guid, newFlavors});
    }

    public CompletionStage<Void> saveDrawings(String operationGuid, UserKey userKey, String dsGuid,
                                              Map<IndicatorId, Set<DrawingModel>> drawings) {
        // The create-default request is sent before the save request, so the server is asked to
        // create the set first.
        createDefaultDrawingSetIfNeeded(dsGuid);
        return sendSaveDrawingsRequest(operationGuid, userKey, dsGuid, drawings);
    }

    private void createDefaultDrawingSetIfNeeded(String dsGuid) {
        if (lazyDefaultDrawingSets.isEmpty()) {
            return;
        }

        // Finds the symbol whose local default set has this guid; for guids of sets already on the
        // server, nothing matches.
        Optional<String> symbol = lazyDefaultDrawingSets.entrySet().stream()
            .filter(entry -> entry.getValue().getGuid().equals(dsGuid))
            .map(Map.Entry::getKey)
            .findFirst();

        if (!symbol.isPresent()) {
            return;
        }

        createDefaultDrawingSetQuietly(symbol.get(), dsGuid);
        // Removing the entry means only the first save into a local default set triggers its
        // creation.
        lazyDefaultDrawingSets.remove(symbol.get());
    }

    private CompletionStage<Void> sendSaveDrawingsRequest(String operationGuid, UserKey userKey, String dsGuid,
                                                          Map<IndicatorId, Set<DrawingModel>> drawings) {
        DrawingsBatch drawingsBatch = new DrawingsBatch(drawings);
        // The save is recorded in the cache before sending and is removed again only if the
        // request fails.
        cache.putDrawingsSaveOperation(operationGuid, dsGuid, drawingsBatch);

        return Request.<Void>send(cd, DrawingsSyncDescriptor.SAVE_DRAWINGS,
            new Object[]{operationGuid, userKey, dsGuid, drawingsBatch})
            .exceptionally(throwable -> {
                cache.removeDrawingsSaveOperation(operationGuid, drawingsBatch);
                return DrawingsSyncCentral.<Void>rethrowCompletionException(throwable);
            });
    }

    public CompletionStage<DrawingsBatch> getAllDrawings(UserKey userKey, String drawingSetGuid) {
        // A local default set does not exist on the server yet, so an empty batch is returned
        // without a request.
        if (isLazyDefaultDs(drawingSetGuid)) {
            return CompletableFuture.completedFuture(new DrawingsBatch(Collections.emptyMap()));
        }

        return cache.computeAllDrawings(drawingSetGuid,
                () -> Request.send(cd, DrawingsSyncDescriptor.GET_ALL_DRAWINGS,
                    new Object[]{userKey, drawingSetGuid}));
    }

    private boolean isLazyDefaultDs(String guid) {
        if (lazyDefaultDrawingSets.isEmpty()) {
            return false;
        }

        return lazyDefaultDrawingSets.values().stream()
            .anyMatch(info -> info.getGuid().equals(guid));
    }

    public CompletionStage<DrawingsBatch> getDrawings(UserKey userKey, String drawingSetGuid, Set<String> drawingIds) {
        // Looked up in the cache by the requested drawing ids.
        return cache.computeDrawings(drawingIds,
                () -> Request.send(cd, DrawingsSyncDescriptor.GET_DRAWINGS,
                    new Object[]{userKey, drawingSetGuid, drawingIds}));
    }

    public CompletionStage<Void> removeDrawings(String operationGuid, UserKey userKey, String guid, Set<String> drawingsGuids) {
        // The operation id is passed to the cache together with the changed ids, as notifyCache
        // does for incoming messages.
        cache.drawingsChanged(guid, drawingsGuids, operationGuid);
        return Request.send(cd, DrawingsSyncDescriptor.REMOVE_DRAWINGS,
                new Object[]{operationGuid, userKey, guid, drawingsGuids});
    }

    public CompletionStage<Void> removeAllDrawingsFromIndicator(UserKey userKey, String indicatorId) {
        // The affected sets are not known here, so the whole cache is dropped.
        cache.clear();
        return Request.send(cd, DrawingsSyncDescriptor.REMOVE_ALL_DRAWINGS_FROM_INDICATOR,
                new Object[]{userKey, indicatorId});
    }

    /**
     * Default drawings bypass the cache, so they need no invalidation.
     */
    public CompletionStage<Map<DrawingType, DrawingModel>> getDefaultDrawings(UserKey userKey) {
        return Request.send(cd, DrawingsSyncDescriptor.GET_DEFAULT_DRAWINGS,
                new Object[]{userKey});
    }

    public CompletionStage<Void> setDefaultDrawing(String operationGuid, UserKey userKey, DrawingModel newDefault) {
        return Request.send(cd, DrawingsSyncDescriptor.SET_DEFAULT_DRAWING,
                new Object[]{operationGuid, userKey, newDefault});
    }

    public CompletionStage<Void> resetDefaultDrawing(String operationGuid, UserKey userKey, DrawingType drawingType) {
        return Request.send(cd, DrawingsSyncDescriptor.RESET_DEFAULT_DRAWING,
                new Object[]{operationGuid, userKey, drawingType});
    }

    public CompletionStage<Void> resetAllDefaultDrawings(String operationGuid, UserKey userKey) {
        return Request.send(cd, DrawingsSyncDescriptor.RESET_ALL_DEFAULT_DRAWINGS,
                new Object[]{operationGuid, userKey});
    }

    private void onMessageReceiving(MessageBase rawMessage) {
        if (!(rawMessage instanceof DrawingsMessage)) {
            return;
        }

        DrawingsMessage message = (DrawingsMessage) rawMessage;

        // The cache is updated before agents are notified, so listeners that read drawings in
        // response get fresh data.
        notifyCache(message);
        agents.forEach(listener -> listener.messageReceived(message));
    }

    private void notifyCache(DrawingsMessage message) {
        switch (message.getEventType()) {
            case DRAWING_SET_CREATED:
            case DRAWING_SET_RENAMED:
            case DRAWING_SET_DELETED:
            case DRAWING_SET_FLAVOR_SET:
                cache.drawingSetInfoChanged(message.getParent());
                break;
            case DRAWINGS_UPDATED:
            case DRAWINGS_DELETED:
                cache.drawingsChanged(message.getParent(), message.getChangedItems(), message.getOperationId());
                break;
            // Default drawings are not cached, so these events need no cache change.
            case DRAWING_DEFAULTS_SET:
            case DRAWING_DEFAULTS_RESET:
            case DRAWING_DEFAULTS_RESET_ALL:
                break;
            default:
                // An event type not listed here throws from the message handler, and agents are
                // not notified.
                throw new IllegalStateException("Unknown operation: " + message.getEventType());
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key != ConnectionStatus.KEY) {
            return;
        }

        // Any status other than CONNECTED clears the whole cache. Becoming connected again changes
        // nothing, so data is refetched on the next read.
        if (ConnectionStatus.KEY.getValue(cd) != ConnectionStatus.CONNECTED) {
            cache.clear();
        }
    }
}
