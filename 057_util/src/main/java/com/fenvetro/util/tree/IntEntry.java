package com.fenvetro.util.tree;

import java.util.Map;

/**
 * An entry of an {@link IntTreeMap}.
 *
 * @param <V> the value type
 */
public interface IntEntry<V> extends Map.Entry<Integer, V> {
}
