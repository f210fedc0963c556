/*
 * Carries a quarantined execution and its account's permission properties, keyed by the
 * execution's order id. It extends MessageBase directly but reuses the order topic rule of
 * OrderMessageBase. A non-zero order id gives one order topic, and zero makes the message a
 * broadcast.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountPermissionProperties;
import com.fenvetro.tos.data.ExecutionData;

import java.util.List;

/**
 * {@code QuarantinedExecutionMessage} represents a quarantined execution against some order in a particular account,
 * together with the permission properties of that account.
 */
public class QuarantinedExecutionMessage extends MessageBase implements RequirePermissionCheck, AccountPermissionPropertiesHolder {
    private static final long serialVersionUID = -383167294983112344L;

    private final AccountPermissionProperties permissionProperties;
    private final ExecutionData execution;

    public QuarantinedExecutionMessage(AccountIdentity accountIdentity, ExecutionData execution) {
        // A subclass identity is first rebuilt through the Builder; the permission properties then
        // come from that identity.
        AccountIdentity identity = accountIdentity.getClass().equals(AccountIdentity.class) ?
            accountIdentity :
            new AccountIdentity.Builder(accountIdentity).build();
        this.permissionProperties = identity.getPermissionProperties();
        this.execution = execution;
    }

    @Override
    public AccountPermissionProperties getPermissionProperties() {
        return permissionProperties;
    }

    public ExecutionData getExecution() {
        return execution;
    }

    @Override
    public String toString() {
        return execution.getGUIDescription();
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.QUARANTINE_MANAGEMENT;
    }

    public long getOrderCoordinate() {
        return execution.getOrderId();
    }

    public void addMessageTopics(List<String> topics) {
        // The guard is needed because getOrderTopic throws InvalidUsageException for order id 0;
        // for example, id 42 adds 'orders.42'.
        if (getOrderCoordinate() != 0) {
            topics.add(OrderMessageBase.getOrderTopic(getOrderCoordinate()));
        }
    }

    @Override
    public boolean isBroadcastMessage() {
        // This is the opposite of the guard above, so each message either gets an order topic or
        // is broadcast.
        return getOrderCoordinate() == 0;
    }
}
