/*
 * Declares the operations on accounts, orders and strategies held under lock: locking accounts by
 * id, one at a time or as PM accounts in bulk checked against a user's permissions, and reading
 * back the locked or updated copies. Orders and strategies can be inserted, looked up by id and
 * listed, and comments, positions subgroups and routing trails are attached to an order through
 * its id.
 */
package com.fenvetro.tos.accounts;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.UserWithPermissions;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.routing.OrderRouteInfo;

import java.util.Collection;
import java.util.List;

public interface ILockedAccounts {

    public AccountIdentity lockAccount(int accountId);

    public Account getLockedAccount(int accountId);

    /**
     * Takes an array of ids plus the user's permissions and returns the identities of the locked
     * accounts.
     */
    public Collection<AccountIdentity> lockPmAccounts(int[] accountIds, UserWithPermissions permissions);

    public Account getLockedPMAccount(int accountId);

    public AccountIdentity getUpdatedAccountIdentity(int accountId);

    public OrderData getUpdatedOrder(long orderId);

    public Collection<OrderData> getUpdatedOrders();

    public void insertOrder(OrderData order);

    public List<OrderData> getInsertedOrders(int accountId);

    /**
     * Returns the ids as a primitive array, not as order objects.
     */
    public long[] getAllOrderIds();

    public OrderData getLockedOrder(long orderId);

    public OrderStrategy getLockedStrategy(long id);

    public boolean isInsertedOrder(long orderId);

    public void setComments(long orderId, String comments);

    public void setSubgroup(long orderId, PositionsSubgroup selectedSubgroup);

    public OrderStrategy getUpdatedStrategy(long strategyId);

    public Collection<OrderStrategy> getUpdatedStrategies();

    public void insertStrategy(OrderStrategy strategy);

    /**
     * Links a strategy to an order, both given by their ids.
     */
    public void updateStrategy(long strategyId, long orderId);

    /**
     * @return true iff order with order ID has ngomsRouteId in order attributes
     */
    public boolean hasNgOmsOrder(long strategyId);

    public long[] getAllStrategyIds();

    public void addRoutingTrail(long orderId, List<OrderRouteInfo> orderRouteInfos);
}
