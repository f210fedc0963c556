/*
 * Shared contract for enums keyed by an id; find returns the first value whose id equals the given
 * one, or the default, and findByName throws when no name matches.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;

import org.jetbrains.annotations.NotNull;

public interface KeyId<K> {
    static <E extends KeyId<T>, T> E find(E[] values, T id, E defValue) {
        for (E value : values)
            if (value.getId().equals(id))
                return value;
        return defValue;
    }

    @NotNull
    K getId();

    static <E extends Enum<?>> E findByName(Class<?> clazz, E[] values, String name) {
        for (E value : values)
            if (value.name().equals(name))
                return value;

        throw new EnumerableNotFoundException((Class) clazz, name);
    }
}
