package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserNoteReferencer;
import com.fenvetro.tos.enums.PositionEffect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Additional node for the execution data. In addition to the data from {@link ExecutionData}
 * it also contains the link to the {@link OrderData} for this execution data to make some
 * additional info (i.e. position effect) available.
 */
public class ExecutionDataNode extends ExecutionData implements UserNoteReferencer {
    
    /**
     * Kept fixed so that serialized nodes stay readable.
     */
    private static final long serialVersionUID = 4214093492583524547L;

    /**
     * May be null. Order-derived getters then fall back: 0 for ticket, user note and strategy ids,
     * UNDEFINED position effect, and not sellout.
     */
    private final OrderData order;
    
    public ExecutionDataNode(ExecutionData executionData, OrderData order) {
        super(executionData);
        this.order = order;
    }
    
    /**
     * Get Order data for this Execution data
     * @return order data
     */
    public OrderData getOrder() {
        return order;
    }

    @Override
    public long getTicketId() {
        return order != null ? order.getTicketId() : 0;
    }

    @Override
    public long getOrderId() {
        // Falls back to the execution's own order_id only when there is no linked order.
        return Optional.ofNullable(order)
                .map(OrderData::getOrderId)
                .orElse(order_id);
    }

    @Override
    public int getUserNoteId() {
        return order != null ? order.getUserNoteId() : 0;
    }

    @Override
    public boolean isNgOms() {
        return super.isNgOms();
    }

    /**
     * Returns one node per execution, in iteration order. Each one looks up its order separately.
     */
    public static List<ExecutionDataNode> wrap(Collection<ExecutionData> executions, OrderBook book) {
        List<ExecutionDataNode> nodes = new ArrayList<>(executions.size());
        for (ExecutionData execution : executions)
            nodes.add(wrap(execution, book));
        return nodes;
    }

    public static ExecutionDataNode wrap(ExecutionData execution, OrderBook book) {
        // An existing node is returned as is and keeps its original order link, even if a
        // different book is passed.
        if (execution instanceof ExecutionDataNode)
            return ((ExecutionDataNode)execution);
        // A null book gives a node with no linked order.
        return new ExecutionDataNode(execution, book == null ? null : book.getOrder(execution.getOrderId()));
    }

    public PositionEffect getPositionEffect() {
        return order != null ? order.getPositionEffect() : PositionEffect.UNDEFINED;
    }

    public boolean isSellout() {
        return order != null && order.isSellout();
    }

    @Override
    public long getStrategyId() {
        return order == null ? 0 : order.getStrategyId();
    }
}
