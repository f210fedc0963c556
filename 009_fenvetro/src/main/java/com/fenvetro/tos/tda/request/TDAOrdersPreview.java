/*
 * Holds an order preview made of the orders to submit, the orders they came from, and a
 * commission-and-fee value per preview order. Instances come from a Builder, and build copies its
 * lists and map into new mutable collections, while getters return read-only views. Only the
 * collections are copied, so the OrderData objects are shared with whoever supplied them. merge
 * combines two previews into a new one, prepareOrders changes the preview OrderData objects for
 * submission, and readResolve maps an empty deserialized instance back to EMPTY.
 */
package com.fenvetro.tos.tda.request;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.LinkedQuantityState;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.TDACommissionAndFee;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class TDAOrdersPreview implements Serializable {

    private static final long serialVersionUID = -6744015055076441340L;

    /**
     * Built from the empty builder defaults; readResolve hands this instance back for deserialized
     * previews with no preview orders and no fees.
     */
    public static final TDAOrdersPreview EMPTY = builder().build();

    @NotNull
    private final List<OrderData> previewOrders;

    @NotNull
    private final List<OrderData> originalOrders;

    @NotNull
    private final Map<OrderData, TDACommissionAndFee> commissionAndFees;

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(TDAOrdersPreview copy) {
        return new Builder(copy);
    }

    private TDAOrdersPreview(Builder builder) {
        commissionAndFees = new HashMap<>(builder.commissionAndFees);
        previewOrders = new ArrayList<>(builder.previewOrders);
        originalOrders = new ArrayList<>(builder.originalOrders);
    }

    /**
     * Sets every preview order's linked-quantity state to NONE and its status to SUBMITTING, then
     * gives each order whose id is still 0 a fresh id from the provider, while orders that already
     * have an id keep it. Since the OrderData objects are shared, any other list holding them sees
     * these changes.
     */
    public void prepareOrders(OrderGroupIdProvider orderIdProvider) {
        previewOrders.forEach(order -> {
            order.setLinkedQtyState(LinkedQuantityState.NONE);
            order.setStatus(OrderStatus.SUBMITTING);
        });
        fillUndefinedOrderIds(previewOrders, orderIdProvider);
    }

    public TDAOrdersPreview merge(TDAOrdersPreview with) {
        // build copies this preview's collections, so the additions below never touch this
        // instance. For a map key present in both previews, the fee from with replaces this one's.
        TDAOrdersPreview mergedPreview =
            TDAOrdersPreview.builder().setPreviewOrders(this.previewOrders)
                .setCommissionAndFees(this.commissionAndFees)
                .setOriginalOrders(this.originalOrders).build();
        mergedPreview.previewOrders.addAll(with.previewOrders);
        mergedPreview.originalOrders.addAll(with.originalOrders);
        mergedPreview.commissionAndFees.putAll(with.commissionAndFees);
        return mergedPreview;
    }

    @NotNull
    public List<OrderData> getPreviewOrders() {
        return Collections.unmodifiableList(previewOrders);
    }

    @NotNull
    public List<OrderData> getOriginalOrders() { return Collections.unmodifiableList(originalOrders); }

    @NotNull
    public Map<OrderData, TDACommissionAndFee> getCommissionAndFees() {
        return Collections.unmodifiableMap(commissionAndFees);
    }

    @Override
    public String toString() {
        // Each preview order is printed with its fee from the map, and an order without a fee
        // prints null beside it.
        return previewOrders.stream()
            .map(order -> order.toString() + " " + commissionAndFees.get(order))
            .collect(Collectors.joining(", ", "[", "]"));
    }

    /**
     * Called by Java serialization after reading an instance. originalOrders is not checked, so a
     * preview holding only original orders also resolves to EMPTY.
     */
    protected Object readResolve() {
        if (previewOrders.isEmpty() && commissionAndFees.isEmpty()) {
            return EMPTY;
        }
        return this;
    }

    /**
     * An order id of 0 is taken to mean the id is not yet defined.
     */
    private static void fillUndefinedOrderIds(Collection<OrderData> orders, OrderGroupIdProvider orderIdProvider) {
        orders.stream()
            .filter(order -> order.getOrderId() == 0L)
            .forEach(order -> order.setOrderId(orderIdProvider.getNextId()));
    }

    public static class Builder {
        @NotNull
        private List<OrderData> previewOrders = Collections.emptyList();
        @NotNull
        private List<OrderData> originalOrders = Collections.emptyList();
        @NotNull
        private Map<OrderData, TDACommissionAndFee> commissionAndFees = Collections.emptyMap();

        public Builder() {}

        /**
         * Takes the source's preview orders and fees but not its original orders, which stay empty
         * unless they are set.
         */
        public Builder(TDAOrdersPreview copyFrom) {
            previewOrders = copyFrom.previewOrders;
            commissionAndFees = copyFrom.commissionAndFees;
        }

        public Builder setPreviewOrders(@NotNull List<OrderData> previewOrders) {
            this.previewOrders = previewOrders;
            return this;
        }

        public Builder setOriginalOrders(@NotNull List<OrderData> originalOrders) {
            this.originalOrders = originalOrders;
            return this;
        }

        public Builder setCommissionAndFees(@NotNull Map<OrderData, TDACommissionAndFee> commissionAndFees) {
            this.commissionAndFees = commissionAndFees;
            return this;
        }

        public TDAOrdersPreview build() {
            return new TDAOrdersPreview(this);
        }
    }
}
