/*
 * Bracket display for the saved-orders table. It collects the table's order groups that are not
 * OCO-based and wraps each group's orders in an OrderUnion for the BracketComponent base class to
 * draw. The table is passed to the base class twice, once for each constructor role.
 */
package com.fenvetro.tos.ui.user.oblotter;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.ui.user.bracket.BracketComponent;
import com.fenvetro.tos.ui.user.bracket.OrderUnion;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.oeditor.SavedOrders;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SavedOrdersBracketComponent extends BracketComponent<OrderDataNode> {
    public SavedOrdersBracketComponent(SavedOrdersTable table) {
        super(table, table);
    }

    @Override
    protected Set<OrderUnion<OrderData>> getNonOcoOrderGroupUnions() {
        // The cast relies on the base class's table field holding the SavedOrdersTable from the
        // constructor, and that table must implement SavedOrders.
        Collection<OrderGroupEntity> orderGroups = ((SavedOrders)table).getOrderGroups(false);
        Set<OrderUnion<OrderData>> unions = new HashSet<>();
        for (OrderGroup orderGroup : orderGroups) {
            // A group with no marker counts as non-OCO. Checking for null first keeps null from
            // reaching isOcoBasedMarker.
            if (orderGroup.getMarker() == null || !OrderGroupMarker.isOcoBasedMarker(orderGroup.getMarker())) {
                // Copies the group's orders into a fresh list that the union keeps. A group with
                // no orders still adds an empty union.
                List<OrderData> orderList = new ArrayList<>();
                for (OrderData orderData : orderGroup.getOrders()) {
                    orderList.add(orderData);
                }
                unions.add(new OrderUnion<>(orderList));
            }
        }
        return unions;
    }
}
