/*
 * Holds the outcome of comparing two sets of positions subgroups for one order management system
 * and a set of account ids: added subgroups wrapped with a legacy flag, removed entries mapped
 * from integer keys to sets of longs, updated subgroups and content diffs. A Builder collects the
 * parts, and build() passes the Builder to the constructor. The constructor replaces each unset
 * part with an empty collection and wraps the rest in unmodifiable views. Through the container
 * interface, callers ask for the diff of a given system, and a mismatch yields a shared empty diff
 * instead of null.
 */
package com.fenvetro.tos.positionssubgroups;

import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Immutable container for diff between two related sets of {@link PositionsSubgroup}s
 * from the same OMS
 */
public class PositionsSubgroupsDiff implements PositionsSubgroupsDiffContainer {

    private static final long serialVersionUID = 2605274740825640482L;

    /**
     * Shared result for getDiffForOms on a mismatch; no parts are set on its builder, so isEmpty
     * is true and containsDiff is false for every argument.
     */
    private static final PositionsSubgroupsDiff EMPTY_DIFF = new PositionsSubgroupsDiff(
            new PositionsSubgroupsDiff.Builder(OrderManagementSystem.UNKNOWN, 0));

    private final List<AddedSubgroupWrapper> added;
    private final Map<Integer, Set<Long>> removed;
    private final List<PositionsSubgroup> updated;
    private final List<PositionsSubgroupContentDiff> contentDiffs;
    private final Set<Integer> accountIds;
    private final OrderManagementSystem oms;

    public PositionsSubgroupsDiff(Builder builder) {
        this.oms = builder.oms;
        // Account ids are stored as the Builder's set itself; the int Builder constructor supplies
        // a singleton set.
        this.accountIds = builder.accountIds;
        this.added = builder.added != null ?
                Collections.unmodifiableList(builder.added) : Collections.emptyList();
        this.removed = builder.removed != null ?
                Collections.unmodifiableMap(builder.removed) : Collections.emptyMap();
        this.updated = builder.updated != null ?
                Collections.unmodifiableList(builder.updated) : Collections.emptyList();
        this.contentDiffs = builder.contentDiffs != null ?
                Collections.unmodifiableList(builder.contentDiffs) : Collections.emptyList();
    }

    public List<AddedSubgroupWrapper> getAdded() {
        return added;
    }

    public Set<Integer> getAccountIds() {
        // The set is wrapped on each call rather than in the constructor, so every call returns a
        // new unmodifiable view over the same set.
        return Collections.unmodifiableSet(accountIds);
    }


    public Map<Integer, Set<Long>> getRemoved() {
        return removed;
    }

    public List<PositionsSubgroup> getUpdated() {
        return updated;
    }

    public List<PositionsSubgroupContentDiff> getContentDiffs() {
        return contentDiffs;
    }

    public boolean containsDiff(OrderManagementSystem oms) {
        // True only when the system matches and at least one of the four parts has entries;
        // account ids do not count toward emptiness.
        return getOms() == oms && !isEmpty();
    }

    public PositionsSubgroupsDiff getDiffForOms(OrderManagementSystem oms) {
        if (getOms() == oms) {
            return this;
        } else {
            return EMPTY_DIFF;
        }
    }

    public OrderManagementSystem getOms() {
        return this.oms;
    }

    public boolean isEmpty() {
        return CollectionUtils.isEmpty(getAdded()) &&
                CollectionUtils.isEmpty(getRemoved()) &&
                CollectionUtils.isEmpty(getUpdated()) &&
                CollectionUtils.isEmpty(contentDiffs);
    }

    @Override
    public String toString() {
        return "{Created subgroups = " + getAdded() +
                "; Deleted subgroups = " + getRemoved() +
                "; Updated subgroups = " + getUpdated() +
                "; Orders and transfers {" + contentDiffs + "}}";
    }


    public static class Builder {
        private final Set<Integer> accountIds;
        private final OrderManagementSystem oms;

        private List<AddedSubgroupWrapper> added;
        private Map<Integer, Set<Long>> removed;
        private List<PositionsSubgroup> updated;
        private List<PositionsSubgroupContentDiff> contentDiffs;

        public Builder(OrderManagementSystem oms, Set<Integer> accountIds) {
            this.oms = oms;
            this.accountIds = accountIds;
        }

        public Builder(OrderManagementSystem oms, int accountId) {
            this(oms, Collections.singleton(accountId));
        }

        /**
         * Shorthand that marks every added subgroup as non-legacy.
         */
        public Builder setAdded(List<PositionsSubgroup> added) {
            return setAdded(added, false);
        }

        public Builder setAdded(List<PositionsSubgroup> added, boolean isLegacy) {
            // Each call replaces any earlier added list, and every subgroup gets the same legacy
            // flag; a null list throws NullPointerException from forEach.
            this.added = new ArrayList<>();
            added.forEach(subgroup -> this.added.add(new AddedSubgroupWrapper(subgroup, isLegacy)));
            return this;
        }

        public Builder setRemoved(Map<Integer, Set<Long>> removed) {
            // Stored by reference; the built diff exposes it through an unmodifiable view, not a
            // copy.
            this.removed = removed;
            return this;
        }

        public Builder setUpdated(List<PositionsSubgroup> updated) {
            this.updated = updated;
            return this;
        }

        public Builder setContentDiffs(List<PositionsSubgroupContentDiff> contentDiffs) {
            this.contentDiffs = contentDiffs;
            return this;
        }

        public PositionsSubgroupsDiff build() {
            return new PositionsSubgroupsDiff(this);
        }
    }
}
