package com.fenvetro.tos.util.functional;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Helpers for lookups written with functions.
 */
public final class FunctionalUtils {

    private FunctionalUtils() {
    }

    /**
     * Looks up an object for each key in turn and returns the first value taken from an object
     * that the condition accepts. Keys for which the lookup gives null are skipped.
     *
     * @param lookup       finds the object for a key, or null
     * @param keys         the keys, in the order they are tried
     * @param valueGetter  takes the value from a found object
     * @param condition    accepts a value
     * @param defaultValue returned when no value is accepted
     */
    public static <K, T, V> V findValue(Function<? super K, ? extends T> lookup, Collection<? extends K> keys,
                                        Function<? super T, ? extends V> valueGetter,
                                        Predicate<? super V> condition, V defaultValue) {
        for (K key : keys) {
            T found = lookup.apply(key);
            if (found != null) {
                V value = valueGetter.apply(found);
                if (condition.test(value))
                    return value;
            }
        }
        return defaultValue;
    }
}
