/*
 * Gives order history rows their own OrderData subtype, built from an existing OrderData through
 * the superclass constructor.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.data.OrderData;

public class OrderHistoryNode extends OrderData {

    public OrderHistoryNode(OrderData orderData) {
        super(orderData);
    }

}
