package com.fenvetro.tos.ui.user.centrals.chart;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.chart.ChartEntity;
import com.fenvetro.tos.data.chart.ChartEntityInfo;
import com.fenvetro.tos.data.chart.ChartScriptInfo;
import com.fenvetro.toschart.model.ChartScript;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * In-memory store of scripts and chart entities, each kept with a version. storageStateVersion
 * grows by one on every change that takes effect, so callers can spot changes by comparing
 * getCacheStateVersion values.
 */
public class ChartEntitiesCache {
    @NonNls private static final Logging log = Logging.getLogging(ChartEntitiesCache.class);

    /**
     * Marks values stored without a server version. Outdated checks use "cached < server", so any
     * server version of 0 or more makes such an entry outdated. For example, cached -1 against
     * server 0 means the entry is fetched again.
     */
    private static final int NO_VERSION = -1;

    private final Map<String, Entry<CachedScript>> scripts = new HashMap<>();
    private final Map<ChartEntityInfo.Key, Entry<String>> entities = new HashMap<>();
    private int storageStateVersion;

    private static <K, T> Stream<T> allValues(Map<K, Entry<T>> cache) {
        return cache.values().stream().map(Entry::getValue);
    }

    /**
     * Returns ids from upToDateInfos that are absent or have a lower cached version. Equal or
     * higher cached versions are kept. Ids cached here but not listed are never returned, and
     * retainAll handles those. Example: cache {a:3, b:5}, server {a:4, b:5, c:1} gives [a, c].
     */
    private static <K, T> Collection<K> getMissingAndOutdatedValues(Map<K, Entry<T>> cache, Collection<Pair<K, Integer>> upToDateInfos) {
        Collection<K> missingAndOutdated = new ArrayList<>();
        for (Pair<K, Integer> info : upToDateInfos) {
            K id = info.getFirst();
            if (!cache.containsKey(id)) {
                missingAndOutdated.add(id);
                continue;
            }
            int version = cache.get(id).getVersion();
            if (version < info.getSecond()) {
                missingAndOutdated.add(id);
            }
        }
        return missingAndOutdated;
    }

    public Collection<ChartScript> getAllScripts() {
        return allValues(scripts).map(Pair::getFirst).collect(Collectors.toList());
    }

    /**
     * A script present with the other candlestick flag counts as absent.
     */
    public boolean containsScript(@NotNull String scriptUuid, boolean candlestick) {
        Entry<CachedScript> entry = scripts.get(scriptUuid);
        if (entry == null) return false;
        return entry.getFirst().isCandlestick() == candlestick;
    }

    /**
     * Puts script to cache and clears version
     *
     * Use this method if you don't store versions for scripts
     *
     * @param script script to be put
     * @param candlestick is script is candlestick pattern
     * @return true if script was added or its value was changed
     */
    public boolean putScript(@NotNull ChartScript script, boolean candlestick) {
        return putValue(scripts, new CachedScript(script, candlestick), CachedScript::getId);
    }

    /**
     * Puts script and its version to cache
     * @param script script to be put
     * @param candlestick is script is candlestick pattern
     * @param version version of script
     * @return true if script was added or its value/version changed
     */
    public boolean putScript(@NotNull ChartScript script, boolean candlestick, int version) {
        return putValue(scripts, new CachedScript(script, candlestick), CachedScript::getId, version);
    }

    /**
     * Replaces version of script in cache if expected script is already present.
     *
     * Difference with {@link #putScript(ChartScript, boolean, int)}:
     *      - this method doesn't add script to cache
     *      - this method replaces version of provided script if exists AND different
     *
     * @param expectedScript expected script in cache
     * @param candlestick is expected script is candlestick pattern
     * @param version new version
     * @return true if version was updated
     */
    public boolean replaceScriptVersion(@NotNull ChartScript expectedScript, boolean candlestick, int version) {
        return replaceVersion(scripts, new CachedScript(expectedScript, candlestick), CachedScript::getId, version);
    }

    /**
     * Removes script from cache
     * @param uuid uuid of script to be removed
     * @return true if script was present and removed
     */
    public boolean removeScript(@NotNull String uuid) {
        return remove(scripts, uuid);
    }

