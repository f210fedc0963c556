/*
 * Sends a filtered public-order lookup and, when it completes, wraps each returned order in a node
 * with its mark price cached. It then pushes the filter and the nodes to every registered
 * PublicOrderAgent. The filter travels as the request's only parameter, so each result is matched
 * to the filter that produced it without any stored state.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.PublicOrderFilter;
import com.fenvetro.tos.invoker.beans.TradingDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.ArrayList;
import java.util.Collection;

public class PublicOrdersCentral extends BaseCentral<PublicOrderAgent> implements RequestListener<Request> {
    static final PropertyKey<PublicOrdersCentral> KEY = new PropertyKey<>(false);

    public PublicOrdersCentral(ContextDescriptor cd) {
        super(cd, KEY);
    }

    public void reloadPublicOrdersList(PublicOrderFilter filter) {
        // The filter is the request's only parameter; requestCompleted reads it back from index 0.
        new Request(this, cd, TradingDescriptor.LOOKUP_FILTERED_PUBLIC_ORDERS, new Object[]{filter})
                .setListener(this)
                .send();
    }

    @Override
    public void requestCompleted(Request request) {
        // A failed request produces no callback, so agents keep whatever list they last received.
        if (request.checkError())
            return;

        // Responses for any other request method are ignored.
        if (request.getMethod() == TradingDescriptor.LOOKUP_FILTERED_PUBLIC_ORDERS) {
            Collection<OrderData> orders = (Collection<OrderData>) request.getResult();
            Collection<OrderDataNode> nodes = new ArrayList<>();
            for (OrderData order : orders) {
                OrderDataNode node = new OrderDataNode(order);
                // The mark price is cached once here, when the node is built.
                node.setCachedMarkPrice();
                nodes.add(node);
            }
            PublicOrderFilter filter = ((PublicOrderFilter) request.getParams()[0]);
            firePublicOrdersChanged(filter, nodes);
        }
    }

    private void firePublicOrdersChanged(PublicOrderFilter filter, Collection<OrderDataNode> nodes) {
        for (PublicOrderAgent publicAgent : agents) {
            publicAgent.firePublicOrdersListChanged(filter, nodes);
        }
    }
}
