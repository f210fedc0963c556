/*
 * Loads the orders and filled executions of one allocation group from the server and splits them
 * into master and slave parts for the listener. update() sends an asynchronous request whose only
 * parameter is the group. requestCompleted drops errors and replies for a different master order
 * id, then the private update sorts the returned entities. Sorting is done in two passes, so that
 * each execution can be paired with its order.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.allocation.OrderAllocationGroup;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderBookCategory;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoricAllocationOrdersProvider extends AllocationOrdersProvider implements RequestListener<Request> {
    public HistoricAllocationOrdersProvider(ContextDescriptor cd, OrderAllocationGroup allocationGroup,
        AllocationOrdersProvider.Listener listener)
    {
        super(cd, allocationGroup, listener);
    }

    @Override
    protected void update() {
        // The group is sent as parameter 0 and read back from the request in requestCompleted.
        new Request(this, cd,
            AccountManagementDescriptor.GET_ORDER_BOOK_ENTITIES_FOR_HISTORIC_ALLOCATION,
            new Object[] {allocationGroup})
            .setListener(this)
            .send();
    }

    @Override
    public void requestCompleted(Request request) {
        // A failed request does not notify the listener.
        if (request.checkError()) {
            return;
        }

        if (request.getMethod() == AccountManagementDescriptor.GET_ORDER_BOOK_ENTITIES_FOR_HISTORIC_ALLOCATION) {
            OrderAllocationGroup allocation = (OrderAllocationGroup) request.getParams()[0];
            // check that the response is for the requested allocation group
            if (allocation.getMasterOrder().getOrderId() != allocationGroup.getMasterOrder().getOrderId()) {
                return;
            }
            update((Collection<OrderBookEntity>) request.getResult());
        }
    }

    private void update(Collection<OrderBookEntity> entities) {
        OrderData masterOrder = null;
        List<ExecutionDataNode> masterExecutions = new ArrayList<ExecutionDataNode>();
        Map<Long, OrderData> slaveOrders = new HashMap<Long, OrderData>();
        List<ExecutionDataNode> slaveExecutions = new ArrayList<ExecutionDataNode>();
        long masterOrderId = allocationGroup.getMasterOrder().getOrderId();

        // Orders are collected first so the second pass can attach each execution to its order.
        for (OrderBookEntity entity : entities) {
            if (!(entity instanceof OrderData)) {
                continue;
            }

            OrderData order = (OrderData) entity;
            if (order.getOrderId() == masterOrderId) {
                masterOrder = order;
            } else {
                // Slave orders are keyed by id; a repeated id keeps the last one seen.
                slaveOrders.put(order.getOrderId(), order);
            }
        }

        for (OrderBookEntity entity : entities) {
            if (!(entity instanceof ExecutionData)) {
                continue;
            }

            ExecutionData execution = (ExecutionData) entity;
            // Only filled executions are reported.
            if (execution.getOrderBookCategory() != OrderBookCategory.FILLED) {
                continue;
            }

            if (execution.getOrderId() == masterOrderId) {
                masterExecutions.add(new ExecutionDataNode(execution, masterOrder));
            } else {
                // A slave execution whose order was not returned is wrapped with a null order.
                slaveExecutions.add(new ExecutionDataNode(execution, slaveOrders.get(execution.getOrderId())));
            }
        }

        // The listener gets an empty master list when the master order was not returned.
        List<OrderData> masterOrders = masterOrder != null ? Collections.singletonList(masterOrder) : Collections.<OrderData>emptyList();
        listener.changed(masterOrders, masterExecutions, slaveOrders.values(), slaveExecutions);
    }
}