    public Collection<String> getMissingAndOutdatedScriptIds(Collection<ChartScriptInfo> serverScriptInfos) {
        // A uuid listed twice by the server may appear twice in the result.
        List<Pair<String, Integer>> upToDateInfos = serverScriptInfos.stream().map(info -> new Pair<>(info.getUuid(), info.getVersion())).collect(Collectors.toList());
        return getMissingAndOutdatedValues(scripts, upToDateInfos);
    }

    public void retainAllScripts(Collection<String> scriptsToKeep) {
        retainAll(scripts, scriptsToKeep);
    }

    /**
     * Copies the entry collection, so later cache changes do not alter what the caller iterates.
     */
    public Collection<Entry<CachedScript>> getCachedScripts() {
        return new ArrayList<>(scripts.values());
    }

    public Collection<String> getAllCandlestickPatternIds()
    {
        // Scripts and patterns share one map keyed by uuid, so this filters on the stored flag.
        return allValues(scripts).filter(CachedScript::isCandlestick).map(CachedScript::getId).collect(Collectors.toList());
    }

    public Collection<ChartScript> getAllCandlestickPatterns() {
        return allValues(scripts).filter(CachedScript::isCandlestick).map(CachedScript::getScript).collect(Collectors.toList());
    }

    public Collection<ChartEntity> getAllEntities() {
        Collection<ChartEntity> result = new ArrayList<>();
        for (Map.Entry<ChartEntityInfo.Key, Entry<String>> mapEntry : entities.entrySet()) {
            Entry<String> entry = mapEntry.getValue();
            result.add(new ChartEntity(mapEntry.getKey(), entry.getValue(), entry.getVersion()));
        }
        return result;
    }

    /**
     * Unlike putScript without a version, this goes through the versioned putValue. Putting an
     * unchanged value still drops a known version to NO_VERSION and counts as a change.
     */
    public boolean putEntity(@NotNull ChartEntityInfo.Key key, @NotNull String value) {
        return putValue(entities, value, s -> key, NO_VERSION);
    }

    public boolean putEntity(@NotNull ChartEntityInfo.Key key, @NotNull String value, int version) {
        return putValue(entities, value, s -> key, version);
    }

    public Optional<String> getEntityValue(@NotNull ChartEntityInfo.Key key) {
        Entry<String> entry = entities.get(key);
        return entry == null ? Optional.empty() : Optional.of(entry.getValue());
    }

    /**
     * Only chart-set types are accepted. Any other type throws IllegalArgumentException.
     */
    public Collection<String> getAllEntityNames(ChartEntityInfo.Type type) {
        if (!type.isChartSet()) {
            throw new IllegalArgumentException("Get all entity names allowed only for chart sets");
        }
        return entities.keySet().stream()
            .filter(key -> key.getType() == type)
            .map(ChartEntityInfo.Key::getName)
            .collect(Collectors.toList());
    }

    public Collection<ChartEntityInfo.Key> getMissingAndOutdatedEntityIds(Collection<ChartEntityInfo> serverEntityInfos) {
        List<Pair<ChartEntityInfo.Key, Integer>> upToDateInfos = serverEntityInfos.stream()
            .map(info -> new Pair<>(info.getKey(), info.getVersion()))
            .collect(Collectors.toList());
        return getMissingAndOutdatedValues(entities, upToDateInfos);
    }

    public boolean replaceEntityVersion(@NotNull ChartEntityInfo.Key key, @NotNull String value, int version) {
        return replaceVersion(entities, value, s -> key, version);
    }

    public void retainAllEntities(Collection<ChartEntityInfo.Key> entitiesToKeep) {
        retainAll(entities, entitiesToKeep);
    }

    public boolean removeEntity(@NotNull ChartEntityInfo.Key key) {
        return remove(entities, key);
    }

    public int getCacheStateVersion() {
        return storageStateVersion;
    }

    /**
     * Bumps the state version even when both maps were already empty.
     */
    public void clear() {
        scripts.clear();
        entities.clear();
        storageStateVersion++;
    }

