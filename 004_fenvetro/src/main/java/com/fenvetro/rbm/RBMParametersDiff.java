/*
 * Captures what changed from one RBMParameters to another and replays those changes onto a given
 * RBMParameters. The constructor compares the two instances map by map with getMapsDiff. Before
 * comparing, it turns the class-to-group map into class-to-group-name pairs, so classes are
 * compared by group name. It also keeps set differences for ignore imports and for underlyings
 * that disappeared. apply copies the given parameters, overlays each stored map with applyDiff and
 * strips removed underlyings with applyRemove. It then rebuilds the class-to-group map by looking
 * group names up in the patched name-to-group map.
 */
package com.fenvetro.rbm;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Represents the difference between two RBMParameters instances
 */
public class RBMParametersDiff implements Serializable {
    private static final long serialVersionUID = -7010431100043497753L;

    /**
     * Each diff map holds only keys of the merged instance whose value is new or differs; a key
     * dropped from the merged instance is not recorded here.
     */
    private Map<String, RBMGroup> diffNameToGroups;
    private Map<String, String> diffClassToGroupName;
    private Map<String, String> diffUnderlyingToClass;
    private Map<String, Double> diffUnderlyingToMinimum;
    private Set<String> addedIgnoreImports;
    private Set<String> removedIgnoreImports;
    /**
     * Initialized here because the constructor only adds to and removes from it.
     */
    private Set<String> removedUnderlyings = new HashSet<>();

    public RBMParametersDiff(RBMParameters originalParams, RBMParameters mergedParams) {
        // A class whose group object changed but kept its name is not recorded here; changes to
        // the group itself appear in diffNameToGroups instead.
        diffClassToGroupName = getMapsDiff(getClassToGroupName(originalParams), getClassToGroupName(mergedParams));
        diffNameToGroups = getMapsDiff(originalParams.getNameToGroupMap(), mergedParams.getNameToGroupMap());
        diffUnderlyingToClass = getMapsDiff(originalParams.getUnderlyingToClassMap(),
            mergedParams.getUnderlyingToClassMap());
        diffUnderlyingToMinimum = getMapsDiff(originalParams.getUnderlyingToMinimumMap(),
            mergedParams.getUnderlyingToMinimumMap());

        // Two set differences. For example, original {A,B} and merged {B,C} give added {C} and
        // removed {A}.
        addedIgnoreImports = new HashSet<>(mergedParams.getIgnoreImports());
        addedIgnoreImports.removeAll(originalParams.getIgnoreImports());
        removedIgnoreImports = new HashSet<>(originalParams.getIgnoreImports());
        removedIgnoreImports.removeAll(mergedParams.getIgnoreImports());

        // Starts from every underlying the original knew through either map, then drops any the
        // merged instance still knows.
        removedUnderlyings.addAll(originalParams.getUnderlyingToClassMap().keySet());
        removedUnderlyings.addAll(originalParams.getUnderlyingToMinimumMap().keySet());

        removedUnderlyings.removeAll(mergedParams.getUnderlyingToClassMap().keySet());
        removedUnderlyings.removeAll(mergedParams.getUnderlyingToMinimumMap().keySet());
        // An underlying that moved into the merged ignore imports is not counted as removed, so
        // apply keeps its entries.
        removedUnderlyings.removeAll(mergedParams.getIgnoreImports());
    }

    /**
     * Every collection is copied before it is patched, so originalParams itself is left unchanged.
     */
    public RBMParameters apply(RBMParameters originalParams) {
        Map<String, RBMGroup> nameToGroup = applyDiff(originalParams.getNameToGroupMap(), diffNameToGroups);
        Map<String, String> classToGroupName = applyDiff(getClassToGroupName(originalParams), diffClassToGroupName);

        // A class whose group name is absent from the patched name-to-group map is still put in,
        // mapped to null.
        Map<String, RBMGroup> classToGroupMap = getClassToGroupMap(classToGroupName, nameToGroup);

        Map<String, String> underlyingToClassMap = applyDiff(originalParams.getUnderlyingToClassMap(), diffUnderlyingToClass);
        // Removal runs after the overlay. Diff keys come from the merged maps and removed
        // underlyings exclude those keys, so the two steps never touch the same key.
        applyRemove(underlyingToClassMap,removedUnderlyings);

        Map<String, Double> underlyingToMinimumMap = applyDiff(originalParams.getUnderlyingToMinimumMap(),
            diffUnderlyingToMinimum);
        applyRemove(underlyingToMinimumMap,removedUnderlyings);

        // The added and removed sets are disjoint by construction, so the order of these two steps
        // does not change the result.
        Set<String> ignoreImports = new HashSet<>(originalParams.getIgnoreImports());
        ignoreImports.addAll(addedIgnoreImports);
        ignoreImports.removeAll(removedIgnoreImports);

        // The patched name-to-group map is used as is, so groups not referenced by any class are
        // kept.
        return new RBMParameters(nameToGroup, underlyingToClassMap, classToGroupMap,
            underlyingToMinimumMap, ignoreImports);
    }

