/*
 * Holds static helpers that wrap OrderData into OrderDataNode, build new limit orders from legs,
 * and turn orders into alert nodes. The class cannot be instantiated.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;

import java.util.List;
import java.util.stream.Collectors;

public class OrderDataNodeFactory {
    private OrderDataNodeFactory() {}

    public static OrderDataNode fromOrder(OrderData order) {
        return fromOrder(order, false);
    }

    public static OrderDataNode fromOrder(OrderData order, boolean allow4dpInQty) {
        OrderDataNode result;
        // An argument that already is an OrderDataNode is returned as is, so the allow4dpInQty
        // flag below changes the caller's own legs.
        if (order instanceof OrderDataNode) {
            result = (OrderDataNode) order;
        } else {
            result = new OrderDataNode(order);
        }
        if (allow4dpInQty) {
            for (OrderLeg orderLeg : result.getLegs()) {
                orderLeg.setAllow4dpInQty(true);
            }
        }
        return result;
    }

    public static List<OrderDataNode> fromOrders(List<? extends OrderData> orderDataList) {
        // Unlike fromOrder, this wraps every element in a new OrderDataNode, even one that already
        // is a node.
        return orderDataList.stream().map(OrderDataNode::new).collect(Collectors.toList());
    }

    public static OrderDataNode createOrder(Spread spread, List<OrderLeg> list) {
        // New orders are always LIMIT, and only FUND spreads get a preset price.
        OrderData order = new OrderData(spread, OrderType.LIMIT, list);
        if (spread == Spread.FUND) {
            order.setPrice(1000);
        }
        return fromOrder(order);
    }

    public static OrderDataNode createOrderAsAlert(OrderData order) {
        if (order == null)
            return null;
        // The order is wrapped, converted by convertAsAlert, then passed through normalizeAlert. A
        // null order gives null.
        return createNewSimilarOrderAsAlert(new OrderDataNode(order)).normalizeAlert();
    }

    public static OrderDataNode createNewSimilarOrderAsAlert(OrderDataNode source) {
        return OrderDataNode.valueOf(source.convertAsAlert());
    }
}