    /**
     * Sizes are character counts, not bytes. Entity keys without a name add nothing.
     */
    public void logState() {
        log.info("ChartEntitiesCache state.");

        int scriptsCount = 0;
        int scriptsSize = 0;
        for (Entry<CachedScript> scriptEntry: scripts.values()) {
            scriptsCount++;
            ChartScript script = scriptEntry.getValue().getScript();
            scriptsSize += script.getUuid().length();
            scriptsSize += script.getName().length();
            scriptsSize += script.getCode().length();
        }
        log.info("Scripts count: " + scriptsCount);
        log.info("Approximate scripts size: " + scriptsSize + " symbols");

        int entitiesCount = 0;
        int entitiesSize = 0;
        for (Map.Entry<ChartEntityInfo.Key, Entry<String>> entityEntry: entities.entrySet()) {
            entitiesCount++;
            entitiesSize += entityEntry.getValue().getValue().length();
            String name = entityEntry.getKey().getName();
            if (name != null) {
                entitiesSize += name.length();
            }
        }
        log.info("Entities count: " + entitiesCount);
        log.info("Approximate entities size: " + entitiesSize + " symbols");
    }

    /**
     * Puts value to cache and clears version
     * @param value value to be put
     * @param idProvider function to extract key from value
     * @param <K> type of map key
     * @param <T> type of value
     * @return true if value was added or its value was changed
     */
    private <K, T> boolean putValue(Map<K, Entry<T>> cache, T value, Function<T, K> idProvider) {
        // When an equal value is already cached, the old entry is left as is, including its
        // version, and false is returned. Only a new or different value is stored with NO_VERSION.
        K id = idProvider.apply(value);
        Entry<T> oldEntry = cache.get(id);
        if (oldEntry != null && Objects.equals(oldEntry.getValue(), value)) {
            return false;
        }
        cache.put(id, new Entry<>(value, NO_VERSION));
        storageStateVersion++;
        return true;
    }

    /**
     * Puts value and its version to cache
     */
    private <K, T> boolean putValue(Map<K, Entry<T>> cache, T value, Function<T, K> idProvider, int version) {
        K id = idProvider.apply(value);
        Entry<T> oldEntry = cache.get(id);
        Entry<T> newEntry = new Entry<>(value, version);
        // oldEntry is null for a new id and never equals newEntry, so new ids are always stored.
        if (Objects.equals(oldEntry, newEntry)) {
            return false;
        }
        cache.put(id, newEntry);
        storageStateVersion++;
        return true;
    }

    /**
     * Replaces version of value in cache, if value is present
     *
     * Difference with {@link #putValue(Map, Object, Function, int)}:
     *      - this method doesn't add a value to cache
     *      - this method replaces version of provided value if exists and different
     * @return true if version was updated
     */
    private <K, T> boolean replaceVersion(Map<K, Entry<T>> cache, T expectedValue, Function<T, K> idProvider, int version) {
        K id = idProvider.apply(expectedValue);
        Entry<T> actualEntry = cache.get(id);
        // The version is attached only if the cached value still equals the expected one. Content
        // that changed in the meantime keeps its own version.
        if (actualEntry == null || !Objects.equals(actualEntry.getValue(), expectedValue)) {
            return false;
        }
        // Both sides are boxed here. Objects.equals compares the numbers, not the references.
        if (Objects.equals(actualEntry.getVersion(), version)) {
            return false;
        }
        cache.put(id, new Entry<>(expectedValue, version));
        storageStateVersion++;
        return true;
    }

    private <K, T> boolean remove(Map<K, Entry<T>> cache, K id) {
        if (cache.remove(id) != null) {
            storageStateVersion++;
            return true;
        }
        return false;
    }

    private <K, T> void retainAll(Map<K, Entry<T>> cache, Collection<K> idsToKeep) {
        // Removing through keySet removes the map entries as well. Ids to keep that are not cached
        // are ignored, and an empty idsToKeep empties the map.
        boolean valuesChanged = cache.keySet().retainAll(idsToKeep);
        if (valuesChanged) {
            storageStateVersion++;
        }
    }

    /**
     * A value paired with its version. The version is NO_VERSION when it is not known.
     */
    public static class Entry<T> extends Pair<T, Integer> {
        public Entry(T value, Integer version) {
            super(value, version);
        }

        public T getValue() {
            return getFirst();
        }

        public int getVersion() {
            return getSecond();
        }
    }

    /**
     * A script paired with its candlestick flag. The key is the script uuid alone, so a script and
     * a pattern with the same uuid share one slot.
     */
    public static class CachedScript extends Pair<ChartScript, Boolean> {
        public CachedScript(ChartScript script, boolean candlestick) {
            super(script, candlestick);
        }

        public ChartScript getScript() {
            return getFirst();
        }

        public boolean isCandlestick() {
            return getSecond();
        }

        public String getId() {
            return getScript().getUuid();
        }
    }
}
