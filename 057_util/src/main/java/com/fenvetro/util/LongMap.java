package com.fenvetro.util;

import java.util.Map;

/**
 * A map keyed by long values.
 *
 * @param <V> the value type
 */
public interface LongMap<V> extends Map<Long, V> {
}
