/*
 * Presents a read-only, optionally filtered view over a list of entities. Setting the list or the
 * criteria rebuilds an index of matching positions and then notifies listeners. size and get read
 * the whole list when no criteria is set, and otherwise go through that index. The index is
 * rebuilt only by those two setters, so later changes inside the underlying list are not filtered
 * until one of them is called again.
 */
package com.fenvetro.nodetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class EntityListWrapper<T> extends AbstractEntityList<T> {

    private final List<Integer> matchedDataIndexes = new ArrayList<>(); //keeps indexes in underlyingList that match criteria
    private List<T> underlyingList = Collections.emptyList(); //empty list until one is set

    private Criteria<T> criteria;

    public void setUnderlyingList(List<T> underlyingList) {
        //checking underlyingList to be not null
        if (underlyingList == null)
            throw new NullPointerException("underlyingList");

        this.underlyingList = underlyingList;
        applyCriteria();
        fireEntityListChanged(null); //null-entity signals that the data structure changed
    }

    public void setCriteria(Criteria<T> criteria) {
        this.criteria = criteria;
        applyCriteria();
        fireEntityListChanged(null); //null-entity signals that the data structure changed
    }

    @Override
    public int size() {
        // Without criteria the index is ignored, which is why applyCriteria can return early
        // without clearing it.
        return criteria == null ? underlyingList.size() : matchedDataIndexes.size();
    }

    @Override
    public T get(int index) {
        if (index < 0 || index > size()) {
            @NonNls String format = "Can't return entity for the index %d. Reason: given index is outside of the current available indexes ([%d; %d))";
            throw new IndexOutOfBoundsException(String.format(format, index, 0, size()));
        }

        // With criteria the index counts positions in the filtered view: for underlying [a,b,c,d]
        // and a filter keeping b and d, the matched indexes are [1,3], so get(1) returns
        // underlying.get(3), which is d.
        return criteria == null ? underlyingList.get(index) : underlyingList.get(matchedDataIndexes.get(index));
    }

    @Override
    public void replaceEntity(T previousEntity, T newEntity) {
        @NonNls String format = "Can't replace entity because current entity list is a read-only data view. Given entities - previous: %s; new: %s";
        // Always throws, because the view never replaces entities.
        throw new UnsupportedOperationException(String.format(format, previousEntity, newEntity));
    }

    private void applyCriteria() {
        if (criteria == null || underlyingList == null) return;

        matchedDataIndexes.clear();

        int index = 0;
        for (T entity : underlyingList) {
            if (criteria.filter(entity))
                matchedDataIndexes.add(index);
            index++;
        }
    }

    public interface Criteria<EntityType> {
        boolean filter(EntityType entity);
    }
}
