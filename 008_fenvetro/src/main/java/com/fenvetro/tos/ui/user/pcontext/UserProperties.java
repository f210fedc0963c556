/*
 * Stores string-to-string user settings for each context under one singleton key, with a loading
 * flag that tells whether the map has arrived. Each write copies the current map, merges the
 * change and stores an unmodifiable copy, and addAll skips the store when no entry would change.
 * Static get and set pairs convert values through typed AbstractProperty keys. Statistics counters
 * are handed to a StatManager held by each key instance and written back into the same map.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.UserVersion;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class UserProperties extends AlwaysFirePropertyKey<Map<String, String>> {
    public static final UserProperties KEY = new UserProperties();
    public static final PropertyKey<UserVersion> VERSION = new AlwaysFirePropertyKey<UserVersion>(false);
    public static final LoadingProperty LOADING_KEY = new LoadingProperty();
    public static final int MAX_KEY_LENGTH = 80;

    public UserProperties() {
        super(false);
    }

    public boolean isLoaded(ContextDescriptor cd) {
        // A set loading flag with no stored map still counts as not loaded.
        return LOADING_KEY.isLoaded(cd) && getValue(cd) != null;
    }
    public static void setLoaded(ContextDescriptor cd) {
        if (!LOADING_KEY.isLoaded(cd)) {
            cd.bind(LOADING_KEY);
        }
        LOADING_KEY.setLoaded(cd);
    }

    @NotNull
    public Map<String, String> getAll(ContextDescriptor cd) {
        Map<String, String> map = getValue(cd);
        // Callers never get null; when nothing is stored, the result is an empty immutable map, so
        // changes must go through add or addAll rather than through this map.
        return map != null ? map : Collections.<String, String>emptyMap();
    }

    public Map<String, String> getAll(ContextDescriptor cd, String key_prefix) {
        // Returns a new, modifiable map; for example, the prefix "COLOR_GROUP_" collects every
        // color group entry.
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> all_map = getAll(cd);
        for (Map.Entry<String, String> entry : all_map.entrySet()) {
            if (entry.getKey().startsWith(key_prefix)) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    public String get(ContextDescriptor cd, String key, String default_value) {
        Map<String, String> all_map = getAll(cd);
        String result = all_map.get(key);
        // A stored null value, as left by remove, also yields the default.
        return (result != null)? result : default_value;
    }

    public void add(ContextDescriptor cd, String key, String value) {
        addAll(cd, Collections.singletonMap(key, value));
    }

    public void remove(ContextDescriptor cd, String name) {
        // The key is kept with a null value instead of being deleted, so it still appears in
        // getAll while get returns the default; this write skips the change check.
        Map<String, String> map = new HashMap<String, String>(getAll(cd));
        map.put(name, null);
        setValue(cd, Collections.unmodifiableMap(map));
    }

    public void addAll(ContextDescriptor cd, Map<String, String> properties) {
        // With no stored map, somethingChanged returns true, so the first addAll always creates
        // the map, even for empty input.
        if (somethingChanged(getValue(cd), properties)) {
            Map<String, String> map = new HashMap<String, String>(getAll(cd));
            map.putAll(properties);
            setValue(cd, Collections.unmodifiableMap(map));
        }
    }

    /**
     * For example, old {A=1} with new {A=1} gives false and new {A=2} gives true; new {B=null}
     * against a map without B also gives false, because get returns null for the missing key; a
     * null newValues gives false.
     */
    private static boolean somethingChanged(Map<String, String> oldValues, Map<String, String> newValues) {
        if (oldValues == null)
            return true;
        if (newValues != null) {
            for (Map.Entry<String, String> entry : newValues.entrySet()) {
                if (!Objects.equals(oldValues.get(entry.getKey()), entry.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String get(ContextDescriptor cd, AbstractProperty.Str key) {
        return key.getValue(KEY.getAll(cd));
    }

    public static void set(ContextDescriptor cd, AbstractProperty.Str key, String value) {
        // Builds a one-entry map through the typed key and merges it with addAll, so setting the
        // current value changes nothing.
        Map<String, String> properties = new HashMap<String, String>();
        key.setValue(properties, value);
        KEY.addAll(cd, properties);
    }

    public static int get(ContextDescriptor cd, AbstractProperty.Int key) {
        return key.getValue(KEY.getAll(cd));
    }

    public static String getUserPropValue(ContextDescriptor cd, String key) {
        Map<String, String> properties = KEY.getAll(cd);
        String value = properties == null ? null : properties.get(key);
        return value;
    }

    public static String getUserPropValue(Map<String, String> properties, String key) {
        // A null map yields null instead of throwing.
        String value = properties == null ? null : properties.get(key);
        return value;
    }

    public static void set(ContextDescriptor cd, AbstractProperty.Int key, int value) {
        Map<String, String> properties = new HashMap<String, String>();
        key.setValue(properties, value);
        KEY.addAll(cd, properties);
    }

    public static boolean get(ContextDescriptor cd, AbstractProperty.Bool key) {
        return key.getValue(KEY.getAll(cd));
    }

    public static void set(ContextDescriptor cd, AbstractProperty.Bool key, boolean value) {
        Map<String, String> properties = new HashMap<String, String>();
        key.setValue(properties, value);
        KEY.addAll(cd, properties);
    }

    /// Statistics related stuff

    final private StatManager stat = initStatManager();

    /**
     * Each UserProperties instance, including subclass singletons, gets its own StatManager, so
     * supported keys and recorded usages are not shared between keys.
     */
    private static StatManager initStatManager() {
        return new StatManager();
    }

    public void updateStatCounter(final ContextDescriptor cd, final String name) {
        // Uses exact name matching, and counts into this key's own map on every call once the map
        // is loaded.
        stat.updateStatCounter(cd, this, name, false);
    }
    public void updateStatCounterPrefixed(final ContextDescriptor cd, final String name) {
        // Uses prefix matching against the supported entries and otherwise behaves like
        // updateStatCounter.
        stat.updateStatCounter(cd, this, name, true);
    }
}
