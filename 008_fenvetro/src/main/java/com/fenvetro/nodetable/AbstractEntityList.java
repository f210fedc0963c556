package com.fenvetro.nodetable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of entity lists: keeps their listeners and tells them of changes. A change of the list's
 * structure (entities added, removed or replaced) is told to the structure listeners and then to
 * the entity list listeners with a null list of changed entities, which means any entity may have
 * changed.
 */
public abstract class AbstractEntityList<E> extends AbstractList<E> implements EntityList<E> {
    private final List<EntityListListener<E>> listeners = new CopyOnWriteArrayList<>();
    private final List<EntityListStructureListener<E>> structureListeners = new CopyOnWriteArrayList<>();

    @Override
    public void addEntityListListener(EntityListListener<E> l) {
        listeners.add(l);
    }

    @Override
    public void removeEntityListListener(EntityListListener<E> l) {
        listeners.remove(l);
    }

    @Override
    public void addEntityListStructureListener(EntityListStructureListener<E> l) {
        structureListeners.add(l);
    }

    @Override
    public void removeEntityListStructureListener(EntityListStructureListener<E> l) {
        structureListeners.remove(l);
    }

    /**
     * Returns the entities of the given list in a list of their own, which later changes of the
     * given list leave as it is.
     */
    public static <E> List<E> asList(EntityList<E> list) {
        return new ArrayList<>(list);
    }

    /**
     * Returns this list's entities in a list of their own, which later changes of this list leave
     * as it is.
     */
    public List<E> getCopyList() {
        return asList(this);
    }

    /**
     * Tells the entity list listeners that the given entities changed; null means any of them. A
     * listener that one told before it removes is not told.
     */
    public void fireEntityListChanged(List<E> changedEntities) {
        for (EntityListListener<E> l : listeners)
            if (listeners.contains(l))
                l.entityListChanged(this, changedEntities);
    }

    /**
     * Tells the structure listeners, and then the entity list listeners, that the structure of the
     * list changed.
     */
    public void fireEntityListStructureChanged() {
        for (EntityListStructureListener<E> l : structureListeners)
            l.entityListStructureChanged(this);
        fireEntityListChanged(null);
    }
}
