/*
 * Keeps, per context, a two-level map from a positions subgroup key to that subgroup's string
 * properties. It offers raw map reads, typed get and set through AbstractProperty keys, and bulk
 * updates. Readers treat a missing outer or inner map as empty. Each writer here copies the
 * current outer map, changes the copy and stores it back wrapped as unmodifiable, so a map handed
 * out earlier is not altered by a later write through this class.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PositionsSubgroupProperties extends AlwaysFirePropertyKey<Map<PositionsSubgroupKey, Map<String, String>>> {
    public static final PositionsSubgroupProperties KEY = new PositionsSubgroupProperties();

    public PositionsSubgroupProperties() {
        super(false);
    }

    public Map<PositionsSubgroupKey, Map<String, String>> getAll(ContextDescriptor cd) {
        Map<PositionsSubgroupKey, Map<String, String>> map = getValue(cd);
        // The result is read-only either way: the writers here store an unmodifiable map, and the
        // fallback is the immutable empty map.
        return map != null ? map : Collections.<PositionsSubgroupKey, Map<String, String>>emptyMap();
    }

    public Map<String, String> getAllForSubgroup(ContextDescriptor cd, PositionsSubgroupKey subgroupKey) {
        Map<PositionsSubgroupKey, Map<String, String>> subgroupsMap = getValue(cd);
        if (subgroupsMap == null)
            return Collections.emptyMap();
        Map<String, String> map = subgroupsMap.get(subgroupKey);
        return map != null ? map : Collections.<String, String>emptyMap();
    }

    /**
     * Keeps only the keys that start with key_prefix in each subgroup; a subgroup with no match
     * still appears, with an empty map. Example: with prefix "col." and a stored map {a: {col.w=5,
     * row.h=2}}, the result is {a: {col.w=5}}. The result is a new mutable map.
     */
    public Map<PositionsSubgroupKey, Map<String,String>> getAll(ContextDescriptor cd, String key_prefix) {
        Map<PositionsSubgroupKey, Map<String, String>> totalMap = new HashMap<PositionsSubgroupKey, Map<String, String>>();
        Map<PositionsSubgroupKey, Map<String, String>> allMap = getAll(cd);
        for (Map.Entry<PositionsSubgroupKey, Map<String, String>> entryMap : allMap.entrySet()) {
            Map<String, String> map = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : entryMap.getValue().entrySet())
                if (entry.getKey().startsWith(key_prefix))
                    map.put(entry.getKey(), entry.getValue());
            totalMap.put(entryMap.getKey(), map);
        }
        return totalMap;
    }

    /**
     * Returns defaultValue when the subgroup is absent and also when the key is absent or holds
     * null, which is what remove leaves.
     */
    public String get(ContextDescriptor cd, PositionsSubgroupKey subgroupKey, String key, String defaultValue) {
        Map<PositionsSubgroupKey, Map<String, String>> allMap = getAll(cd);
        Map<String, String> subgroupMap = allMap.get(subgroupKey);
        if (subgroupMap == null)
            return defaultValue;
        String result = subgroupMap.get(key);
        return result != null ? result : defaultValue;
    }

    public void add(ContextDescriptor cd, PositionsSubgroupKey subgroupKey, String key, String value) {
        // Goes through addAll, so the subgroup's whole property map is replaced by this single
        // entry instead of being merged. For example, with {a: {x=1, y=2}}, add(a, "z", "3")
        // leaves {a: {z=3}}.
        addAll(cd, Collections.singletonMap(subgroupKey, Collections.singletonMap(key, value)));
    }

    public void remove(ContextDescriptor cd, PositionsSubgroupKey subgroupKey, String name) {
        // The outer map and the subgroup map found in it are both copied before the change, so
        // the stored maps are left as they are.
        Map<PositionsSubgroupKey, Map<String, String>> map = new HashMap<PositionsSubgroupKey, Map<String, String>>(getAll(cd));
        Map<String, String> subgroupMap = map.get(subgroupKey);
        // An unknown subgroup means no setValue call is made at all.
        if (subgroupMap == null)
            return;
        subgroupMap = new HashMap<String, String>(subgroupMap);
        // The name is kept with a null value instead of being deleted, so the key stays in the map
        // while get returns its default for it.
        subgroupMap.put(name, null);
        map.put(subgroupKey, subgroupMap);
        setValue(cd, Collections.unmodifiableMap(map));
    }

    public void addAll(ContextDescriptor cd, Map<PositionsSubgroupKey, Map<String, String>> properties) {
        Map<PositionsSubgroupKey, Map<String, String>> map = new HashMap<PositionsSubgroupKey, Map<String, String>>(getAll(cd));
        // putAll replaces each listed subgroup's map as a whole, and subgroups not listed in
        // properties are kept.
        map.putAll(properties);
        setValue(cd, Collections.unmodifiableMap(map));
    }

    public void addAllForSubgroup(ContextDescriptor cd, PositionsSubgroupKey subgroupKey, Map<String, String> properties) {
        Map<PositionsSubgroupKey, Map<String, String>> map = new HashMap<PositionsSubgroupKey, Map<String, String>>(getAll(cd));
        Map<String, String> subgroupMap = map.get(subgroupKey);
        // A fresh copy is made even when the subgroup exists, so the stored map is not changed in
        // place. Putting the copy into the outer map before filling it works because the same
        // object is filled afterwards.
        subgroupMap = subgroupMap == null ? new HashMap<String, String>() : new HashMap<String, String>(subgroupMap);
        map.put(subgroupKey, subgroupMap);
        subgroupMap.putAll(properties);
        setValue(cd, Collections.unmodifiableMap(map));
    }

    public static String get(ContextDescriptor cd, PositionsSubgroupKey subgroupKey, AbstractProperty.Str key) {
        return key.getValue(KEY.getAllForSubgroup(cd, subgroupKey));
    }

    public static void set(ContextDescriptor cd, PositionsSubgroupKey subgroupKey, AbstractProperty.Str key, String value) {
        // Only the entries the key writes into this fresh map are merged, so the subgroup's other
        // properties are kept.
        Map<String, String> properties = new HashMap<String, String>();
        key.setValue(properties, value);
        KEY.addAllForSubgroup(cd, subgroupKey, properties);
    }

    public static int get(ContextDescriptor cd, PositionsSubgroupKey subgroupKey, AbstractProperty.Int key) {
        return key.getValue(KEY.getAllForSubgroup(cd, subgroupKey));
    }

    public static void set(ContextDescriptor cd, PositionsSubgroupKey subgroupKey, AbstractProperty.Int key, int value)  {
        Map<String, String> properties = new HashMap<String, String>();
        key.setValue(properties, value);
        KEY.addAllForSubgroup(cd, subgroupKey, properties);
    }

    public static boolean get(ContextDescriptor cd, PositionsSubgroupKey subgroupKey, AbstractProperty.Bool key) {
        return key.getValue(KEY.getAllForSubgroup(cd, subgroupKey));
    }

    public static void set(ContextDescriptor cd, PositionsSubgroupKey subgroupKey, AbstractProperty.Bool key, boolean value) {
        Map<String, String> properties = new HashMap<String, String>();
        key.setValue(properties, value);
        KEY.addAllForSubgroup(cd, subgroupKey, properties);
    }

    public static void setGuiValuesForAll(ContextDescriptor cd, PositionsSubgroupKey subgroupKey, Map<? extends AbstractProperty, String> values) {
        Map<String, String> properties = new HashMap<String, String>();
        // All values are parsed into one map first. A ParsePropertyException is rethrown unchecked
        // before anything is stored, so one bad value leaves the subgroup unchanged.
        try {
            for (Map.Entry<? extends AbstractProperty, String> entry : values.entrySet()) {
                AbstractProperty key = entry.getKey();
                key.setGuiValue(properties, entry.getValue());
            }
        } catch (ParsePropertyException e) {
            throw new RuntimeException(e);
        }
        KEY.addAllForSubgroup(cd, subgroupKey, properties);
    }
}
