package com.fenvetro.util;

import java.util.Map;

/**
 * A map keyed by int values.
 *
 * @param <V> the value type
 */
public interface IntMap<V> extends Map<Integer, V> {
}
