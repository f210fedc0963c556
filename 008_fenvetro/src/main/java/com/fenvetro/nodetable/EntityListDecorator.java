/*
 * Mirrors a parent entity list lazily: it listens to the parent, marks itself dirty on each
 * change, and copies the parent into its own array on the next size or get. Subclasses override
 * rebuild to change what is copied, and replaceEntity goes straight to the parent.
 */
package com.fenvetro.nodetable;

import java.util.ArrayList;
import java.util.List;

public class EntityListDecorator<E> extends AbstractEntityList<E> implements EntityListListener<E> {
    protected EntityList<E> parent;
    protected ArrayList<E> entities = new ArrayList<E>();
    protected boolean is_dirty;

    public EntityListDecorator() {
        this(null);
    }

    public EntityListDecorator(EntityList<? extends E> parent) {
        setParent(parent);
    }

    public EntityList<E> getParent() {
        return parent;
    }

    /**
     * Returns early for the same parent so the listener is not registered twice; otherwise it
     * moves the listener and forces a rebuild. With null from the default constructor, the early
     * return leaves the list empty and not dirty.
     */
    public void setParent(EntityList<? extends E> parent) {
        if (this.parent == parent)
            return;
        if (this.parent != null)
            this.parent.removeEntityListListener(this);
        this.parent = (EntityList<E>)parent;
        if (this.parent != null)
            this.parent.addEntityListListener(this);
        markDirty();
        fireEntityListChanged(null);
    }

    protected void markDirty() {
        is_dirty = true;
    }

    protected void clearDirty() {
        is_dirty = false;
    }

    protected void rebuildIfDirty() {
        if (is_dirty)
            rebuild();
    }

    protected void rebuild() {
        entities.clear();
        if (parent != null) {
            int n = parent.size();
            entities.ensureCapacity(n);
            for (int i = 0; i < n; i++)
                entities.add(parent.get(i));
        }
        clearDirty();
    }

    /**
     * Throws for any list other than the current parent; the changed entities are ignored because
     * the whole copy is rebuilt.
     */
    public void entityListChanged(EntityList<E> list, List<E> changedEntities) {
        if (list != parent)
            throw new IllegalArgumentException("Incorrect parent list.");
        markDirty();
        fireEntityListChanged(null);
    }

    public int size() {
        rebuildIfDirty();
        return entities.size();
    }

    public E get(int index) {
        rebuildIfDirty();
        return entities.get(index);
    }

    public void replaceEntity(E previous_entity, E new_entity) {
        if (parent != null)
            parent.replaceEntity(previous_entity, new_entity);
    }
}
