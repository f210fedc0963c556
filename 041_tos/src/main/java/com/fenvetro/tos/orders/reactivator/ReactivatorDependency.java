/*
 * Services and configuration the reactivator draws on: ticket and unique id creation, per-account
 * reactivation time, rolling activation and its configuration, lookup of orders that reference an
 * order, stock-loan approved quantity, cancel-replace settings and route resolution. Because it
 * extends AfterCommitMessageSender, an instance can also be passed wherever an after-commit
 * message sender is needed, such as ReactivationStrategy.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.orders.stockloan.StockLoanApprovedQuantity;
import com.fenvetro.tos.orders.strategy.roller.RollingActivator;
import com.fenvetro.tos.orders.strategy.roller.RollingConfiguration;
import com.fenvetro.tos.utilities.TrueCancelReplaceConfig;

import java.util.Collection;
import java.util.List;

public interface ReactivatorDependency extends AfterCommitMessageSender {
    long createTicket(Collection<?> hash, boolean isInsert);

    void setAccountReactivationTime(int account, long time);

    RollingActivator getRollingActivator();

    RollingConfiguration getRollingConfiguration();

    List<OrderData> findReferencingForOrder(long orderId);

    long getUniqueTicketId();

    StockLoanApprovedQuantity getApprovedQuantity(String symbol, long accountId);

    TrueCancelReplaceConfig getCancelReplaceConfig();

    RouteDestinationResolver getRouteDestinationResolver();
}
