/*
 * Part of the trading server stand-in (stubs/server): DrawingsSyncService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.DrawingSetNameOccupiedException;
import com.fenvetro.tos.api.DrawingSetNotFoundException;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.drawings.DrawingSetsBatch;
import com.fenvetro.tos.data.drawings.DrawingsBatch;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user's drawing sets, each of one symbol with its drawings by indicator, and the user's default
 * drawings by kind, kept per user while the server runs. The client names a set by its guid.
 */
public class DrawingsSyncAnswers {
    private final TradingServerStandIn server;
    private final Map<String, UserDrawings> users = new ConcurrentHashMap<>();

    public DrawingsSyncAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    private UserDrawings drawings(UserKey userKey) throws UserNotFoundException {
        return users.computeIfAbsent(server.findUser(userKey).login, login -> new UserDrawings());
    }

    /**
     * A new set of the symbol under the name, which no other set of the symbol may have.
     */
    public DrawingSetInfo createDrawingSet(String operationId, UserKey userKey, String name, String symbol,
                                           Set<Flavor> flavors) throws UserNotFoundException, DrawingSetNameOccupiedException {
        UserDrawings drawings = drawings(userKey);
        synchronized (drawings) {
            for (StoredSet set : drawings.sets.values()) {
                if (set.symbol.equals(symbol) && set.info.getName().equals(name))
                    throw new DrawingSetNameOccupiedException("A drawing set of " + symbol + " is named " + name);
            }
            return drawings.add(symbol, new DrawingSetInfo(UUID.randomUUID().toString(), name, false), flavors,
                new HashMap<>()).info;
        }
    }

    /**
     * The symbol's default set under the guid the client gave it; the set already there when the
     * symbol has one.
     */
    public DrawingSetInfo createDefaultDrawingSet(String operationId, UserKey userKey, String symbol, String guid)
        throws UserNotFoundException
    {
        UserDrawings drawings = drawings(userKey);
        synchronized (drawings) {
            for (StoredSet set : drawings.sets.values()) {
                if (set.symbol.equals(symbol) && set.info.isDefault())
                    return set.info;
            }
            return drawings.add(symbol, new DrawingSetInfo(guid, "", true), new HashSet<>(), new HashMap<>()).info;
        }
    }

    public void createDrawingSets(UserKey userKey, DrawingSetsBatch batch) throws UserNotFoundException {
        UserDrawings drawings = drawings(userKey);
        synchronized (drawings) {
            for (DrawingSet set : batch.getDrawingSets())
                drawings.add(set.getSymbol(), set.getDrawingSetInfo(), new HashSet<>(), set.getDrawings());
        }
    }

    public Map<String, Set<DrawingSetInfo>> getAllDrawingSetsInfo(UserKey userKey) throws UserNotFoundException {
        UserDrawings drawings = drawings(userKey);
        Map<String, Set<DrawingSetInfo>> result = new HashMap<>();
        synchronized (drawings) {
            for (StoredSet set : drawings.sets.values())
                result.computeIfAbsent(set.symbol, s -> new LinkedHashSet<>()).add(set.info);
        }
        return result;
    }

    public Set<DrawingSetInfo> getDrawingSetsInfo(UserKey userKey, String symbol) throws UserNotFoundException {
        UserDrawings drawings = drawings(userKey);
        Set<DrawingSetInfo> result = new LinkedHashSet<>();
        synchronized (drawings) {
            for (StoredSet set : drawings.sets.values()) {
                if (set.symbol.equals(symbol))
                    result.add(set.info);
            }
        }
        return result;
    }

    public void renameDrawingSet(String operationId, UserKey userKey, String guid, String newName)
        throws UserNotFoundException, DrawingSetNotFoundException, DrawingSetNameOccupiedException
    {
        UserDrawings drawings = drawings(userKey);
        synchronized (drawings) {
            StoredSet set = drawings.find(guid);
            for (StoredSet other : drawings.sets.values()) {
                if (other != set && other.symbol.equals(set.symbol) && other.info.getName().equals(newName))
                    throw new DrawingSetNameOccupiedException("A drawing set of " + set.symbol + " is named " + newName);
            }
            set.info = new DrawingSetInfo(guid, newName, set.info.isDefault());
        }
    }

    public void removeDrawingSet(String operationId, UserKey userKey, String guid)
        throws UserNotFoundException, DrawingSetNotFoundException
    {
        UserDrawings drawings = drawings(userKey);
        synchronized (drawings) {
            drawings.find(guid);
            drawings.sets.remove(guid);
        }
    }

    public boolean setDrawingSetFlavors(String operationId, UserKey userKey, String guid, Set<Flavor> flavors)
        throws UserNotFoundException, DrawingSetNotFoundException
    {
        UserDrawings drawings = drawings(userKey);
        synchronized (drawings) {
            StoredSet set = drawings.find(guid);
            boolean changed = !set.flavors.equals(flavors);
            set.flavors = new HashSet<>(flavors);
            return changed;
        }
    }

