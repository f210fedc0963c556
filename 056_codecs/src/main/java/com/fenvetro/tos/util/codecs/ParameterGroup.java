package com.fenvetro.tos.util.codecs;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * ParameterGroup represents set of {@link ParameterKey} which should be used together
 */
public class ParameterGroup {
    private final Collection<ParameterKey<?>> keys;

    public ParameterGroup(ParameterKey<?>... keys) {
        this(Arrays.asList(keys));
    }

    public ParameterGroup(Collection<ParameterKey<?>> keys) {
        // This is a read-only view, not a copy. It still shows later changes to the passed
        // collection, and for varargs it is backed by the caller's array.
        this.keys = Collections.unmodifiableCollection(keys);
    }

    /**
     * Return unmodifiable collection of keys of this group
     *
     * @return set of key parameters
     */
    public Collection<ParameterKey<?>> getKeys() {
        return keys;
    }

    @Override
    public String toString() {
        return "ParameterGroup{" +
                "keys=" + keys +
                '}';
    }
}
