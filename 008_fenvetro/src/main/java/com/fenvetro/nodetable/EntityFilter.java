/*
 * Predicate that FilteredEntityList applies to each parent entity during rebuild.
 */
package com.fenvetro.nodetable;

public interface EntityFilter<T> {

    boolean accept(T entity);
}
