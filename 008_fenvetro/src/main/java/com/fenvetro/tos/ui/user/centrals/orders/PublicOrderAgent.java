/*
 * Per-context agent that passes public-order list updates from PublicOrdersCentral to a single
 * listener. It also offers a static helper that asks the central registered in a context to reload
 * the list for a filter.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.data.PublicOrderFilter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Collection;

public class PublicOrderAgent extends BaseAgent<PublicOrdersCentral> {
    /**
     * Only one listener is held: setting a new one replaces the old, and null stops delivery.
     */
    private PublicOrderListener listener;

    public PublicOrderAgent(ContextDescriptor cd) {
        super(cd, PublicOrdersCentral.KEY);
    }

    public void setListener(PublicOrderListener listener) {
        this.listener = listener;
    }

    /**
     * Called by PublicOrdersCentral for every registered agent; does nothing while no listener is
     * set.
     */
    void firePublicOrdersListChanged(PublicOrderFilter orderFilter, Collection<OrderDataNode> orderNodes) {
        if (listener != null)
            listener.publicOrdersListChanged(orderFilter, orderNodes);
    }

    // util
    public static void reloadPublicOrdersList(ContextDescriptor cd, PublicOrderFilter filter) {
        PublicOrdersCentral central = PublicOrdersCentral.KEY.getValue(cd);
        // If no central is registered in the context, the reload request is dropped without
        // notice.
        if (central != null)
            central.reloadPublicOrdersList(filter);
    }
}
