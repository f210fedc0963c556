/*
 * Holds one node of a category tree that is filled in through setters and add methods and then
 * frozen into a FredCategory snapshot. Every getter and mutator synchronizes on the instance, and
 * every mutator sets the dirty flag before doing anything else, so even a call that then throws
 * leaves the node dirty. The first copyWithLimitedDepth call builds and caches the snapshot and
 * clears the flag. Later calls return that cache, or throw if anything changed since. A related
 * category can be linked only after its id has been registered, either through the constructor or
 * through setRelatedCategoriesIds.
 */
package com.fenvetro.tos.data.fred;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class MutableFredCategory implements Serializable {
    private static final long serialVersionUID = 407682526093374126l;
    /**
     * The root category always has id 0.
     */
    private int id;
    private int parentCategoryId;
    private String description;

    /**
     * Held in HashSets that rely on equals and hashCode, which look only at id, parent id and
     * description. Two children that agree on those three values therefore collapse into one
     * entry.
     */
    private final Set<MutableFredCategory> subCategories = new HashSet<>(4);
    private final Set<FredInstrument> fredInstruments = new HashSet<>();
    /**
     * Ids that addRelatedCategory will accept; relatedCategories holds the objects actually
     * linked.
     */
    private final Set<Integer> relatedCategoriesIds = new HashSet<>(0);
    private final Set<MutableFredCategory> relatedCategories = new HashSet<>(0);

    private boolean dirty;

    /**
     * Snapshot cached by copyWithLimitedDepth. Nothing here resets it, so once it is built it
     * stays for the life of the instance.
     */
    private volatile FredCategory limitedDepthCopy;

    public MutableFredCategory() {
    }

    public MutableFredCategory(int id, int parentCategoryId, String description) {
        this(id, parentCategoryId, description, Collections.emptyList());
    }

    public MutableFredCategory(int id, int parentCategoryId, String description, Collection<Integer> relatedIds) {
        this();
        this.id = id;
        this.parentCategoryId = parentCategoryId;
        this.description = description;
        relatedCategoriesIds.addAll(relatedIds);
    }

    public boolean isRoot() {
        return id == 0;
    }

    public synchronized int getId() {
        return id;
    }

    public synchronized int getParentCategoryId() {
        return parentCategoryId;
    }

    public synchronized String getDescription() {
        return description;
    }

    public synchronized void setId(int id) {
        markDirty();
        this.id = id;
    }

    public synchronized void setParentCategoryId(int parentCategoryId) {
        markDirty();
        this.parentCategoryId = parentCategoryId;
    }

    public synchronized void setDescription(String description) {
        markDirty();
        this.description = description;
    }

    public synchronized void addSubCategory(MutableFredCategory cat) {
        markDirty();
        // The child must already carry this category's id as its parent. For example, a child with
        // parent 5 added to category 7 throws.
        if (cat.getParentCategoryId() != id) {
            throw new IllegalArgumentException(String.format("Parent category: %d doen't match this category id: %d",
                    cat.getParentCategoryId(), id));
        }
        subCategories.add(cat);
    }

    public synchronized void addRelatedCategory(MutableFredCategory cat) {
        markDirty();
        // Checked against the registered ids, so those ids must be set before any related object
        // is added.
        if (!relatedCategoriesIds.contains(cat.getId())) {
            throw new IllegalArgumentException(String.format("Category id '%d' is not among related categories ids: %s",
                    cat.getId(), relatedCategoriesIds));
        }
        relatedCategories.add(cat);
    }

    /**
     * Replaces the whole id set. Objects already in relatedCategories stay linked even if their id
     * is no longer listed.
     */
    public synchronized void setRelatedCategoriesIds(Collection<Integer> ids) {
        markDirty();
        relatedCategoriesIds.clear();
        relatedCategoriesIds.addAll(ids);
    }

    public synchronized void addFredInstrument(FredInstrument in) {
        markDirty();
        fredInstruments.add(in);
    }

    public synchronized Set<MutableFredCategory> getSubCategories() {
        return Collections.unmodifiableSet(subCategories);
    }

    public synchronized Set<FredInstrument> getFredInstruments() {
        return Collections.unmodifiableSet(fredInstruments);
    }

    public synchronized Set<Integer> getRelatedCategoriesIds() {
        return Collections.unmodifiableSet(relatedCategoriesIds);
    }

    public synchronized Set<MutableFredCategory> getRelatedCategories() {
        return Collections.unmodifiableSet(relatedCategories);
    }

    public synchronized FredCategory copyWithLimitedDepth() {
        if (limitedDepthCopy == null) {
            // The root copies two levels (children and grandchildren); any other node copies one
            // level.
            limitedDepthCopy = copyWithDepth(this, isRoot() ? 2 : 1);
            dirty = false;
        } else if (dirty) {
            // The cache never refreshes. After the first copy, any mutation makes every later call
            // throw instead of returning stale data.
            throw new IllegalStateException("There were changes in this FredCategory after it was copied: " + toString());
        }
        return limitedDepthCopy;
    }

    @SuppressWarnings("ConstantConditions")
    private static FredCategory copyWithDepth(MutableFredCategory origin, int depth) {
        synchronized (origin) {
            return new FredCategory(origin.id, origin.description,
                    depth > 0 ? origin.subCategories.stream().map(cat -> copyWithDepth(cat, depth - 1)).collect(Collectors.toSet()) : Collections.emptySet(),
                    depth > 0 ? origin.fredInstruments : Collections.emptySet(),
                    depth > 0 ? origin.relatedCategories.stream().map(cat -> copyWithDepth(cat, 0)).collect(Collectors.toSet()) : Collections.emptySet());
        }
    }

    private void markDirty() {
        dirty = true;
    }

    @Override
    public synchronized boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MutableFredCategory that = (MutableFredCategory) o;
        if (id != that.id) return false;
        if (parentCategoryId != that.parentCategoryId) return false;
        return Objects.equals(description, that.description);
    }

    @Override
    public synchronized int hashCode() {
        int result = id;
        result = 31 * result + parentCategoryId;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    @Override
    public synchronized String toString() {
        return "FredCategory{" +
                "id=" + id +
                ", parentCategoryId=" + parentCategoryId +
                ", description='" + description + '\'' +
                '}';
    }
}
