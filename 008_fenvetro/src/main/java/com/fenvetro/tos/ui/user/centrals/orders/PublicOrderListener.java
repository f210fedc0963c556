/*
 * Callback that receives the filter a public-order lookup was made with and the order nodes built
 * from its result.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.data.PublicOrderFilter;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Collection;

public interface PublicOrderListener {
    void publicOrdersListChanged(PublicOrderFilter orderFilter, Collection<OrderDataNode> orderNodes);
}
