/*
 * Splits subgroup changes into exactly two per-system diffs, one for systems managed by TOS and
 * one for NGOMS. It also keeps the union of the account ids those changes touch. The Builder
 * buckets every added, removed and updated subgroup and every content diff by diffKey. build then
 * hands each bucket to PositionsSubgroupsDiff.Builder. Lookups route a system through managedByTos
 * the same way, so every system reads one of the two diffs.
 */
package com.fenvetro.tos.positionssubgroups;

import com.fenvetro.tos.enums.OrderManagementSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompositePositionsSubgroupsDiff implements PositionsSubgroupsDiffContainer {

    private static final long serialVersionUID = 5665494499705470355L;

    private final PositionsSubgroupsDiff tosDiff;
    private final PositionsSubgroupsDiff ngOmsDiff;
    private final Set<Integer> accountIds;

    private CompositePositionsSubgroupsDiff(Builder builder) {
        // Both diffs are built on every call, even for a side that received no entries.
        tosDiff = buildDiff(builder, OrderManagementSystem.TOS);
        ngOmsDiff = buildDiff(builder, OrderManagementSystem.NGOMS);
        // The builder's set is assigned directly, so later calls on the same builder also change
        // the account ids seen here.
        accountIds = builder.accountIds;
    }

    @Override
    public boolean containsDiff(OrderManagementSystem oms) {
        // Any system that managedByTos accepts reads the TOS diff, and all others read the NGOMS
        // diff, matching diffKey in the builder.
        if (OrderManagementSystem.managedByTos(oms)) {
            return tosDiff != null && !tosDiff.isEmpty();
        }
        return ngOmsDiff != null && !ngOmsDiff.isEmpty();
    }

    @Override
    public PositionsSubgroupsDiff getDiffForOms(OrderManagementSystem oms) {
        return OrderManagementSystem.managedByTos(oms) ? tosDiff : ngOmsDiff;
    }

    public Set<Integer> getAccountIds() {
        // Returns an empty set when the builder never recorded an account, and a read-only view
        // otherwise.
        return accountIds == null ? Collections.emptySet() : Collections.unmodifiableSet(accountIds);
    }

    private static PositionsSubgroupsDiff buildDiff(Builder builder, OrderManagementSystem oms) {
        // When a map exists but has no entry for this system, get returns null and that null is
        // passed on. An empty collection is substituted only when the map was never created.
        return new PositionsSubgroupsDiff.Builder(oms, builder.accountIds)
            .setAdded(builder.addedMap != null ? builder.addedMap.get(oms) : Collections.emptyList())
            .setRemoved(builder.removedMap != null ? builder.removedMap.get(oms) : Collections.emptyMap())
            .setUpdated(builder.updatedMap != null ? builder.updatedMap.get(oms) : Collections.emptyList())
            .setContentDiffs(builder.contentDiffsMap != null ? builder.contentDiffsMap.get(oms) : Collections.emptyList())
            .build();
    }

    public static class Builder {
        private Set<Integer> accountIds;
        private Map<OrderManagementSystem, List<PositionsSubgroup>> addedMap;
        private Map<OrderManagementSystem, Map<Integer, Set<Long>>> removedMap;
        private Map<OrderManagementSystem, List<PositionsSubgroup>> updatedMap;
        private Map<OrderManagementSystem, List<PositionsSubgroupContentDiff>> contentDiffsMap;

        public Builder addToAdd(PositionsSubgroup subgroup) {
            // Maps are created lazily, so an empty builder leaves all of them null.
            if (addedMap == null)
                addedMap = new EnumMap<>(OrderManagementSystem.class);
            // Subgroups are grouped by the OMS that manages them, and their account is recorded in
            // the composite account set.
            addedMap.computeIfAbsent(diffKey(subgroup.getOms()), k -> new ArrayList<>()).add(subgroup);
            addAccountId(subgroup.getAccountId());
            return this;
        }

        public Builder addToRemove(OrderManagementSystem oms, Integer accountId, Long subgroupId) {
            if (removedMap == null)
                removedMap = new EnumMap<>(OrderManagementSystem.class);
            Map<Integer, Set<Long>> accountIdToSubgroupIds = removedMap.computeIfAbsent(diffKey(oms), k -> new HashMap<>());
            // Removals are kept per account as a set, so the same subgroup id added twice for one
            // account is stored once.
            accountIdToSubgroupIds.computeIfAbsent(accountId, k -> new HashSet<>()).add(subgroupId);
            addAccountId(accountId);
            return this;
        }

        public Builder addToUpdated(PositionsSubgroup subgroup) {
            if (updatedMap == null)
                updatedMap = new EnumMap<>(OrderManagementSystem.class);
            updatedMap.computeIfAbsent(diffKey(subgroup.getOms()), k -> new ArrayList<>()).add(subgroup);
            addAccountId(subgroup.getAccountId());
            return this;
        }

        public Builder addContentDiff(OrderManagementSystem oms, PositionsSubgroupContentDiff contentDiff) {
            if (contentDiffsMap == null)
                contentDiffsMap = new EnumMap<>(OrderManagementSystem.class);
            contentDiffsMap.computeIfAbsent(diffKey(oms), k -> new ArrayList<>()).add(contentDiff);
            addAccountId(contentDiff.getAccountId());
            return this;
        }

        private static OrderManagementSystem diffKey(OrderManagementSystem oms) {
            // Folds every system into one of two keys, which keeps the builder buckets aligned
            // with containsDiff and getDiffForOms.
            return OrderManagementSystem.managedByTos(oms) ? OrderManagementSystem.TOS : OrderManagementSystem.NGOMS;
        }

        private void addAccountId(int accountId) {
            if (accountIds == null) {
                accountIds = new HashSet<>();
            }
            accountIds.add(accountId);
        }

        /**
         * Each call builds a new diff from the current buckets. The account set stays shared with
         * the builder.
         */
        public CompositePositionsSubgroupsDiff build() {
            return new CompositePositionsSubgroupsDiff(this);
        }
    }
}
