/*
 * A List of entities that can swap one entity for another and registers two listener kinds: change
 * listeners that receive the changed entities, and structure listeners.
 */
package com.fenvetro.nodetable;

import java.util.List;

public interface EntityList<E> extends List<E> {

    public int size();

    public E get(int index);

    public void replaceEntity(E previous_entity, E new_entity);

    public void addEntityListListener(EntityListListener<E> l);

    public void removeEntityListListener(EntityListListener<E> l);

    public void addEntityListStructureListener(EntityListStructureListener<E> l);

    public void removeEntityListStructureListener(EntityListStructureListener<E> l);
}
