// Stand-in for the chart engine (com.fenvetro.toschart): a store of drawings kept in memory, for
// charts whose drawings are not saved on the server.
package com.fenvetro.toschart.drawings.service;

import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every call is done at once and answers with a completed stage; the listeners are told of each
 * change. No drawing defaults are kept, so the defaults by drawing type are always empty.
 */
public class LocalDrawingsService implements DrawingsService {
    private final Map<String, Set<DrawingSetInfo>> setsBySymbol = new HashMap<>();
    private final Map<String, String> setNames = new HashMap<>();
    private final Map<String, Set<Flavor>> setFlavors = new HashMap<>();
    private final Map<String, Map<IndicatorId, Set<DrawingModel>>> drawingsBySet = new HashMap<>();
    private final List<DrawingsServiceListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public synchronized CompletionStage<DrawingSetInfo> createDrawingSet(String symbol, String drawingSetName,
            Flavor... flavors) {
        DrawingSetInfo info = new DrawingSetInfo(UUID.randomUUID().toString(), drawingSetName, false);
        setsBySymbol.computeIfAbsent(symbol, s -> new LinkedHashSet<>()).add(info);
        setNames.put(info.getGuid(), drawingSetName);
        setFlavors.put(info.getGuid(), new HashSet<>(Arrays.asList(flavors)));
        fire(DrawingsEventType.DRAWING_SET_CREATED, symbol, info.getGuid());
        return CompletableFuture.completedFuture(info);
    }

    @Override
    public synchronized CompletionStage<Void> createDrawingSets(Set<DrawingSet> drawingSets) {
        for (DrawingSet set : drawingSets) {
            DrawingSetInfo info = set.getDrawingSetInfo();
            setsBySymbol.computeIfAbsent(set.getSymbol(), s -> new LinkedHashSet<>()).add(info);
            drawingsBySet.put(info.getGuid(), copy(set.getDrawings()));
            fire(DrawingsEventType.DRAWING_SET_CREATED, set.getSymbol(), info.getGuid());
        }
        return done();
    }

    @Override
    public synchronized CompletionStage<Set<DrawingSetInfo>> getDrawingSets(String symbol) {
        return CompletableFuture.completedFuture(new LinkedHashSet<>(setsBySymbol.getOrDefault(symbol,
                Collections.emptySet())));
    }

    @Override
    public synchronized CompletionStage<Void> removeDrawingSet(String symbol, String drawingSetGuid) {
        Set<DrawingSetInfo> sets = setsBySymbol.get(symbol);
        if (sets != null) {
            sets.removeIf(info -> info.getGuid().equals(drawingSetGuid));
        }
        setNames.remove(drawingSetGuid);
        setFlavors.remove(drawingSetGuid);
        drawingsBySet.remove(drawingSetGuid);
        fire(DrawingsEventType.DRAWING_SET_DELETED, symbol, drawingSetGuid);
        return done();
    }

    @Override
    public synchronized CompletionStage<Void> renameDrawingSet(String drawingSetGuid, String newName) {
        setNames.put(drawingSetGuid, newName);
        fire(DrawingsEventType.DRAWING_SET_RENAMED, drawingSetGuid, drawingSetGuid);
        return done();
    }

    @Override
    public synchronized CompletionStage<Void> setDrawingSetFlavors(String drawingSetGuid, Set<Flavor> newFlavors) {
        setFlavors.put(drawingSetGuid, new HashSet<>(newFlavors));
        fire(DrawingsEventType.DRAWING_SET_FLAVOR_SET, drawingSetGuid, drawingSetGuid);
        return done();
    }

    @Override
    public synchronized CompletionStage<Map<IndicatorId, Set<DrawingModel>>> getAllDrawings(String drawingSetGuid) {
        return CompletableFuture.completedFuture(copy(drawingsBySet.getOrDefault(drawingSetGuid,
                Collections.emptyMap())));
    }