    public Collection<RBMGroup> getDiffGroups() {
        return diffNameToGroups.values();
    }

    public Map<String, String> getDiffClassToGroupName() {
        return Collections.unmodifiableMap(diffClassToGroupName);
    }

    public Map<String, String> getDiffUnderlyingToClass() {
        return Collections.unmodifiableMap(diffUnderlyingToClass);
    }

    public Map<String, Double> getDiffUnderlyingToMinimum() {
        return Collections.unmodifiableMap(diffUnderlyingToMinimum);
    }

    public Set<String> getAddedIgnoreImports() {
        return Collections.unmodifiableSet(addedIgnoreImports);
    }

    public Set<String> getRemovedIgnoreImports() {
        return Collections.unmodifiableSet(removedIgnoreImports);
    }

    public Set<String> getRemovedUnderlyings() {
        return Collections.unmodifiableSet(removedUnderlyings);
    }


    /**
     * A diff value wins on a shared key, and original keys absent from the diff survive.
     */
    private static <K, V> Map<K, V> applyDiff(Map<K, V> originalMap, Map<K, V> diffMap) {
        Map<K, V> result = new HashMap<>(originalMap);
        for (Entry<K, V> entry : diffMap.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Entries whose group is null are skipped, so such classes appear on neither side of the
     * comparison.
     */
    private static Map<String, String> getClassToGroupName(RBMParameters params) {
        Map<String, String> result = new HashMap<>();
        for (Entry<String, RBMGroup> entry : params.getClassToGroupMap().entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            String className = entry.getKey();
            String groupName = entry.getValue().getName();
            result.put(className, groupName);
        }
        return result;
    }

    /**
     * Finds groups by class names
     *
     * @param classToGroupName - class name to group name mapping.
     * See {@link #getClassToGroupName }
     * @param nameToGroup - group name to RBMGroup mapping.
     */
    private static Map<String, RBMGroup> getClassToGroupMap(Map<String, String> classToGroupName,
        Map<String, RBMGroup> nameToGroup)
    {
        Map<String, RBMGroup> result = new HashMap<>();
        for (Entry<String, String> entry : classToGroupName.entrySet()) {
            String className = entry.getKey();
            String groupName = entry.getValue();
            RBMGroup group = nameToGroup.get(groupName);
            result.put(className, group);
        }
        return result;
    }

    /**
     * Only keys of changedMap are visited. A key new to changedMap is recorded because its
     * original value is null, while a key found only in originalMap is never recorded. A key
     * mapped to null and missing from originalMap counts as equal and is skipped.
     */
    private static <K, V> Map<K, V> getMapsDiff(Map<K, V> originalMap, Map<K, V> changedMap) {
        Map<K, V> result = new HashMap<>();
        for (Entry<K, V> kvEntry : changedMap.entrySet()) {
            V originalValue = originalMap.get(kvEntry.getKey());
            V changedValue = kvEntry.getValue();

            if (!areValuesEqual(changedValue, originalValue)) {
                result.put(kvEntry.getKey(), changedValue);
            }
        }
        return result;
    }

    private static <K, V> void applyRemove(Map<K, V> map, Set<K> removedSet) {
        for (K key:removedSet) {
            map.remove(key);
        }
    }

    /**
     * Two nulls are equal; a null on only one side is unequal.
     */
    private static <V> boolean areValuesEqual(V valA, V valB) {
        if (valA == null) {
            return valB == null;
        } else {
            return valA.equals(valB);
        }
    }
}
