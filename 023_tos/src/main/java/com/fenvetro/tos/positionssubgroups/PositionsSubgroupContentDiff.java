/*
 * Describes orders and transfers moved within one account, together with the target subgroup and
 * the subgroup they came from. The lists hold ids moved into custom groups and ids moved back to
 * Unallocated. The nested Builder takes the fields in any order, and build copies the field values
 * into a diff whose lists are read-only views.
 */
package com.fenvetro.tos.positionssubgroups;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class PositionsSubgroupContentDiff implements Serializable {

    private static final long serialVersionUID = -8196768319213311909L;

    private final int accountId;
    private final long subgroupId;
    private final long previousSubgroupId;

    private final List<Long> addedOrders;
    private final List<Long> removedOrders;
    private final List<Long> addedTransfers;
    private final List<Long> removedTransfers;

    /**
     * Values are read from the builder once; later setter calls on the builder do not change this
     * diff's ids.
     */
    private PositionsSubgroupContentDiff(Builder builder) {
        this.accountId = builder.accountId;
        this.subgroupId = builder.subgroupId;
        this.previousSubgroupId = builder.previousSubgroupId;

        // A null list becomes an empty list, so these getters never return null. A non-null list
        // is wrapped, not copied, so edits the caller makes to the passed list still show through.
        this.addedOrders = builder.addedOrders != null ? Collections.unmodifiableList(builder.addedOrders) : Collections.emptyList();
        this.removedOrders = builder.removedOrders != null ? Collections.unmodifiableList(builder.removedOrders) : Collections.emptyList();
        this.addedTransfers = builder.addedTransfers != null ? Collections.unmodifiableList(builder.addedTransfers) : Collections.emptyList();
        this.removedTransfers = builder.removedTransfers != null ? Collections.unmodifiableList(builder.removedTransfers) : Collections.emptyList();
    }

    public int getAccountId() {
        return accountId;
    }

    /**
     * Returns target subgroupId to which the orders or transfers are moved.
     */
    public long getSubgroupId() {
        return subgroupId;
    }

    /**
     * Returns previous subgroupId. If 0, then all orders or transfers were moved from Unallocated (-1).
     */
    public long getPreviousSubgroupId() {
        return previousSubgroupId;
    }

    /**
     * Returns list of added (from Unallocated to custom group) order ids.
     */
    public List<Long> getAddedOrders() {
        return addedOrders;
    }

    /**
     * Returns list of removed (from custom to Unallocated) order ids.
     */
    public List<Long> getRemovedOrders() {
        return removedOrders;
    }

    /**
     * Returns list of added (from Unallocated to custom group) transfer ids.
     */
    public List<Long> getAddedTransfers() {
        return addedTransfers;
    }

    /**
     * Returns list of removed (from custom to Unallocated) transfer ids.
     */
    public List<Long> getRemovedTransfers() {
        return Optional.ofNullable(removedTransfers).orElse(Collections.emptyList());
    }

    @Override
    public String toString() {
        // Prints all four id lists, then the target, source and account ids; a source of 0 marks
        // moves from Unallocated.
        return "{Orders moved to custom groups = " + getAddedOrders() +
               "; Orders moved to Unallocated = " + getRemovedOrders() +
               "; Transfers moved to custom groups = " + getAddedTransfers() +
               "; Transfers moved to Unallocated = " + getRemovedTransfers() +
               "; for subgroup id = " + getSubgroupId() +
               "; from subgroup id (or 0 if unallocated) = " + getPreviousSubgroupId() +
               "; on account id = " + getAccountId() +
               "}";
    }

    public static class Builder {
        /**
         * Defaults to 0 when setAccountId is never called.
         */
        private int accountId;
        private long subgroupId = 0;
        /**
         * Both ids default to 0. For the previous id, 0 is the value read as coming from
         * Unallocated.
         */
        private long previousSubgroupId = 0;

        private List<Long> addedOrders;
        private List<Long> removedOrders;
        private List<Long> addedTransfers;
        private List<Long> removedTransfers;

        public Builder setAccountId(int accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setSubgroupId(long subgroupId) {
            this.subgroupId = subgroupId;
            return this;
        }

        public Builder setPreviousSubgroupId(long previousSubgroupId) {
            this.previousSubgroupId = previousSubgroupId;
            return this;
        }

        /**
         * The list is kept by reference and only wrapped at build, so edits made before or after
         * build appear in the result.
         */
        public Builder setAddedOrders(List<Long> addedOrders) {
            this.addedOrders = addedOrders;
            return this;
        }

        public Builder setRemovedOrders(List<Long> removedOrders) {
            this.removedOrders = removedOrders;
            return this;
        }

        public Builder setAddedTransfers(List<Long> addedTransfers) {
            this.addedTransfers = addedTransfers;
            return this;
        }

        public Builder setRemovedTransfers(List<Long> removedTransfers) {
            this.removedTransfers = removedTransfers;
            return this;
        }

        /**
         * Diffs built repeatedly from one builder share the same underlying lists.
         */
        public PositionsSubgroupContentDiff build() {
            return new PositionsSubgroupContentDiff(this);
        }
    }
}
