/*
 * Carries an order snapshot with the account's permission properties, exchange memberships,
 * clearing code and sender details. Routing and order must be non-null, and the base class turns
 * them into routing and order topics. The account identity is only read in the constructor and is
 * not kept.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountPermissionProperties;
import com.fenvetro.tos.data.ExchangeMembership;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.ClearingCode;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.Routing;

import java.util.Objects;

/**
 * {@code OrderMessage} represents update to order summary for the given order.
 */
public class OrderMessage extends OrderMessageBase implements RequirePermissionCheck, AccountPermissionPropertiesHolder {
    private static final long serialVersionUID = -4801766373378601205L;

    protected final OrderData order;
    protected final AccountPermissionProperties permissionProperties;
    protected final ClearingCode clearingCode;
    protected final UserKey senderUserKey;
    protected final String senderLocation;
    protected final ExchangeMembership[] exchangeMemberships;

    public OrderMessage(Routing routing, OrderData order,
                        AccountIdentity accountIdentity, ClearingCode clearingCode, UserKey senderUserKey, String senderLocation)
    {
        // A null routing or order throws NullPointerException naming the argument; accountIdentity
        // has no such check and fails on first use below.
        super(Objects.requireNonNull(routing, "routing"), Objects.requireNonNull(order, "order").getOrderId());
        this.order = order;
        this.clearingCode = clearingCode;
        // The sender key is stored as returned by UserKey.toUserKey, not as passed.
        this.senderUserKey = UserKey.toUserKey(senderUserKey);
        this.senderLocation = senderLocation;
        this.permissionProperties = accountIdentity.getPermissionProperties();
        this.exchangeMemberships = accountIdentity.getExchangeMemberships();
    }

    public OrderData getOrder() {
        return order;
    }

    public ExchangeMembership[] getExchangeMemberships() {
        // Each call returns a new array, so callers cannot replace entries in the stored one; the
        // memberships inside it are shared.
        return exchangeMemberships.clone();
    }

    @Override
    public AccountPermissionProperties getPermissionProperties() {
        return permissionProperties;
    }

    public ClearingCode getClearingCode() {
        return clearingCode;
    }

    public UserKey getSenderUserKey() {
        return senderUserKey;
    }

    /**
     * Sender location.
     * @see #senderUserKey
     */
    public String getSenderLocation() {
        return senderLocation;
    }

    @Override
    public String toString() {
        // Example: exchange BEST, routing DEFAULT and zero fills give only the account, order id,
        // version, status and sender fields; a non-BEST exchange adds 'to', a non-DEFAULT routing
        // adds 'via', and a filled quantity of 100.0 adds '[100.0]'.
        StringBuilder sb = new StringBuilder(100).append("OrderMSG(");
        sb.append(order.getAccountKey()).append(": O#").append(order.getOrderId());
        sb.append(" <").append(order.getVersion()).append(">");
        if (order.getExchange() != Exchange.BEST)
            sb.append(" to ").append(order.getExchange());
        if (order.getRouting() != Routing.DEFAULT)
            sb.append(" via ").append(order.getRouting());
        sb.append(": ").append(order.getStatus());
        if (order.getFilledQuantity() != 0.0)
            sb.append('[').append(order.getFilledQuantity()).append(']');
        sb.append(" senderLocation=" + senderLocation);
        sb.append(" senderUserKey=" + senderUserKey);
        sb.append(')');
        return sb.toString();
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.ORDER_MANAGEMENT;
    }
}
