/*
 * Holds a batch of orders plus placement options, and can only be created through Builder. build()
 * rejects a missing or empty batch and lets an optional marker tag the orders. It then checks that
 * each order with a trigger comes after that trigger. If not, it rebuilds the order level by
 * level, starting from orders with no trigger, and throws if some orders are never reached.
 * toString gives a compact summary for logs.
 */
package com.fenvetro.tos.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.data.tags.MobilePlatform;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.util.LongHashSet;
import com.fenvetro.util.LongSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PlaceOrdersRequest implements Serializable {
    private static final long serialVersionUID = 6107398513204631482L;
    private static final Logging log = Logging.getLogging(PlaceOrdersRequest.class);
    /**
     * Holds whatever collection build() ended with. That is the caller's own collection unless it
     * had to be reordered.
     */
    private final Collection<? extends OrderData> orders;
    private final String userNoteText;
    private final boolean useDefaultBillingPlan;
    private final UserKey onBehalfOfUser;
    private final PositionsSubgroup subgroup;
    private final ForceReason forceReason;
    private final String forceNote;
    private final MobilePlatform mobilePlatform;
    private final boolean ocoLinkingApproved;
    private final boolean preview;

    private PlaceOrdersRequest(Builder builder) {
        this.orders = builder.orders;
        this.userNoteText = builder.userNoteText;
        this.useDefaultBillingPlan = builder.useDefaultBillingPlan;
        this.onBehalfOfUser = builder.onBehalfOfUser;
        this.subgroup = builder.subgroup;
        this.forceReason = builder.forceReason;
        this.forceNote = builder.forceNote;
        this.mobilePlatform = builder.mobilePlatform;
        this.ocoLinkingApproved = builder.ocoLinkingApproved;
        this.preview = builder.preview;
    }

    /**
     * Shortcut for a single order marked ALONE.
     */
    public static PlaceOrdersRequest forOrder(OrderData order) {
        return new Builder().setMarker(OrderGroupMarker.ALONE).setOrder(order).build();
    }

    public Collection<? extends OrderData> getOrders() {
        return orders;
    }

    /**
     * Being forced depends only on the reason. A force note on its own does not make the request
     * forced.
     */
    public boolean isForced() {
        return forceReason != null;
    }

    public String getUserNoteText() {
        return userNoteText;
    }

    public boolean isUseDefaultBillingPlan() {
        return useDefaultBillingPlan;
    }

    public UserKey getOnBehalfOfUser() {
        return onBehalfOfUser;
    }

    public PositionsSubgroup getSubgroup() {
        return subgroup;
    }

    public boolean isCreateUserNote() {
        // Blank or whitespace-only notes count as absent here, even though toString still prints
        // them.
        return userNoteText != null && !userNoteText.trim().isEmpty();
    }

    public ForceReason getForceReason() {
        return forceReason;
    }

    public String getForceNote() {
        return forceNote;
    }

    public MobilePlatform getMobilePlatform() {
        return mobilePlatform;
    }

    public boolean isOcoLinkingApproved() {
        return ocoLinkingApproved;
    }

    public boolean isPreview() {
        return preview;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append("PlaceOrdersRequest{");
        sb.append("orders=[");
        for (OrderData order : orders) {
            sb.append("{ accountKey=").append(order.getAccountKey()).append(", order=").append(order).append(" }, ");
        }
        // Removes the trailing ", " after the last entry. The guard keeps an empty batch from
        // cutting into "orders=[".
        if (!orders.isEmpty()) sb.delete(sb.length() - 2, sb.length());
        sb.append("]");
        if (isForced()) {
            sb.append(", forced=true");
        }
        if (userNoteText != null) {
            sb.append(", userNoteText='").append(userNoteText).append('\'');
        }
        if (useDefaultBillingPlan) {
            sb.append(", useDefaultBillingPlan=true");
        }
        if (onBehalfOfUser != null) {
            sb.append(", onBehalfOfUser=").append(onBehalfOfUser);
        }
        if (mobilePlatform != null) {
            sb.append(", mobilePlatform=").append(mobilePlatform);
        }
        sb.append(", ocoLinkingApproved=").append(ocoLinkingApproved);
        sb.append(", preview=").append(preview);
        return sb.append('}').toString();
    }

    public static class Builder {
        private Collection<? extends OrderData> orders;
        /**
         * Used only inside build(), and never copied into the request.
         */
        private OrderGroupMarker marker;
        private String userNoteText;
        private boolean useDefaultBillingPlan;
        private UserKey onBehalfOfUser;
        private PositionsSubgroup subgroup;
        private ForceReason forceReason;
        private String forceNote;
        private MobilePlatform mobilePlatform;
        private boolean ocoLinkingApproved;
        private boolean preview;

        public Builder setOrders(List<? extends OrderData> orders) {
            this.orders = orders;
            return this;
        }

        /**
         * @deprecated It is recommended to use {@link #setOrders(List)}
         */
        @Deprecated
        public Builder setOrders(Collection<? extends OrderData> orders) {
            this.orders = orders;
            return this;
        }

        public Builder setOrder(OrderData order) {
            // Produces a one-element, fixed-size list.
            this.orders = Collections.singletonList(order);
            return this;
        }

        public Builder setMarker(OrderGroupMarker marker) {
            this.marker = marker;
            return this;
        }

        public Builder setUserNoteText(String userNoteText) {
            this.userNoteText = userNoteText;
            return this;
        }

        public Builder setUseDefaultBillingPlan(boolean useDefaultBillingPlan) {
            this.useDefaultBillingPlan = useDefaultBillingPlan;
            return this;
        }

        public Builder setOnBehalfOfUser(UserKey onBehalfOfUser) {
            this.onBehalfOfUser = onBehalfOfUser;
            return this;
        }

        public Builder setSubgroup(PositionsSubgroup subgroup) {
            this.subgroup = subgroup;
            return this;
        }

        public Builder setForceReason(ForceReason forceReason) {
            this.forceReason = forceReason;
            return this;
        }

        public Builder setForceNote(String forceNote) {
            this.forceNote = forceNote;
            return this;
        }

        public Builder setMobilePlatform(MobilePlatform mobilePlatform) {
            this.mobilePlatform = mobilePlatform;
            return this;
        }

        public Builder setOcoLinkingApproved(boolean ocoLinkingApproved) {
            this.ocoLinkingApproved = ocoLinkingApproved;
            return this;
        }

        public Builder setPreview(boolean preview) {
            this.preview = preview;
            return this;
        }

        public PlaceOrdersRequest build() {
            // Runs before the marker and the sequence check, so both can assume at least one
            // order.
            if (orders == null || orders.isEmpty()) {
                throw new IllegalArgumentException("orders must be not null and non-empty");
            }
            if (marker != null) {
                // The marker gets a fresh ArrayList, so the builder's own collection is never
                // restructured by it.
                marker.markOrders(new ArrayList<>(orders));
            }
            // Replaced only when reordering is needed. Otherwise the same collection is kept.
            orders = checkOrdersSequence(orders);
            return new PlaceOrdersRequest(this);
        }

        /**
         * Takes every order with trigger id 0 first. Then, for each order already placed, it takes
         * the orders triggered by that order, so the result grows while it is being walked. For
         * example, source [B(trigger A), A(0), C(trigger B)] gives [A], then A adds B, then B adds
         * C, ending as [A, B, C].
         */
        private static List<? extends OrderData> fixOrdersSequence(Collection<? extends OrderData> sourceOrders) {
            List<OrderData> result_orders = new ArrayList<>(sourceOrders.size());
            insertOrdersByTrId(result_orders, sourceOrders, 0);
            // The size is read again on every pass, so newly appended orders are visited too. The
            // loop also stops early once the source is empty.
            for (int i = 0; i < result_orders.size() && !sourceOrders.isEmpty(); i++) {
                long orderId = result_orders.get(i).getOrderId();
                insertOrdersByTrId(result_orders, sourceOrders, orderId);
            }
            // Anything left over has a trigger id that matches no order reached from the roots.
            if (!sourceOrders.isEmpty()) {
                throw log.log(new InvalidUsageException("There are dependent orders without trigger order: " +
                        sourceOrders));
            }
            return result_orders;
        }

        /**
         * Works in a single pass. A trigger counts as satisfied only if its order id appeared
         * earlier in the collection. Repeated nonzero ids throw at once, while any number of zero
         * ids are allowed.
         */
        private static Collection<? extends OrderData> checkOrdersSequence(Collection<? extends OrderData> orders) {
            boolean correctOrderSequence = true;
            LongSet source_order_ids = new LongHashSet(orders.size());
            for (OrderData order : orders) {
                if (order.getOrderId() != 0 && source_order_ids.contains(order.getOrderId())) {
                    throw log.log(new InvalidUsageException("Non-unique order identifier: " + order.getOrderId()));
                }
                // Once the flag is false it stays false, but the loop keeps going so the
                // uniqueness check still covers every order.
                if (correctOrderSequence && order.getTriggerOrderId() != 0 &&
                        !source_order_ids.contains(order.getTriggerOrderId())) {
                    correctOrderSequence = false;
                }
                source_order_ids.add(order.getOrderId());
            }

            if (correctOrderSequence) return orders;
            log.error("incorrect order's sequence: " + orders);
            // Copies into a LinkedList because fixOrdersSequence removes from its source through
            // the iterator. That would fail on a fixed-size input such as the list from setOrder.
            List<? extends OrderData> fixedOrders = fixOrdersSequence(new LinkedList<>(orders));
            log.error("order's sequence was fixed: " + fixedOrders);
            return fixedOrders;
        }

        private static void insertOrdersByTrId(List<OrderData> resultOrders, Collection<? extends OrderData> sourceOrders,
                long trOrderId) {
            // Uses the iterator's remove so that orders can be dropped safely during the loop.
            Iterator<? extends OrderData> i = sourceOrders.iterator();
            while (i.hasNext()) {
                OrderData order = i.next();
                if (order.getTriggerOrderId() == trOrderId) {
                    resultOrders.add(order);
                    i.remove();
                }
            }
        }

        /**
         * Before build() this returns what was set. Afterwards it returns the possibly reordered
         * collection.
         */
        public Collection<? extends OrderData> getOrders() {
            return orders;
        }
    }
}