    /**
     * Adds the drawings to the set, in place of those with the same guid.
     */
    public void saveDrawings(String operationId, UserKey userKey, String guid, DrawingsBatch batch)
        throws UserNotFoundException, DrawingSetNotFoundException
    {
        UserDrawings drawings = drawings(userKey);
        synchronized (drawings) {
            StoredSet set = drawings.find(guid);
            Set<String> saved = batch.getDrawingIds();
            set.drawings.values().forEach(models -> models.removeIf(model -> saved.contains(model.getGuid())));
            batch.getDrawings().forEach((indicator, models) ->
                set.drawings.computeIfAbsent(indicator, i -> new LinkedHashSet<>()).addAll(models));
        }
    }

    public DrawingsBatch getAllDrawings(UserKey userKey, String guid)
        throws UserNotFoundException, DrawingSetNotFoundException
    {
        UserDrawings drawings = drawings(userKey);
        synchronized (drawings) {
            return new DrawingsBatch(copy(drawings.find(guid).drawings, null));
        }
    }

    public DrawingsBatch getDrawings(UserKey userKey, String guid, Set<String> drawingIds)
        throws UserNotFoundException, DrawingSetNotFoundException
    {
        UserDrawings drawings = drawings(userKey);
        synchronized (drawings) {
            return new DrawingsBatch(copy(drawings.find(guid).drawings, drawingIds));
        }
    }

    public void removeDrawings(String operationId, UserKey userKey, String guid, Set<String> drawingIds)
        throws UserNotFoundException, DrawingSetNotFoundException
    {
        UserDrawings drawings = drawings(userKey);
        synchronized (drawings) {
            drawings.find(guid).drawings.values().forEach(models -> models.removeIf(m -> drawingIds.contains(m.getGuid())));
        }
    }

    public void removeAllDrawingsFromIndicator(UserKey userKey, String indicatorId) throws UserNotFoundException {
        UserDrawings drawings = drawings(userKey);
        IndicatorId id = new IndicatorId(indicatorId);
        synchronized (drawings) {
            drawings.sets.values().forEach(set -> set.drawings.remove(id));
        }
    }

    public Map<DrawingType, DrawingModel> getDefaultDrawings(UserKey userKey) throws UserNotFoundException {
        return new EnumMap<>(drawings(userKey).defaults);
    }

    /**
     * A default drawing without a kind is not kept.
     */
    public void setDefaultDrawing(String operationId, UserKey userKey, DrawingModel drawing) throws UserNotFoundException {
        if (drawing.getType() != null)
            drawings(userKey).defaults.put(drawing.getType(), drawing);
    }

    public void resetDefaultDrawing(String operationId, UserKey userKey, DrawingType type) throws UserNotFoundException {
        drawings(userKey).defaults.remove(type);
    }

    public void resetAllDefaultDrawings(String operationId, UserKey userKey) throws UserNotFoundException {
        drawings(userKey).defaults.clear();
    }

    private static Map<IndicatorId, Set<DrawingModel>> copy(Map<IndicatorId, Set<DrawingModel>> drawings,
                                                           Collection<String> only) {
        Map<IndicatorId, Set<DrawingModel>> result = new HashMap<>();
        drawings.forEach((indicator, models) -> {
            Set<DrawingModel> kept = new LinkedHashSet<>();
            for (DrawingModel model : models) {
                if (only == null || only.contains(model.getGuid()))
                    kept.add(model);
            }
            if (!kept.isEmpty())
                result.put(indicator, kept);
        });
        return result;
    }

    /**
     * One user's sets by guid, in the order made, and default drawings.
     */
    private static class UserDrawings {
        final Map<String, StoredSet> sets = new LinkedHashMap<>();
        final Map<DrawingType, DrawingModel> defaults = new ConcurrentHashMap<>();

        StoredSet add(String symbol, DrawingSetInfo info, Set<Flavor> flavors, Map<IndicatorId, Set<DrawingModel>> drawings) {
            StoredSet set = new StoredSet(symbol, info, flavors);
            drawings.forEach((indicator, models) -> set.drawings.put(indicator, new LinkedHashSet<>(models)));
            sets.put(info.getGuid(), set);
            return set;
        }

        StoredSet find(String guid) throws DrawingSetNotFoundException {
            StoredSet set = sets.get(guid);
            if (set == null)
                throw new DrawingSetNotFoundException("No drawing set " + guid);
            return set;
        }
    }

    private static class StoredSet {
        final String symbol;
        final Map<IndicatorId, Set<DrawingModel>> drawings = new HashMap<>();
        DrawingSetInfo info;
        Set<Flavor> flavors;

        StoredSet(String symbol, DrawingSetInfo info, Set<Flavor> flavors) {
            this.symbol = symbol;
            this.info = info;
            this.flavors = new HashSet<>(flavors);
        }
    }
}
