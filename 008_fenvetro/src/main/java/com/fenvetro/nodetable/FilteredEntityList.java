/*
 * Decorator whose rebuild keeps only the parent entities the filter accepts, in parent order; a
 * null filter keeps every entity.
 */
package com.fenvetro.nodetable;

public class FilteredEntityList<E> extends EntityListDecorator<E> {
    protected EntityFilter<E> filter;

    public FilteredEntityList(EntityList<? extends E> parent) {
        this(parent, null);
    }

    /**
     * Construction with a non-null parent marks the list dirty twice, once in setParent and once
     * in setFilter.
     */
    public FilteredEntityList(EntityList<? extends E> parent, EntityFilter<E> filter) {
        super(parent);
        setFilter(filter);
    }

    public EntityFilter<E> getFilter() {
        return filter;
    }

    /**
     * Marks the list dirty so the next size or get reruns rebuild with the new filter.
     */
    public void setFilter(EntityFilter<E> filter) {
        this.filter = filter;
        markDirty();
        fireEntityListChanged(null);
    }

    @Override
    protected void rebuild() {
        entities.clear();
        if (parent != null) {
            int n = parent.size();
            entities.ensureCapacity(n);
            for (int i = 0; i < n; i++) {
                E entity = parent.get(i);
                if (filter == null || filter.accept(entity))
                    entities.add(entity);
            }
        }
        clearDirty();
    }
}
