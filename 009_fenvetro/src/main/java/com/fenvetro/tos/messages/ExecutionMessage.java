/*
 * Carries one execution of an order together with permission properties built from the account's
 * identity, so receivers can decide whether to hide it. The execution's order id and the optional
 * routing go to the order-message base, which turns them into order and routing topics. Without
 * routing the message falls into the execution-management category; with routing it reports no
 * category.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountPermissionProperties;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Routing;

/**
 * {@code ExecutionMessage} represents an execution against some order in a particular account. This message
 * also contains the permission properties of the account, allowing the receiver to decide whether the
 * actual execution should be hidden.
 */
public class ExecutionMessage extends OrderMessageBase implements RequirePermissionCheck, AccountPermissionPropertiesHolder {
    private static final long serialVersionUID = -3831672914983148344L;

    private final AccountPermissionProperties permissionProperties;
    private final ExecutionData execution;
    private final OrderType orderType;

    public ExecutionMessage(AccountIdentity accountIdentity, ExecutionData execution) {
        // Passes null routing and null order type, so no routing topic is added and the category
        // is EXECUTION_MANAGEMENT.
        this(accountIdentity, execution, null, null);
    }

    public ExecutionMessage(AccountIdentity accountIdentity, ExecutionData execution, Routing routing, OrderType orderType) {
        super(routing, execution.getOrderId());
        // An identity whose runtime class is a subclass of AccountIdentity is copied through the
        // Builder, so the properties are built from that copy rather than from the subclass
        // instance.
        AccountIdentity identity = accountIdentity.getClass().equals(AccountIdentity.class) ?
            accountIdentity :
            new AccountIdentity.Builder(accountIdentity).build();
        this.permissionProperties = new AccountPermissionProperties(identity);
        this.execution = execution;
        this.orderType = orderType;
    }

    @Override
    public AccountPermissionProperties getPermissionProperties() {
        return permissionProperties;
    }

    public ExecutionData getExecution() {
        return execution;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    @Override
    public String toString() {
        return execution.getGUIDescription();
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return getRoutingCoordinate() == null ? MessageCategory.EXECUTION_MANAGEMENT : null;
    }
}
