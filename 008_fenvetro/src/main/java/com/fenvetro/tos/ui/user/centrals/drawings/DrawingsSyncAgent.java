/*
 * Implements the drawings service for one context by reading the current user key from the context
 * on every call and delegating to the central. Each mutating call first registers a random
 * operation id in performedRequests and passes it to the central. When the server's message for a
 * change comes back with an id that is still registered, messageReceived consumes the id and drops
 * the message. Every other message becomes a DrawingsEvent for all registered listeners. If a
 * request fails, or the flavor change reports false, its id is removed again.
 */
package com.fenvetro.tos.ui.user.centrals.drawings;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.drawings.DrawingsBatch;
import com.fenvetro.tos.messages.drawings.DrawingsMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.drawings.model.IndicatorId;
import com.fenvetro.toschart.drawings.service.DrawingsEvent;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.drawings.service.DrawingsServiceListener;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class DrawingsSyncAgent extends BaseAgent<DrawingsSyncCentral> implements DrawingsService {

    // Ids of operations started here; their echoed messages are not passed to listeners
    private final Set<String> performedRequests = ConcurrentHashMap.newKeySet();
    /**
     * Copy-on-write, so messageReceived can iterate while listeners are added or removed on other
     * threads. As a set, adding the same listener twice registers it once.
     */
    private final Set<DrawingsServiceListener> listeners = new CopyOnWriteArraySet<>();

    public DrawingsSyncAgent(ContextDescriptor cd) {
        // The central field used by every method below is inherited from the base class, which is
        // given the central's key here.
        super(cd, DrawingsSyncCentral.KEY);
    }

    @Override
    public CompletionStage<DrawingSetInfo> createDrawingSet(String symbol, String drawingSetName, Flavor... flavors) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        // The id is registered before the request is sent, so a server message that arrives before
        // the returned stage completes is already recognised as this agent's own.
        String operationGuid = createOperationGuid();
        CompletionStage<DrawingSetInfo> result =
            central.createDrawingSet(operationGuid,
                                     userKey,
                                     drawingSetName,
                                     symbol,
                                     flavors);
        return handleOperationGuid(operationGuid, result);
    }

    @Override
    public CompletionStage<Void> createDrawingSets(Set<DrawingSet> drawingSets) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        // No operation id is created here, so the server's messages for this batch are passed on
        // to listeners.
        return central.createDrawingSets(userKey, drawingSets);
    }

    @Override
    public CompletionStage<Set<DrawingSetInfo>> getDrawingSets(String symbol) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        // Read-only calls need no operation id.
        return central.getDrawingSetsInfo(userKey, symbol);
    }

    @Override
    public CompletionStage<Void> removeDrawingSet(String symbol, String drawingSetGuid) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        String operationGuid = createOperationGuid();
        return handleOperationGuid(operationGuid, central.removeDrawingSet(operationGuid, userKey, drawingSetGuid));
    }

    @Override
    public CompletionStage<Void> renameDrawingSet(String drawingSetGuid, String newName) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        String operationGuid = createOperationGuid();
        return handleOperationGuid(operationGuid, central.renameDrawingSet(operationGuid, userKey, drawingSetGuid, newName));
    }

    @Override
    public CompletionStage<Void> setDrawingSetFlavors(String drawingSetGuid, Set<Flavor> newFlavors) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        String operationGuid = createOperationGuid();

        // handleOperationGuid wraps the whole chain, so a failure of either the request or the
        // thenAccept step removes the id. The Boolean result is reduced to Void for the caller.
        return handleOperationGuid(operationGuid,
            central.setDrawingSetFlavors(operationGuid, userKey, drawingSetGuid, newFlavors)
                .thenAccept(result -> {
                    // A false result also unregisters the id, so a later message carrying it is
                    // not suppressed.
                    if (!result) {
                        performedRequests.remove(operationGuid);
                    }
                }));
    }

    @Override
    public CompletionStage<Map<IndicatorId, Set<DrawingModel>>> getAllDrawings(String drawingSetGuid) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        // Only the indicator-to-drawings map is exposed; the batch wrapper stays inside the
        // central.
        return central.getAllDrawings(userKey, drawingSetGuid).thenApply(DrawingsBatch::getDrawings);
    }

    @Override
    public CompletionStage<Map<IndicatorId, Set<DrawingModel>>> getDrawings(String drawingSetGuid, Set<String> drawingIds) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        return central.getDrawings(userKey, drawingSetGuid, drawingIds).thenApply(DrawingsBatch::getDrawings);
    }

    @Override
    public CompletionStage<Void> saveDrawings(String drawingSetGuid, Map<IndicatorId, Set<DrawingModel>> drawings) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        String operationGuid = createOperationGuid();
        return handleOperationGuid(operationGuid, central.saveDrawings(operationGuid, userKey, drawingSetGuid, drawings));
    }

    @Override
    public CompletionStage<Void> removeDrawings(String drawingSetGuid, Set<String> drawingIds) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        String operationGuid = createOperationGuid();
        return handleOperationGuid(operationGuid, central.removeDrawings(operationGuid, userKey, drawingSetGuid, drawingIds));
    }

    @Override
    public CompletionStage<Void> removeAllDrawingsFromIndicator(String indicatorId) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        // Like createDrawingSets, this call has no operation id, so the resulting messages reach
        // listeners.
        return central.removeAllDrawingsFromIndicator(userKey, indicatorId);
    }

    @Override
    public CompletionStage<Map<DrawingType, DrawingModel>> getDrawingDefaults() {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        return central.getDefaultDrawings(userKey);
    }

    @Override
    public CompletionStage<Void> setDrawingDefaults(DrawingModel drawingModel) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        String operationGuid = createOperationGuid();
        return handleOperationGuid(operationGuid, central.setDefaultDrawing(operationGuid, userKey, drawingModel));
    }

    @Override
    public CompletionStage<Void> resetDrawingDefaults(DrawingType drawingType) {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        String operationGuid = createOperationGuid();
        return handleOperationGuid(operationGuid, central.resetDefaultDrawing(operationGuid, userKey, drawingType));
    }

    @Override
    public CompletionStage<Void> resetAllDrawingDefaults() {
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        String operationGuid = createOperationGuid();
        return handleOperationGuid(operationGuid, central.resetAllDefaultDrawings(operationGuid, userKey));
    }

    @Override
    public void addDrawingsListener(DrawingsServiceListener drawingsServiceListener) {
        listeners.add(drawingsServiceListener);
    }

    @Override
    public void removeDrawingsListener(DrawingsServiceListener drawingsServiceListener) {
        listeners.remove(drawingsServiceListener);
    }

    /**
     * Has a side effect: the returned id is already in performedRequests. Callers must pass it on
     * to the central and wrap the stage with handleOperationGuid so that a failure unregisters it.
     */
    private String createOperationGuid() {
        String operationId = UUID.randomUUID().toString();
        performedRequests.add(operationId);

        return operationId;
    }

    // Forgets the operation id if the request fails, then propagates the failure
    private <T> CompletionStage<T> handleOperationGuid(String operationGuid, CompletionStage<T> result) {
        // exceptionally has to throw rather than return a value, so the returned stage still
        // completes exceptionally for the caller.
        return result
            .exceptionally(ex -> {
                performedRequests.remove(operationGuid);
                // An existing CompletionException is rethrown as is to avoid wrapping it twice.
                // Other throwables are wrapped because the lambda may only throw unchecked
                // exceptions.
                if (ex instanceof CompletionException) {
                    throw (CompletionException) ex;
                }
                throw new CompletionException(ex);
            });
    }

    /**
     * The central calls this for each drawings message after updating its cache. remove returns
     * true only once per id, so only the first message with a registered id is suppressed; any
     * later one with the same id reaches listeners.
     */
    public void messageReceived(DrawingsMessage message) {
        String operationId = message.getOperationId();
        if (performedRequests.remove(operationId)) {
            return;
        }
        // The event carries only the message's type, parent and changed items; the operation id is
        // not passed on.
        DrawingsEvent event = new DrawingsEvent(message.getEventType(), message.getParent(), message.getChangedItems());
        listeners.forEach(listener -> listener.processDrawingsEvent(event));
    }
}
