/*
 * Backs an entity list with an ArrayList; each mutating method changes the array and then calls
 * fireEntityListStructureChanged, and removeAll is the one call that skips it when nothing
 * changed.
 */
package com.fenvetro.nodetable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArrayEntityList<E> extends AbstractEntityList<E> {
    protected ArrayList<E> entities = new ArrayList<E>();

    public ArrayEntityList() {
    }

    public ArrayEntityList(Collection<E> c) {
        setEntities(c);
    }

    /**
     * Replaces the whole content and fires once; the constructor uses it, so building from a
     * collection also fires.
     */
    public void setEntities(Collection<E> c) {
        entities.clear();
        entities.addAll(c);
        fireEntityListStructureChanged();
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean result = entities.addAll(c);
        fireEntityListStructureChanged();
        return result;
    }

    @Override
    public boolean add(E entity) {
        boolean result = entities.add(entity);
        fireEntityListStructureChanged();
        return result;
    }

    @Override
    public void add(int index, E entity) {
        entities.add(index, entity);
        fireEntityListStructureChanged();
    }

    @Override
    public E remove(int index) {
        E result = entities.remove(index);
        fireEntityListStructureChanged();
        return result;
    }

    @Override
    public boolean remove(Object o) {
        boolean removed = entities.remove(o);
        fireEntityListStructureChanged();
        return removed;
    }

    /**
     * Clears through a subList view, removing fromIndex inclusive to toIndex exclusive in one
     * shift; bad bounds throw from subList before any event fires.
     */
    @Override
    public void removeRange(int fromIndex, int toIndex) {
        entities.subList(fromIndex, toIndex).clear();
        fireEntityListStructureChanged();
    }

	/**
	 * Matches with equals, unlike replaceEntity, which matches by identity; returns -1 when the
	 * entity is absent.
	 */
	public int getEntityIndex(E entity) {
        return entities.indexOf(entity);
    }

    /**
     * A copy of the entities in their order; later changes of this list do not reach it.
     */
    public List<E> getCopyList() {
        return new ArrayList<>(entities);
    }

    @Override
    public void clear() {
        entities.clear();
        fireEntityListStructureChanged();
    }

    @Override
    public int size() {
        return entities.size();
    }

    @Override
    public E get(int index) {
        return entities.get(index);
    }

    @Override
    public E set(int index, E element) {
        E result = entities.set(index, element);
        fireEntityListStructureChanged();
        return result;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean result = entities.removeAll(c);
        if (result)
            fireEntityListStructureChanged();
        return result;
    }

    /**
     * Scans backward so that removing index i leaves the lower, unvisited indices in place; every
     * slot holding the same instance (==) is replaced, or removed when new_entity is null. If
     * nothing matched and new_entity is non-null, it is appended: replacing an absent x with y
     * adds y at the end. The event fires even when nothing changed, for example when both
     * arguments are null.
     */
    @Override
    public void replaceEntity(E previous_entity, E new_entity) {
        boolean found = false;
        if (previous_entity != null) {
            int i = entities.size();
            while (--i >= 0)
                if (entities.get(i) == previous_entity) {
                    found = true;
                    if (new_entity != null)
                        entities.set(i, new_entity);
                    else
                        entities.remove(i);
                }
        }
        if (!found && new_entity != null) {
            entities.add(new_entity);
        }
        fireEntityListStructureChanged();
    }
}
