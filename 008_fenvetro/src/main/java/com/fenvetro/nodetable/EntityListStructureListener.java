/*
 * Callback receiving only the list whose structure changed, with no details.
 */
package com.fenvetro.nodetable;

public interface EntityListStructureListener<E> {

    public void entityListStructureChanged(EntityList<E> list);
}
