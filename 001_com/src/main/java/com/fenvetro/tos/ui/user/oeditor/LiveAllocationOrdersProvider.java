/*
 * Builds the same master and slave view from locally held data rather than a server request.
 * Orders come from OrderAgent, and filled executions come from each entry's own account order
 * book. update runs synchronously and calls the listener unless there is no current account.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.allocation.OrderAllocationGroup;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderBookCategory;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class LiveAllocationOrdersProvider extends AllocationOrdersProvider {
    public LiveAllocationOrdersProvider(ContextDescriptor cd, OrderAllocationGroup allocationGroup,
        AllocationOrdersProvider.Listener listener)
    {
        super(cd, allocationGroup, listener);
    }

    /**
     * An entry whose account is not available contributes no executions.
     */
    private List<ExecutionDataNode> getExecutionsByOrder(OrderAllocationGroup.OrderEntry order) {
        Account account = AccountAgent.getAccount(cd, order.getAccountId());
        if (account == null) {
            return Collections.emptyList();
        }

        OrderBook orderBook = account.getOrderBook();
        // Every execution in the book is wrapped, then filtered to filled ones for this order id.
        List<ExecutionDataNode> executions = ExecutionDataNode.wrap(
            orderBook.getExecutions(),
            orderBook
        );

        List<ExecutionDataNode> result = new ArrayList<ExecutionDataNode>();
        for (ExecutionDataNode exec : executions) {
            if (exec.getOrderBookCategory() == OrderBookCategory.FILLED &&
                exec.getOrderId() == order.getOrderId())
            {
                result.add(exec);
            }
        }

        return result;
    }

    @Override
    protected void update() {
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null) {
            // Without a current account the listener is not called at all.
            return;
        }

        OrderData masterOrder = OrderAgent.getOrder(cd, allocationGroup.getMasterOrder().getOrderId());
        List<OrderData> masterOrders = masterOrder != null ? Collections.singletonList(masterOrder) : Collections.<OrderData>emptyList();
        List<ExecutionDataNode> masterExecutions = getExecutionsByOrder(allocationGroup.getMasterOrder());

        List<OrderData> slaveOrders = new ArrayList<OrderData>();
        // A HashSet does not keep the order of the slave entries.
        Collection<ExecutionDataNode> slaveExecutions = new HashSet<ExecutionDataNode>(); // duplicates are dropped
        for (OrderAllocationGroup.OrderEntry entry : allocationGroup.getSlaveOrders()) {
            slaveExecutions.addAll(getExecutionsByOrder(entry));
            OrderData order = OrderAgent.getOrder(cd, entry.getOrderId());
            // Slave orders unknown to OrderAgent are left out, though their executions are still
            // collected.
            if (order != null) {
                slaveOrders.add(order);
            }
        }

        listener.changed(masterOrders, masterExecutions, slaveOrders, slaveExecutions);
    }
}
