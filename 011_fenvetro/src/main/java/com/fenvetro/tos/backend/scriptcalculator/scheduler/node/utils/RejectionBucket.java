/*
 * Bucket that also exposes its rejected values and their keys.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node.utils;

import java.util.Collection;

public interface RejectionBucket<K, V> extends Bucket<K, V> {
    Collection<V> getRejectedEntities();

    Collection<K> rejectedKeys();
}
