package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderGroup;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;

/**
 * The class-descriptor of the order share request.
 */
public class ShareOrderRequest {

    /**
     * Property key under which this request is stored.
     */
    @NonNls
    public static  final String REQUEST_PROPERTY_KEY = "ShareOrderRequest";

    private final boolean shareOnMyTrade;
    private final String notes;
    private final OrderGroup orderGroup;
    private final AccountKey accountForCalculations;
    /**
     * Set once after construction, unlike the final fields above; serverSideOrdersSet tracks the
     * assignment, so a null collection still counts as set.
     */
    private Collection<? extends OrderData> serverSideOrders;
    private boolean serverSideOrdersSet;

    /**
     * Creates an order share request.
     *
     * @param shareOnMyTrade whether the order is shared on my trade.
     * @param notes an optional message, providing details about the shared order.
     * @param orderGroup an orders-grouping mechanism, identifying to what orders group the shared order belongs to.
     * @param accountForCalculations account to be used, when BP usage and similar stuff calculations are performed.
     */
    public ShareOrderRequest(boolean shareOnMyTrade, String notes, OrderGroup orderGroup,
                             AccountKey accountForCalculations) {
        this.shareOnMyTrade = shareOnMyTrade;
        this.notes = notes;
        this.orderGroup = orderGroup;
        this.accountForCalculations = accountForCalculations;
    }

    /**
     * @return whether the order is shared on my trade.
     */
    public boolean isShareOnMyTrade() {
        return shareOnMyTrade;
    }

    /**
     * @return an optional message, describing the shared order.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * @return an orders-grouping mechanism, identifying to what orders group the shared order belongs to.
     */
    public OrderGroup getOrderGroup() {
        return orderGroup;
    }

    /**
     * @return account to be used, when BP usage and similar stuff calculations are performed.
     */
    public AccountKey getAccountForCalculations() {
        return accountForCalculations;
    }

    /**
     * Sets orders that were provided by the server side.
     * <p>Following {@link #getServerSideOrders()} method requires this property to be set beforehand.
     * <p>This can be an empty collection, but not an invocation of this method can lead to an exception.
     *
     * @param serverSideOrders orders from the server side.
     *
     * @return {@code this} for further chaining.
     *
     * @throws IllegalStateException if this property has already been set.
     */
    public ShareOrderRequest putServerSideOrders(Collection<? extends OrderData> serverSideOrders) {
        // Set-once rule: a second call throws even if the first passed null or an empty
        // collection.
        if (serverSideOrdersSet)
            throw new IllegalStateException("serverSideOrders already set");
        this.serverSideOrders = serverSideOrders;
        serverSideOrdersSet = true;
        return this;
    }

    /**
     * @return orders that were provided by the server side.
     *
     * @throws IllegalStateException if this property has not been set.
     */
    public Collection<? extends OrderData> getServerSideOrders() {
        // Reading before putServerSideOrders throws rather than returning null, so callers must
        // put the orders first.
        if (!serverSideOrdersSet)
            throw new IllegalStateException("serverSideOrders was not set");
        return serverSideOrders;
    }
}