    @Override
    public synchronized CompletionStage<Map<IndicatorId, Set<DrawingModel>>> getDrawings(String drawingSetGuid,
            Set<String> drawingIds) {
        Map<IndicatorId, Set<DrawingModel>> result = new HashMap<>();
        drawingsBySet.getOrDefault(drawingSetGuid, Collections.emptyMap()).forEach((indicator, drawings) -> {
            for (DrawingModel drawing : drawings) {
                if (drawingIds.contains(drawing.getGuid())) {
                    result.computeIfAbsent(indicator, i -> new HashSet<>()).add(drawing);
                }
            }
        });
        return CompletableFuture.completedFuture(result);
    }

    @Override
    public synchronized CompletionStage<Void> saveDrawings(String drawingSetGuid, Map<IndicatorId,
            Set<DrawingModel>> drawings) {
        Map<IndicatorId, Set<DrawingModel>> stored = drawingsBySet.computeIfAbsent(drawingSetGuid,
                g -> new HashMap<>());
        Set<String> saved = new HashSet<>();
        drawings.forEach((indicator, models) -> {
            Set<DrawingModel> set = stored.computeIfAbsent(indicator, i -> new HashSet<>());
            set.removeAll(models);
            set.addAll(models);
            models.forEach(model -> saved.add(model.getGuid()));
        });
        fire(DrawingsEventType.DRAWINGS_UPDATED, drawingSetGuid, saved);
        return done();
    }

    @Override
    public synchronized CompletionStage<Void> removeDrawings(String drawingSetGuid, Set<String> drawingIds) {
        drawingsBySet.getOrDefault(drawingSetGuid, Collections.emptyMap()).values()
            .forEach(models -> models.removeIf(model -> drawingIds.contains(model.getGuid())));
        fire(DrawingsEventType.DRAWINGS_DELETED, drawingSetGuid, drawingIds);
        return done();
    }

    @Override
    public synchronized CompletionStage<Void> removeAllDrawingsFromIndicator(String indicatorId) {
        IndicatorId id = new IndicatorId(indicatorId);
        drawingsBySet.forEach((guid, drawings) -> {
            Set<DrawingModel> removed = drawings.remove(id);
            if (removed != null) {
                Set<String> ids = new HashSet<>();
                removed.forEach(model -> ids.add(model.getGuid()));
                fire(DrawingsEventType.DRAWINGS_DELETED, guid, ids);
            }
        });
        return done();
    }

    @Override
    public CompletionStage<Map<DrawingType, DrawingModel>> getDrawingDefaults() {
        return CompletableFuture.completedFuture(new EnumMap<>(DrawingType.class));
    }

    @Override
    public CompletionStage<Void> setDrawingDefaults(DrawingModel drawingModel) {
        fire(DrawingsEventType.DRAWING_DEFAULTS_SET, "", drawingModel.getGuid());
        return done();
    }

    @Override
    public CompletionStage<Void> resetDrawingDefaults(DrawingType drawingType) {
        fire(DrawingsEventType.DRAWING_DEFAULTS_RESET, "", drawingType.name());
        return done();
    }

    @Override
    public CompletionStage<Void> resetAllDrawingDefaults() {
        fire(DrawingsEventType.DRAWING_DEFAULTS_RESET_ALL, "", Collections.emptySet());
        return done();
    }

    @Override
    public void addDrawingsListener(DrawingsServiceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeDrawingsListener(DrawingsServiceListener listener) {
        listeners.remove(listener);
    }

    private void fire(DrawingsEventType type, String parent, String item) {
        fire(type, parent, Collections.singleton(item));
    }

    private void fire(DrawingsEventType type, String parent, Set<String> items) {
        DrawingsEvent event = new DrawingsEvent(type, parent, new HashSet<>(items));
        listeners.forEach(listener -> listener.processDrawingsEvent(event));
    }

    private static Map<IndicatorId, Set<DrawingModel>> copy(Map<IndicatorId, Set<DrawingModel>> drawings) {
        Map<IndicatorId, Set<DrawingModel>> copy = new HashMap<>();
        drawings.forEach((indicator, models) -> copy.put(indicator, new HashSet<>(models)));
        return copy;
    }

    private static CompletionStage<Void> done() {
        return CompletableFuture.completedFuture(null);
    }
}
