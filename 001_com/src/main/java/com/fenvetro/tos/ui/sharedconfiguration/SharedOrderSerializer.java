/*
 * Converts an order group to and from a text form built on layout preferences. convert stores the
 * group's marker through a codec-backed node and each order's toString under numbered keys
 * ORDER_0, ORDER_1 and so on, then exports the node as a string. parse rebuilds the node from that
 * text and reads the keys back in order. Both methods must number from zero without gaps, because
 * parse stops at the first missing index.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.util.DataParsers;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class SharedOrderSerializer {
    private SharedOrderSerializer() {}

    /**
     * Node that writes the marker as its code and reads it back with find, so put and get with
     * this key take and return an OrderGroupMarker rather than raw text.
     */
    private static final Node<OrderGroupMarker> MARKER =
        Node.withCodecs("MARKER", OrderGroupMarker::getCode, OrderGroupMarker::find);

    public static String convert(OrderGroup orderGroup) {
        Preferences groupNode = new LayoutPreferences();
        groupNode.put(MARKER, orderGroup.getMarker());
        int index = 0;
        // The index is incremented after each use, so three orders are stored as ORDER_0, ORDER_1
        // and ORDER_2.
        for (OrderData order : orderGroup.getOrders())
            groupNode.put("ORDER_" + index++, order.toString());
        return LayoutConfigurationManager.exportAsString(groupNode);
    }

    public static OrderGroup parse(String text) {
        Preferences groupNode;
        try {
            groupNode = LayoutPreferences.buildNode(text);
        } catch (IOException ioe) {
            // Text that cannot be read as a preferences node gives null instead of an exception.
            return null;
        }
        List<OrderData> orders = new ArrayList<>();
        // The index advances before parsing, so an unparsable order is skipped without ending the
        // scan; for keys 0, 1 and 2 where 1 fails, the result holds orders 0 and 2.
        for (int index = 0;;) {
            String property = groupNode.get("ORDER_" + index, null);
            if (property == null) {
                break;
            }
            index++;
            try {
                orders.add(DataParsers.DEFAULT.parseOrder(property));
            } catch (ParseException e) {
                // unparsable orders are skipped
            }
        }
        // A group with no parsable orders is reported as null, the same as unreadable text.
        if (orders.isEmpty()) {
            return null;
        }
        OrderGroupMarker marker = groupNode.get(MARKER);
        // A stored marker is applied to the parsed orders before the group is built; with no
        // marker the group is built with a null marker.
        if (marker != null) {
            marker.markOrders(orders);
        }
        return new OrderGroup(marker, orders);
    }
}
