package com.fenvetro.tos.data.fred;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * FRED category
 */
public class FredCategory implements Serializable {
    private static final long serialVersionUID = -3422308854462649346L;
    /**
     * Category id of root category
     */
    public static final int ROOT_CATEGORY_ID = 0;
    /**
     * Category ID
     */
    private final int id;
    /**
     * Category description
     */
    private final String description;
    /**
     * Child collection of categories
     */
    private final Set<FredCategory> children;
    /**
     * Instruments belonging to this category
     */
    private final Set<FredInstrument> instruments;
    /**
     * Related category
     */
    private final Set<FredCategory> related;

    /**
     * Creates category using category id, description, collection of children categories,
     * collection of instruments and collection of related categories.
     * Passed collections are copied to unmodifiable HashSet, any empty collection is replaced with shared
     * immutable empty set.
     *
     * @param id          Category ID
     * @param description Category description
     * @param children    child collection of categories
     * @param instruments instruments belonging to this category
     * @param related     related categories
     * @throws NullPointerException if description or collections are null
     */
    public FredCategory(int id, String description, Collection<FredCategory> children,
        Collection<FredInstrument> instruments, Collection<FredCategory> related)
    {
        this.id = id;
        this.description = Objects.requireNonNull(description);
        // A null collection throws NullPointerException at isEmpty(). Copying into a HashSet
        // collapses duplicates. For children and related this means entries sharing an id, since
        // equality is by id alone.
        this.instruments = instruments.isEmpty() ? Collections.emptySet() :
            Collections.unmodifiableSet(new HashSet<>(instruments));
        this.children = children.isEmpty() ? Collections.emptySet() :
            Collections.unmodifiableSet(new HashSet<>(children));
        this.related = related.isEmpty() ? Collections.emptySet() :
            Collections.unmodifiableSet(new HashSet<>(related));
    }

    public int getId() {
        return id;
    }

    public Collection<FredCategory> getChildren() {
        return children;
    }

    public Collection<FredInstrument> getInstruments() {
        return instruments;
    }

    public Collection<FredCategory> getRelated() {
        return related;
    }

    public Collection<FredCategory> getSubcategories() {
        // Falls back to related categories when there are no children. The result is empty only
        // when both sets are empty.
        return children.isEmpty() ? related : children;
    }

    /**
     * Shortcut to check if this category holds any instruments and sub-categories (children or related).
     *
     * @return true when this category has no instruments and no sub-categories.
     */
    public boolean isEmpty() {
        return instruments.isEmpty() && children.isEmpty() && related.isEmpty();
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Prints counts rather than contents, so nested categories are not rendered.
        return "FredCategory{" + "id=" + id + ", description='" + description + '\'' + ", children count=" +
            children.size() + ", instruments count=" + instruments.size() + ", related count=" + related.size() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FredCategory that = (FredCategory) o;
        // Identity is the id only. Two categories with the same id are equal even when their
        // description, children, instruments or related sets differ.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Uses only id, matching equals.
        return id;
    }
}
