package com.fenvetro.tos.allocation;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderEssence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * The group of one master allocation order and several slave orders.
 */
public class OrderAllocationGroup implements Serializable {
    private static final long serialVersionUID = 3519546503551082407L;

    /**
     * Returns the group of master order and slave orders for a given master order in an accessible
     * collection of orders.
     * @param masterOrder The master order
     * @param orders The collection of orders
     * @return The group or null if master does not have any slaves
     */
    public static OrderAllocationGroup createGroup(OrderData masterOrder, Collection<? extends OrderEssence> orders) {
        if (masterOrder == null)
            throw new NullPointerException("masterOrder");
        // Created lazily and left null when nothing matches, so the method returns null rather
        // than passing an empty list that the constructor rejects.
        List<OrderEntry> slaveOrders = null;
        for (OrderEssence order : orders) {
            // An order joins the group when it is an allocation slave and its alloc order ID
            // equals the master's.
            if (OrderData.isAllocationSlaveOrder(order) && order.getAllocOrderId() == masterOrder.getAllocOrderId()) {
                if (slaveOrders == null)
                    slaveOrders = new ArrayList<OrderEntry>();
                slaveOrders.add(new OrderEntry(order));
            }
        }
        return slaveOrders != null ? new OrderAllocationGroup(new OrderEntry(masterOrder), slaveOrders) : null;
    }

    private final OrderEntry masterOrder;
    private final List<OrderEntry> slaveOrders;

    /**
     * The new group of one master allocation order and several slave orders.
     */
    public OrderAllocationGroup(OrderEntry masterOrder, Collection<OrderEntry> slaveOrders) {
        // An order ID of zero counts as undefined. Negative IDs are accepted and mark an NgOMS
        // group (see isNgOms).
        if (masterOrder == null
            || masterOrder.getOrderId() == 0)
            throw new IllegalArgumentException("undefined masterOrder");
        if (slaveOrders == null || slaveOrders.isEmpty())
            throw new IllegalArgumentException("empty slaveOrders");
        this.masterOrder = masterOrder;
        // Sorting a copied array leaves the caller's collection unchanged. Arrays.asList then
        // gives a fixed-size list backed by that array.
        OrderEntry[] orders = slaveOrders.toArray(new OrderEntry[slaveOrders.size()]);
        // Sorted ascending by order ID. Entries with equal IDs are all kept.
        Arrays.sort(orders, ORDER_ID_COMPARATOR);
        this.slaveOrders = Arrays.asList(orders);
    }

    /**
     * Returns the master order entry of this allocation group.
     * @return The master order entry
     */
    public OrderEntry getMasterOrder() {
        return masterOrder;
    }

    /**
     * Returns the list of slave orders in this allocation group, sorted by order ID.
     * The resulting list has a fixed size.
     * @return The list of slave orders
     */
    public List<OrderEntry> getSlaveOrders() {
        return slaveOrders;
    }

    public int getSlaveOrderCount() {
        return slaveOrders.size();
    }

    public OrderEntry getSlaveOrder(int index) {
        return slaveOrders.get(index);
    }

    /**
     * True for a negative master order ID such as -5. Zero never occurs, because the constructor
     * rejects it.
     */
    public boolean isNgOms() {
        return getMasterOrder().getOrderId() < 0;
    }

    @Override
    public String toString() {
        return "OrderAllocationGroup(masterOrder=" + masterOrder + "; slaveOrders=" + slaveOrders + ")";
    }

    private static final Comparator<OrderEntry> ORDER_ID_COMPARATOR =
        new Comparator<OrderEntry>() {
            public int compare(OrderEntry o1, OrderEntry o2) {
                // Compares instead of subtracting, because the long difference may not fit an int;
                // for example, 3000000000 minus 0 would turn negative when cast.
                return o1.getOrderId() < o2.getOrderId() ? -1 : o1.getOrderId() == o2.getOrderId() ? 0 : 1;
            }
        };

    /**
     * Allocation order details.
     */
    public static class OrderEntry implements Serializable {
        private static final long serialVersionUID = 5033598377478286036L;

        private final long orderId;
        private final int accountId;
        private final long ngOmsAccountId;
        private final double quantity;

        /**
         * The new related order entry with specified order ID, account ID, and quantity.
         */
        public OrderEntry(long orderId, int accountId, double quantity) {
            // The NgOMS account ID defaults to 0.
            this(orderId, accountId, 0, quantity);
        }

        /**
         * The new related order entry with specified order ID, account ID, NgOMS account ID, and quantity.
         */
        public OrderEntry(long orderId, int accountId, long ngOmsAccountId, double quantity) {
            this.orderId = orderId;
            this.accountId = accountId;
            this.ngOmsAccountId = ngOmsAccountId;
            this.quantity = quantity;
        }

        /**
         * The new related order entry with data from the specified order.
         */
        public OrderEntry(OrderEssence order) {
            // The NgOMS account ID is not read from the order, so entries built this way always
            // have 0.
            this(order.getOrderId(), order.getAccountId(), order.getQuantity());
        }

        /**
         * Returns order ID.
         */
        public long getOrderId() {
            return orderId;
        }

        /**
         * Returns account ID.
         */
        public int getAccountId() {
            return accountId;
        }

        /**
         * Returns NgOMS account ID.
         */
        public long getNgOmsAccountId() {
            return ngOmsAccountId;
        }

        /**
         * Returns order quantity.
         */
        public double getQuantity() {
            return quantity;
        }

        @Override
        public String toString() {
            return "OrderEntry(orderId=" + orderId + "; accountId=" + accountId +
                "; quantity=" + quantity + ")";
        }
    }
}
